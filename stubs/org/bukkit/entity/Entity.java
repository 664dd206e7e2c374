// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.entity;

public interface Entity {
	public EntityType getType();
}
