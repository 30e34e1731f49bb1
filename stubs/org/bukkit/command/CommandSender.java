// Stand-in for the Bukkit API, not the real one.
// A message to the console prints as a plain line.
package org.bukkit.command;

public class CommandSender {
	private final String name;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}
}
