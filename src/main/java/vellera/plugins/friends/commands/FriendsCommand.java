/*
 * Lists a player's mutual friends and outgoing requests. With no argument it shows the sender's
 * own lists, for players only; with one name it needs plugin.p_seeothersfriends unless the name is
 * the sender's own. workOut scans plugin.records twice and sends each list as one comma-joined
 * line.
 */
package vellera.plugins.friends.commands;

import vellera.plugins.friends.FriendRecord;
import vellera.plugins.friends.FriendRecord.Status;
import vellera.plugins.friends.FriendsPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FriendsCommand implements CommandExecutor{
	private final FriendsPlugin plugin;
	
	public FriendsCommand(FriendsPlugin plugin){
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		
		if(args.length == 0){
			if(!(sender instanceof Player)){
				sender.sendMessage("Only players can have friends. :(");
				return true;
			}
			workOut(sender, sender.getName());
			return true;
		} else if(args.length == 1){
			if(!sender.hasPermission(plugin.p_seeothersfriends)
			&& !sender.getName().equals(args[0])){
				sender.sendMessage("You don't have permission to see other people's friends.");
				return true;
			}
			
			workOut(sender, args[0]);
			return true;
		}
		return false;
	}
	
	public void workOut(CommandSender sender, String person){
		String friendsList;
		person = plugin.correctName(person);
		
		sender.sendMessage("Friends of " + person + ":");

		friendsList = "";
		boolean isFirstFriend = true;
		// A mutual record may hold the person in either slot, so the name in the other slot is
		// taken; for example, records A–B and C–A, both MUTUAL, give "B, C" for A.
		for(FriendRecord record : plugin.records){
			if(record.guy1.equals(person)
			&& record.status == Status.MUTUAL){
				if(isFirstFriend){
					isFirstFriend = false;
				} else {
					friendsList += ", ";
				}
				friendsList += record.guy2;
			} else if(record.guy2.equals(person)
			&& record.status == Status.MUTUAL){
				if(isFirstFriend){
					isFirstFriend = false;
				} else {
					friendsList += ", ";
				}
				friendsList += record.guy1;
			}
		}
		// With no matches an empty line is sent.
		sender.sendMessage(friendsList);
		
		
		sender.sendMessage("Requested of " + person + ":");
		
		friendsList = "";
		boolean isFirstRequest = true;
		// Only records with the person as guy1 count, so requests sent to them and BROKEN records
		// are not listed.
		for(FriendRecord record : plugin.records){
			if(record.guy1.equals(person)
			&& record.status == Status.REQUEST){
				if(isFirstRequest){
					isFirstRequest = false;
				} else {
					friendsList += ", ";
				}
				friendsList += record.guy2;
			}
		}
		sender.sendMessage(friendsList);
	}
}
