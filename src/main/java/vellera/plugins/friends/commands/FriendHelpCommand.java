/*
 * Sends a fixed help list to any sender and always returns true, so Bukkit never prints the usage
 * text. The line about viewing another player's friends appears only with
 * plugin.p_seeothersfriends, the same permission FriendsCommand checks before showing someone
 * else's lists.
 */
package vellera.plugins.friends.commands;

import vellera.plugins.friends.FriendsPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class FriendHelpCommand implements CommandExecutor{
	private final FriendsPlugin plugin;
	
	public FriendHelpCommand(FriendsPlugin plugin){
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		
		sender.sendMessage("Friends commands:");
		sender.sendMessage("/friend <Player> - Send a friend request to a player, or accept a friend request from that player");
		sender.sendMessage("/unfriend <Player> - Remove your friend status with that player, or cancel you friend request to that player.");
		sender.sendMessage("/friends - Get a list of your own friends, and sent requests");
		if(sender.hasPermission(plugin.p_seeothersfriends)){
			sender.sendMessage("/friends <Player> - Get a list of friends and sent requests for the specified player.");
		}
		return true;
	}
}
