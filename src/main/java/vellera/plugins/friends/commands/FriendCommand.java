/*
 * Handles /friend with one player name. Non-players, the sender's own name, an existing friend and
 * a repeated outgoing request are each refused with a message. Otherwise the command either
 * accepts the other player's pending request to the sender or adds a new request to
 * plugin.records. Online players are messaged at once, and the record's alert flags note which
 * side has been told.
 */
package vellera.plugins.friends.commands;

import vellera.plugins.friends.FriendRecord;
import vellera.plugins.friends.FriendRecord.Status;
import vellera.plugins.friends.FriendsPlugin;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FriendCommand implements CommandExecutor{
	
	private final FriendsPlugin plugin;
	
	public FriendCommand(FriendsPlugin plugin){
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		if(args.length == 1){
			if(!(sender instanceof Player)){
				sender.sendMessage("Only players can have friends. :(");
				return true;
			}
			
			String name = sender.getName();
			String arg = plugin.correctName(args[0]);

			// Each check below stops the command; an empty message is just not sent.
			if(name.equals(arg)){
				if(!plugin.c_FriendselfMessage.isEmpty()){
					sender.sendMessage(plugin.c_FriendselfMessage);
				}
				return true;
			}
			
			if(plugin.isFriendsWith(name, arg)){
				if(!plugin.c_RequestFriendMessage.isEmpty()){
					sender.sendMessage(plugin.c_RequestFriendMessage.replaceAll("%name%", arg));
				}
				return true;
			}
			
			if(plugin.getSentRequest(name, arg) != null){
				if(!plugin.c_RequestAlreadyMessage.isEmpty()){
					sender.sendMessage(plugin.c_RequestAlreadyMessage.replaceAll("%name%", arg));
				}
				return true;
			}
			
			// The arguments are swapped here to find a request the other player already sent to
			// the sender; finding one turns this command into an acceptance.
			FriendRecord acceptable = plugin.getSentRequest(arg, name);
			
			if(acceptable != null){
				// The existing record is updated in place, so no second record is created for the
				// pair.
				acceptable.status = Status.MUTUAL;

				Player toSend = Bukkit.getPlayer(arg);
				if(toSend != null){
					if(!plugin.c_BefriendedMessage.isEmpty()){
						toSend.sendMessage(plugin.c_BefriendedMessage.replaceAll("%name%",name));
					}
					acceptable.guy1Alerted = true;
				} else {
					// This stays false when the other player is offline, marking that they have
					// not yet been told.
					acceptable.guy1Alerted = false;
				}
				if(!plugin.c_BefriendedMessage.isEmpty()){
					sender.sendMessage(plugin.c_BefriendedMessage.replaceAll("%name%", arg));
				}
				acceptable.guy2Alerted = true;
				return true;
				
			} else {
				Player toSend = Bukkit.getPlayer(arg);
				boolean sent = false;
				if(toSend != null){
					sent = true;
					
					if(!plugin.c_RequestMessage.isEmpty()){
						toSend.sendMessage(plugin.c_RequestMessage.replaceAll("%name%", name));
					}
				}
				
				
				if(!plugin.c_RequestSentMessage.isEmpty()){
					sender.sendMessage(plugin.c_RequestSentMessage.replaceAll("%name%", arg));
				}
				// sent records whether the target was online and got the request message; the
				// sender, who was told just above, is passed as true.
				plugin.records.add(new FriendRecord(name, arg, Status.REQUEST, true, sent));
				return true;
			}
		}
		// Any argument count other than one returns false, which makes Bukkit show the command's
		// usage.
		return false;
	}
}
