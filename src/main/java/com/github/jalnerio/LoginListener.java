package com.github.jalnerio;

import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LoginListener implements Listener {
	
	TrustMeter plugin;

	public LoginListener(TrustMeter instance) {
        plugin = instance;
    }
				
	
	public static Logger log = Logger.getLogger("Minecraft");
		
	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		//get name and translate to lower case
		String originalName = event.getPlayer().getName();
		// Lowercased so the key matches the lowercased lookups the /trust commands make with
		// args[0].toLowerCase().
		String name = originalName.toLowerCase();
		
		//get players.donttouch; if null the player is new and gets added
		String check = plugin.getCustomConfig().getString(name + ".donttouch");
		// The check above reads the cached copy; this reload replaces it with the file on disk
		// before anything is written.
		plugin.reloadCustomConfig();
		if (check==null){
			//get start level from config file
			String startLevel = plugin.getConfig().getString("levels.start");
			//log the current donttouch value
			log.info(plugin.getCustomConfig().getString(name +".donttouch"));
			
			//set trust and add don't touch
			plugin.getCustomConfig().set(name +".trust", startLevel);
			// Only whether this key exists is checked, never its value.
			plugin.getCustomConfig().set(name + ".donttouch", "1");
			plugin.saveCustomConfig();
			log.info("Added " + name + " " + "to TrustMeter/players.yml");
		}
}
}
