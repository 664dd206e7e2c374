// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.permissions;

public class Permission {
	final private PermissionDefault defaultValue;

	public Permission(String name, String description, PermissionDefault defaultValue) {
		this.defaultValue = defaultValue;
	}

	public PermissionDefault getDefault() {
		return defaultValue;
	}
}
