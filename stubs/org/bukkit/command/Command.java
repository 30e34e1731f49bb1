// Stand-in for the Bukkit API, not the real one.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Unlike Bukkit, other admin players are not told.
	 */
	public static void broadcastCommandMessage(CommandSender source, String message) {
		source.sendMessage(message);
		if (source instanceof Player) {
			Bukkit.getServer().getConsoleSender().sendMessage("[" + source.getName() + ": " + message + "]");
		}
	}
}
