// Stand-in for Vault's Permission service, not the real one: keeps each player's
// permission nodes and groups in memory, by the player's name. The console holds every node.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Permission {
	private final Map<String, Set<String>> nodes = new HashMap<>();
	private final Map<String, Set<String>> groups = new HashMap<>();

	private static Set<String> of(Map<String, Set<String>> map, OfflinePlayer player) {
		return map.computeIfAbsent(player.getName(), name -> new HashSet<>());
	}

	public boolean playerAdd(Player player, String node) {
		return of(nodes, player).add(node);
	}

	public boolean playerHas(Player player, String node) {
		return of(nodes, player).contains(node);
	}

	public boolean has(CommandSender sender, String node) {
		return !(sender instanceof Player) || playerHas((Player) sender, node);
	}

	/**
	 * Ignores the world; in Vault, groups can be per world, null meaning global.
	 */
	public boolean playerInGroup(String world, OfflinePlayer player, String group) {
		return of(groups, player).contains(group);
	}

	public boolean playerAddGroup(String world, OfflinePlayer player, String group) {
		return of(groups, player).add(group);
	}

	public boolean playerRemoveGroup(String world, OfflinePlayer player, String group) {
		return of(groups, player).remove(group);
	}
}
