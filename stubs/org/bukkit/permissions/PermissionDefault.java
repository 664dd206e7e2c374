// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.permissions;

public enum PermissionDefault {
	OP
}
