// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

/** A player the server has seen by name; its messages go to the server's console. */
public class Player implements CommandSender, OfflinePlayer, Entity {
	final private String name;
	final private PrintStream out;
	public boolean online, playedBefore, op;

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(Permission permission) {
		// Only op and the default decide here; Bukkit also counts granted permissions.
		return op || permission.getDefault() != PermissionDefault.OP;
	}

	public boolean isOnline() {
		return online;
	}

	public Player getPlayer() {
		return online ? this : null;
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public EntityType getType() {
		return EntityType.PLAYER;
	}
}
