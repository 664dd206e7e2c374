// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** A plug-in's main class; it belongs to the server that creates it. */
public class JavaPlugin implements CommandExecutor {
	final private Server server = Bukkit.getServer();

	public File getDataFolder() {
		return server.dataFolder;
	}

	public Logger getLogger() {
		// One shared logger, without the plug-in name prefix that Bukkit's plug-in logger adds.
		return server.logger;
	}

	public Server getServer() {
		return server;
	}

	public Command getCommand(String name) {
		return server.commands.get(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
