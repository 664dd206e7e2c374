// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.entity;

public interface Creature extends Entity {
	public Entity getTarget();
	public void setTarget(Entity target);
}
