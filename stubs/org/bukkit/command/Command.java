// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.command;

/** A command declared in plugin.yml; its executor is the plug-in until setExecutor is called. */
public class Command {
	final private String usage;
	private CommandExecutor executor;

	public Command(String usage, CommandExecutor executor) {
		this.usage = usage;
		this.executor = executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void execute(CommandSender sender, String label, String[] args) {
		// Usage is sent unchanged; Bukkit replaces <command> with the label.
		if (!executor.onCommand(sender, this, label, args))
			sender.sendMessage(usage);
	}
}
