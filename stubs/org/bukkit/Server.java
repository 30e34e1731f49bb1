// Stand-in for a Minecraft server with Vault, not the real one. It loads the plug-in named in
// plugin.yml, with its data folder in plugins/<name> under the working folder, registers the
// Permission service and enables it; then it reads typed lines from standard input until it ends,
// and disables the plug-in:
//   join NAME [NODE...]     NAME logs in holding those permission nodes
//   NAME /COMMAND [ARGS...] that online player types the command
//   /COMMAND [ARGS...]      the console types it
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final Map<String, Player> players = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final CommandSender console = new CommandSender("CONSOLE");
	private final Permission permission = new Permission();
	private final Map<String, Map<String, Object>> commands;
	private final JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			server.type(line);
		}
		server.stop();
	}

	@SuppressWarnings("unchecked")
	public Server(File folder) throws ReflectiveOperationException {
		// Each new Server takes over what Bukkit.getServer returns; Bukkit itself refuses to set a
		// second server.
		Bukkit.server = this;
		Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(folder, "plugins/" + description.get("name")));
		servicesManager.register(Permission.class, permission);
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
	}

	public void type(String line) {
		List<String> words = new ArrayList<>(List.of(line.trim().split("\\s+")));
		if (words.get(0).equals("join") && words.size() > 1) {
			Player player = (Player) getOfflinePlayer(words.get(1));
			if (player.isBanned()) {
				player.sendMessage("You are banned from this server!");
				return;
			}
			words.subList(2, words.size()).forEach(node -> permission.playerAdd(player, node));
			player.setOnline(true);
			pluginManager.callEvent(new PlayerJoinEvent(player));
			return;
		}
		CommandSender sender = words.get(0).startsWith("/") ? console : getPlayer(words.remove(0));
		if (sender == null || words.isEmpty()) {
			if (!line.isBlank()) {
				console.sendMessage("Not an online player or a command: " + line);
			}
			return;
		}
		String label = words.remove(0).substring(1);
		Map<String, Object> command = commands.get(label);
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			if (!plugin.onCommand(sender, new Command(label), label, words.toArray(new String[0]))) {
				// The usage is sent as written; Bukkit first replaces <command> with the label and
				// sends each line on its own.
				sender.sendMessage(String.valueOf(command.get("usage")));
			}
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
		}
	}

	public Player getPlayer(String name) {
		// Only an exact name, ignoring case, finds a player here; Bukkit's getPlayer also falls
		// back to an online player whose name begins with the given text.
		Player player = players.get(name.toLowerCase());
		return player != null && player.isOnline() ? player : null;
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		return players.computeIfAbsent(name.toLowerCase(), key -> new Player(name));
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}
}
