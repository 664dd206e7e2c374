// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static Player[] getOnlinePlayers() {
		ArrayList<Player> online = new ArrayList<Player>();
		for (Player player : server.players.values())
			if (player.isOnline())
				online.add(player);
		return online.toArray(new Player[0]);
	}

	/** The online player of exactly that name, else null. */
	public static Player getPlayer(String name) {
		// Exact name only here; Bukkit also matches a name prefix.
		Player player = server.players.get(name);
		return player == null ? null : player.getPlayer();
	}

	/** Never null; a name never seen gets a player that has not played before. */
	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.player(name);
	}
}
