package com.github.jalnerio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class TrustMeter extends JavaPlugin {
	
	
	public static Logger log = Logger.getLogger("Minecraft");
	
	@Override
	public void onEnable(){
		// Fills the static permission field that every command uses; the returned boolean is
		// ignored.
		setupPermissions();
		log.info("TrustMeter has Enabled!");
		//create and load configs
		getCustomConfig().options().copyDefaults(true);
        saveCustomConfig();
        
        // Copies the bundled defaults into config.yml so that the levels.* keys read by the
        // commands are present on disk.
        this.getConfig().options().copyDefaults(true);
        this.saveConfig();
        
        PluginManager pm = getServer().getPluginManager();
		// Registered after both configs exist, so a join can already read players.yml.
		pm.registerEvents(new LoginListener(this), this);
	}
	
	@Override
	public void onDisable(){
		log.info("TrustMeter has Disabled!");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		//set senderPlayer to null
		Player senderPlayer = null;

		//check if sender is a player
		if (sender instanceof Player) {
			//if player command was sent by that player
			senderPlayer = (Player) sender;
		}
		
		//player command with no arguments will send trust message to player
		if (cmd.getName().equalsIgnoreCase("trust") && args.length == 0) {
			//if sender is not a player send return message
			if(senderPlayer == null) {
				sender.sendMessage("This command can only be run as a player!");
				return true;
			}	
			// Checked against the Player here, while the other branches check the sender.
			if (permission.playerHas(senderPlayer, "trust.self")) {
				//get senders name and change to lower case
				String senderName = sender.getName();
				String name = senderName.toLowerCase();
					
				//get trust level from players.yml file
				String message = getCustomConfig().getString(name + ".trust");
					// Trust is stored as a string; any "-" in it counts as negative and is shown
					// in red.
					if(message.contains("-")){
						sender.sendMessage(ChatColor.RED + "Your Trust level is "+ message);
					}
					else {
						sender.sendMessage(ChatColor.GREEN +"Your Trust level is "+ message);
					}
					//log to console
					log.info(sender.getName() +":/trust");
					return true;
			}
				//send return statement to user and return true for command
				sender.sendMessage(ChatColor.RED + "You dont have permission for this!");
				return true;	
		}
		//help command calls to send help message
		else if (cmd.getName().equalsIgnoreCase("trust") && args.length == 1 && args[0].equalsIgnoreCase("help")) {
			if (permission.has(sender, "trust.help")) {
				sender.sendMessage(ChatColor.GOLD +"TrustMeter Help:");
				sender.sendMessage(ChatColor.GOLD + "----------------------------------------");
				sender.sendMessage(ChatColor.GREEN + "/trust - To see your trust. ");
				sender.sendMessage(ChatColor.GREEN + "/trust [player] - See the trust of a player. ");
				sender.sendMessage(ChatColor.GREEN +"/trust [player] pos [amount] - adds [amount] trust to [player]");
				sender.sendMessage(ChatColor.GREEN +"/trust [player] neg [amount] - takes away [amount] trust to [player]");
				sender.sendMessage(ChatColor.GOLD + "----------------------------------------");
				//log to console
				log.info(sender.getName() +":/trust help");
				return true;
					}
			sender.sendMessage(ChatColor.RED + "You dont have permission for this!");
			return true;
		}
		//shows trust of a player
		else if (cmd.getName().equalsIgnoreCase("trust") && args.length == 1 && !args[0].equalsIgnoreCase("reload")) {
			//checks for permission
			if (permission.has(sender, "trust.other")) {
				//check if player entry exists
				if(getCustomConfig().getString(args[0].toLowerCase() + ".trust")!= null){
					//get trust of the player and change to lower case
					String configTrust =getCustomConfig().getString(args[0].toLowerCase() +".trust");
					String message = configTrust.toLowerCase();
					//prints to console who sent command and what player they sent it for
					log.info(sender.getName() +":/trust " + args[0]);
					if(message.contains("-")){
					sender.sendMessage(ChatColor.RED + "The Trust of" + " " + ChatColor.GOLD + args[0] + " " + ChatColor.RED + "is" +" " + message);
					}
					else {
					sender.sendMessage(ChatColor.GREEN + "The Trust of" + " " + ChatColor.GOLD + args[0] + " " + ChatColor.GREEN + "is" +" " + message);
					}
					return true;
					}
					//if user doesn't exist send message and return for command
					sender.sendMessage(ChatColor.RED + "That Player does not exist!");
					return true;
			}
				//if you don't have permission return message
				sender.sendMessage(ChatColor.RED + "You do not have permission to do this!");
				return true;
		}
		else if (cmd.getName().equalsIgnoreCase("trust") && args.length == 3 && args[1].equalsIgnoreCase("pos")) {
			//checks for permission
			if (permission.has(sender, "trust.pos")) {
				//check if player entry exists
					if(getCustomConfig().getString(args[0].toLowerCase() + ".trust")!= null){
						//gets the player, online or not, for group changes
						Server server = Bukkit.getServer();
						OfflinePlayer target = server.getOfflinePlayer(args[0]);
						String banlevel = this.getConfig().getString("levels.banlevel");
						String maxlevel = this.getConfig().getString("levels.max");
						// levels.max must hold an integer string, or parseInt throws
						// NumberFormatException.
						int max = Integer.parseInt(maxlevel);
						//get args, translate string to lower case and get currentTrust as an integer
						String trustText =getCustomConfig().getString(args[0].toLowerCase() +".trust");
						String trustLower = trustText.toLowerCase();
						int currentTrust = Integer.parseInt(trustLower);
						//makes integer, adds to current trust level while converting current trust to a string and saves it
						int add = Integer.parseInt(args[2]);
						int total = currentTrust + add;
						String totalstring = Integer.toString(total);
						// Saved only at or under max, e.g. max 10, current 8, add 3 gives 11 and
						// nothing is written.
						if(total<=max){
						//grabs offlineplayer; both branches save the new trust and notify the player if online
						OfflinePlayer player = Bukkit.getOfflinePlayer(args[0]);
						// Both branches save and notify the same way; banned status is rechecked
						// below against banlevel.
						if(!player.isBanned()){
						getCustomConfig().set(args[0].toLowerCase() +".trust", totalstring);
						saveCustomConfig();			
						sender.sendMessage(ChatColor.GREEN + "Gave" + " "+add+" "+"Trust,"+" " +args[0]+" now has a total of "+total+" "+"Trust");
						log.info(sender.getName() +":/trust " + args[0] +" pos "+add);
						//checks if user is online, if so they are sent a message
							if(player.isOnline()){
								((Player)player).sendMessage(ChatColor.GREEN +"You have received "+add+" trust!");
								}
							}
							else {
							getCustomConfig().set(args[0].toLowerCase() +".trust", totalstring);
							saveCustomConfig();			
							sender.sendMessage(ChatColor.GREEN + "Gave" + " "+add+" "+"Trust,"+" " +args[0]+" now has a total of "+total+" "+"Trust");
							log.info(sender.getName() +":/trust " + args[0] +" pos "+add);
							//checks if user is online, if so they are sent a message
								if(player.isOnline()){
									((Player)player).sendMessage(ChatColor.GREEN +"You have received "+add+" trust!");
									}

								}
						}
						// Returns before the ban and group steps, so an over-max grant changes
						// nothing.
						if(total>max){
							sender.sendMessage(ChatColor.RED + "Can't give that much trust, goes over max level!");
							return true;
						}
						//checks if ban is activated in level
						if (this.getConfig().getBoolean("levels.ban")){
							int ban = Integer.parseInt(banlevel);
							//if total above ban level -- unban player
							if(total>=ban){
								Bukkit.getOfflinePlayer(args[0]).setBanned(false);
								Command.broadcastCommandMessage(sender,"Pardoning "+ args[0]);
							}
						}
						//checks if groups are activated and adds player to needed group
						if (this.getConfig().getBoolean("levels.usegroups")){
							//empty hashmap for groups
							HashMap<String, Integer> values = new HashMap<String, Integer>();
							//get all keys from config file
							Set<String> roles = this.getConfig().getKeys(true); 		
							// getKeys(true) yields full dotted paths, so a group "mod" at 50
							// appears as "groups.mod"; every group whose threshold is at or under
							// the total is added, and none are removed here.
							for(String name : roles) {
							//checks for groups
							if(name.contains("groups.")){
							//adds groups to hashmap
							values.put(name, this.getConfig().getInt(name));
							
							//checks here for needed group
							if(total >= values.get(name)){
								//strips the "groups." prefix to get the group name
								String groupname = name.replace("groups.", "");
								//checks to see if player is already in group
								if(permission.playerInGroup(null, target, groupname)){
									log.info(args[0]+ " " + "is already in that group");
								}
								else {
								permission.playerAddGroup(null, target,groupname);
								log.info("Added group");
								}
							}

								}

							}
						}
					return true;
					}
					//if user doesn't exist send message and return for command
					sender.sendMessage(ChatColor.RED + "That Player does not exist!");
					return true;
			}
				//if you don't have permission return message
				sender.sendMessage(ChatColor.RED + "You do not have permission to do this!");
				return true;
		}
		else if (cmd.getName().equalsIgnoreCase("trust") && args.length == 3 && args[1].equalsIgnoreCase("neg")) {
			//checks for permission
			if (permission.has(sender, "trust.neg")) {
				//check if player entry exists
					if(getCustomConfig().getString(args[0].toLowerCase() + ".trust")!= null){
						//gets the player, online or not, for group changes
						Server server = Bukkit.getServer();
						OfflinePlayer target = server.getOfflinePlayer(args[0]);
						String banlevel = this.getConfig().getString("levels.banlevel");
						//get args, translate string to lower case and get currentTrust as an integer
						String trustText =getCustomConfig().getString(args[0].toLowerCase() +".trust");
						String trustLower = trustText.toLowerCase();
						int currentTrust = Integer.parseInt(trustLower);
						//makes integer, subtracts from current trust level while converting the total to a string and saves it
						int minus = Integer.parseInt(args[2]);
						int total = currentTrust - minus;
						String totalstring = Integer.toString(total);
						// Saved before any ban check, with no lower bound on the total.
						getCustomConfig().set(args[0].toLowerCase() +".trust", totalstring);
						saveCustomConfig();			
						sender.sendMessage(ChatColor.RED +"Took away" + " "+minus+" "+"Trust,"+" " +args[0]+" has now a total of "+total+" "+"Trust");
						log.info(sender.getName() +":/trust " + args[0] +" neg "+minus);
						OfflinePlayer player = Bukkit.getOfflinePlayer(args[0]);
						//check if the player is online, if so warn them!
						if(player.isOnline()){

							((Player)player).sendMessage(ChatColor.RED +"You have lost "+minus+" trust!");
							}
						
						//checks if ban is activated in level
						if (this.getConfig().getBoolean("levels.ban")){
							int ban = Integer.parseInt(banlevel);
							//if total under ban level -- ban player
							if(total<ban){
								// Ban applies once the total drops below banlevel, e.g. banlevel
								// 0, current 2, neg 3 gives -1.
								Bukkit.getOfflinePlayer(args[0]).setBanned(true);
								//kick the player if online
								if(Bukkit.getPlayer(args[0]) != null){

									// Bukkit.getPlayer is null when offline, so only an online
									// player is kicked, with levels.banmessage as the reason.
									Bukkit.getPlayer(args[0]).kickPlayer(this.getConfig().getString("levels.banmessage"));
								}
								Command.broadcastCommandMessage(sender,"Banning "+ args[0]);
								// Returning here skips group removal, so a newly banned player
								// keeps their groups.
								return true;
							}
							
						}
						//checks if groups are activated and removes player from groups below their level
						if (this.getConfig().getBoolean("levels.usegroups")){
						//empty hashmap for groups
						HashMap<String, Integer> values = new HashMap<String, Integer>();
						//get all keys from config file
						Set<String> roles = this.getConfig().getKeys(true); 		
						for(String name : roles) {
							//checks for groups
							if(name.contains("groups.")){
								//adds groups to hashmap
								values.put(name, this.getConfig().getInt(name));
								//checks adding stuff works in console
								log.info("Hashmap added for " + name);
								
								//debug output of the group level
								int level = this.getConfig().getInt(name);
								
								log.info(Integer.toString(level));
								
								// Removes every group whose threshold is above the new total;
								// groups at or under it are left alone.
								if(total < values.get(name)){
									//strips the "groups." prefix to get the group name
									String groupname = name.replace("groups.", "");
									if(permission.playerInGroup(null, target, groupname)){
										
										permission.playerRemoveGroup(null, target,groupname);
									}
								}
								else {
									log.info("fail");
								}
								}
							}
						}
					return true;
					}
					//if user doesn't exist send message and return for command
					sender.sendMessage(ChatColor.RED + "That Player does not exist!");
					return true;
			}
				//if you don't have permission return message
				sender.sendMessage(ChatColor.RED + "You do not have permission to do this!");
				return true;
		}
		else if (cmd.getName().equalsIgnoreCase("trust") && args.length == 1 && args[0].equalsIgnoreCase("reload")) {
			//checks for permission
			if (permission.has(sender, "trust.reload")) {
				reloadCustomConfig();
				this.reloadConfig();
				sender.sendMessage(ChatColor.BLUE +"Trust Reloaded");
				log.info(sender.getName() +":/trust reload");
				return true;
			}
			else{
				//if you don't have permission return message
				sender.sendMessage(ChatColor.RED +"You do not have permission to do this!");
				return true;
			}

		}

			
		// False makes Bukkit show the command's usage, e.g. for two arguments or an unknown second
		// word.
		return false; 
	}
	
	/**
	 * Both start null and are filled on the first getCustomConfig or reloadCustomConfig call.
	 */
	FileConfiguration customConfig = null;
    File customConfigFile = null;
    
    /**
     * Replaces the in-memory copy with the file on disk, dropping unsaved changes; a missing file
     * gives an empty configuration.
     */
    public void reloadCustomConfig() {
        if (customConfigFile == null) {
        customConfigFile = new File(this.getDataFolder(), "players.yml");
        }
        customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
 
        // Look for defaults in the jar
        InputStream defConfigStream = this.getResource("players.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            // Jar defaults answer reads for missing keys but are only written to disk when
            // copyDefaults is on.
            customConfig.setDefaults(defConfig);
        }
    }
    /**
     * Loads lazily, so callers never get null back.
     */
    public FileConfiguration getCustomConfig() {
        if (customConfig == null) {
            this.reloadCustomConfig();
        }
        return customConfig;
    }
    /**
     * Does nothing before the first load; a write failure is logged, not thrown.
     */
    public void saveCustomConfig() {
        if (customConfig == null || customConfigFile == null) {
        return;
        }
	        try {
	            customConfig.save(customConfigFile);
	        } catch (IOException ex) {
	            Logger.getLogger(JavaPlugin.class.getName()).log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
	        }
    }
    
    public static Permission permission = null;

    private Boolean setupPermissions()
    {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
           permission = permissionProvider.getProvider();
        }
        // True only when a Vault Permission provider was registered when this ran.
        return (permission != null);
    }


}
