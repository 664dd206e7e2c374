// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {
	public String getName();
	public void sendMessage(String message);
	public boolean hasPermission(Permission permission);
}
