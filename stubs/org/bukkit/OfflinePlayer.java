// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
	public String getName();
	public boolean isOnline();
	public Player getPlayer();
	public boolean hasPlayedBefore();
}
