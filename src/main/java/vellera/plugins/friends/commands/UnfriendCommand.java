/*
 * Handles /unfriend with one player name. A pending request for the pair is deleted from
 * plugin.records. A mutual friendship is kept as a BROKEN record, and a FriendExpiry entry is
 * queued when c_UnfriendCooldown is positive. Both sides are told when possible, and the alert
 * flags mark an offline other player as not yet told.
 */
package vellera.plugins.friends.commands;

import vellera.plugins.friends.FriendExpiry;
import vellera.plugins.friends.FriendRecord;
import vellera.plugins.friends.FriendRecord.Status;
import vellera.plugins.friends.FriendsPlugin;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnfriendCommand implements CommandExecutor{
	private final FriendsPlugin plugin;

	public UnfriendCommand(FriendsPlugin plugin){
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
			
			FriendRecord record = plugin.getPositiveRecord(name, arg);
			
			if(record == null){
				if(!plugin.c_BreakupFailMessage.isEmpty()){
					sender.sendMessage(plugin.c_BreakupFailMessage.replaceAll("%name%",arg));
				}
				return true;
			}
			
			if(record.status == Status.REQUEST){
				plugin.records.remove(record);
				if(!plugin.c_RequestCancelMessage.isEmpty()){
					sender.sendMessage(plugin.c_RequestCancelMessage.replaceAll("%name%",arg));
				}
				return true;
			}
			
			if(record.status == Status.MUTUAL){
				if(plugin.c_UnfriendCooldown > 0){
					// The cooldown is in seconds; for example, 30 gives an expiry 30000 ms after
					// now.
					plugin.expires.add(new FriendExpiry(name,arg,System.currentTimeMillis() + (1000 * plugin.c_UnfriendCooldown)));
				}
				record.status = Status.BROKEN;
				boolean otherguyisguy2 = false;
				// Both flags start true, and only the offline other player's flag is cleared
				// below.
				record.guy1Alerted = true;
				record.guy2Alerted = true;
				
				String otherguy;
				
				// The sender may sit in either slot, so this picks the other player and remembers
				// which slot they hold.
				if(record.guy1.equals(name)){
					otherguy = record.guy2;
					otherguyisguy2 = true;
				} else {
					otherguy = record.guy1;
				}

				Player otherguyP = Bukkit.getPlayer(otherguy);
				
				if(otherguyP == null){
					if(otherguyisguy2){
						record.guy2Alerted = false;
					} else {
						record.guy1Alerted = false;
					}
				} else {
					if(!plugin.c_BreakupMessage.isEmpty()){
						otherguyP.sendMessage(plugin.c_BreakupMessage.replaceAll("%name%", name));
					}
				}
				
				if(!plugin.c_BreakupMessage.isEmpty()){
					sender.sendMessage(plugin.c_BreakupMessage.replaceAll("%name%", arg));
				}
				return true;
			}
		}
		// Any argument count other than one returns false, so Bukkit shows the usage.
		return false;
	}
}
