// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.command;

public interface CommandExecutor {
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
