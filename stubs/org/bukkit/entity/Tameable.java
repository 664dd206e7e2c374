// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Tameable extends Entity {
	public OfflinePlayer getOwner();
}
