// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.entity;

public interface Projectile extends Entity {
	public Entity getShooter();
}
