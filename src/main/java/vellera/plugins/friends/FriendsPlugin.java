/*
 * Runs a Bukkit friends plugin that keeps friendship records in memory, reads them from a binary
 * data file on enable and writes them back on disable. Message templates and the cooldown length
 * come from a properties file, or are written out as defaults when that file is absent. The damage
 * listener cancels hits between mutual friends, or between players still in a cooldown from
 * expires, and it follows projectiles and tamed animals back to their owners. On join, players get
 * pending notices through alert(), and BROKEN records are dropped once both sides have seen them.
 * The command executors each receive this instance.
 */
package vellera.plugins.friends;

import vellera.plugins.friends.commands.FriendCommand;
import vellera.plugins.friends.commands.FriendHelpCommand;
import vellera.plugins.friends.commands.FriendsCommand;
import vellera.plugins.friends.commands.UnfriendCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

public class FriendsPlugin extends JavaPlugin implements Listener {
	//Permissions
	public Permission p_seeothersfriends = new Permission("friends.seeothersfriends",
			"Allows the player to know who other people's friends are", PermissionDefault.OP);

	//config
	public Properties config = new Properties();
	
	/**
	 * Each %name% is filled in with String.replaceAll. An empty template turns its message off,
	 * because every send checks isEmpty first.
	 */
	public String c_BefriendedMessage 		= "%name% is now your friend."; //default values
	public String c_FriendselfMessage		= "You can't befriend yourself.";
	public String c_HurtMessage				= "%name% is your friend.";
	public String c_RequestMessage			= "%name% would like to be friends, to accept, type /friend %name%";
	public String c_RequestAlreadyMessage	= "You already sent a request to %name%.";
	public String c_RequestFriendMessage	= "You are already friends with %name%.";
	public String c_RequestSentMessage		= "Request sent to %name%.";
	public String c_RequestCancelMessage	= "Request to %name% cancelled.";
	public String c_BreakupFailMessage		= "You aren't friends with %name%.";
	public String c_BreakupMessage			= "%name% is no longer friends with you.";
	public String c_HurtCooldownMessage		= "You cannot hurt %name% for %time% seconds after breaking up.";
	
	/**
	 * Only used to fill %time% in the cooldown message. A non-integer config value leaves it at
	 * its current value.
	 */
	public int c_UnfriendCooldown = 15;
	
	//cooldowns
	public ArrayList<FriendExpiry> expires = new ArrayList<FriendExpiry>();
	
	public File dataFile;
	public File configFile;
	/**
	 * Set in onEnable, either by load() or as a new empty list. Every lookup below scans it
	 * linearly and returns the first match in list order.
	 */
	public ArrayList<FriendRecord> records;
	/**
	 * Set false when the data or config read fails. onDisable then skips save(), so the file on
	 * disk is left as it was.
	 */
	public boolean doWork;

	@Override
	public void onEnable() {
		// Cooldowns start empty on each enable, since save() never writes them.
		expires.clear();
		
		dataFile = new File(this.getDataFolder(), "friendData.dat");
		configFile = new File (this.getDataFolder(), "friends.config");
		doWork = true;
		// The folder must exist before the config defaults can be written on a first run.
		this.getDataFolder().mkdir();
		if (dataFile.exists()) {
			try {
				load();
			} catch (IOException | ArrayIndexOutOfBoundsException e) {
				doWork = false;
				e.printStackTrace();
				this.getLogger().severe("Friends Plugin - I/O Error occured while loading, friends will not work.");
				// Returning here skips config, executors and listener registration, so friendship
				// checks never run while doWork is false.
				return;
			}
		} else
			records = new ArrayList<FriendRecord>();
			
		if (configFile.exists()) {
			config.clear();
			try {
				FileInputStream configInput = new FileInputStream(configFile);
				try {
					// Properties.load accepts "Key: value", the format written by the defaults
					// branch below.
					config.load(configInput);
				} finally {
					configInput.close();
				}
				// Each getProperty falls back to the current value, so a missing key keeps the
				// default. For example, a file holding only HurtMessage changes nothing else.
				c_BefriendedMessage = config.getProperty("BefriendedMessage", c_BefriendedMessage);
				c_FriendselfMessage = config.getProperty("FriendselfMessage", c_FriendselfMessage);
				c_HurtMessage = config.getProperty("HurtMessage", c_HurtMessage);
				c_RequestMessage = config.getProperty("RequestMessage", c_RequestMessage);
				c_RequestAlreadyMessage = config.getProperty("RequestAlreadyMessage", c_RequestAlreadyMessage);
				c_RequestFriendMessage = config.getProperty("RequestFriendMessage", c_RequestFriendMessage);
				c_RequestSentMessage = config.getProperty("RequestSentMessage", c_RequestSentMessage);
				c_RequestCancelMessage = config.getProperty("RequestCancelMessage", c_RequestCancelMessage);
				c_BreakupFailMessage = config.getProperty("BreakupFailMessage", c_BreakupFailMessage);
				c_BreakupMessage = config.getProperty("BreakupMessage", c_BreakupMessage);
				c_HurtCooldownMessage = config.getProperty("HurtCooldownMessage", c_HurtCooldownMessage);
				try {
					// A value such as "abc" throws here, and the warning reports that 15 (or the
					// current value) is kept.
					c_UnfriendCooldown = Integer.parseInt(config.getProperty("UnfriendCooldown", c_UnfriendCooldown+""));
				} catch (NumberFormatException e) {
					this.getLogger().warning("UnfriendCooldown MUST be a number, will use "+c_UnfriendCooldown+" instead");
				}
			} catch (IOException e) {
				doWork = false;
				e.printStackTrace();
				this.getLogger().severe("Friends Plugin - I/O Error occured while reading config, friends will not work.");
				return;
			}
		} else { //loading defaults
			try {
				configFile.createNewFile();
				PrintStream ps = new PrintStream(configFile);
				ps.println("BefriendedMessage: "+c_BefriendedMessage);
				ps.println("FriendselfMessage: "+c_FriendselfMessage);
				ps.println("HurtMessage: "+c_HurtMessage);
				ps.println("RequestMessage: "+c_RequestMessage);
				ps.println("RequestAlreadyMessage: "+c_RequestAlreadyMessage);
				ps.println("RequestFriendMessage: "+c_RequestFriendMessage);
				ps.println("RequestSentMessage: "+c_RequestSentMessage);
				ps.println("RequestCancelMessage: "+c_RequestCancelMessage);
				ps.println("BreakupMessage: "+c_BreakupMessage);
				ps.println("BreakupFailMessage: "+c_BreakupFailMessage);
				ps.println("HurtCooldownMessage: "+c_HurtCooldownMessage);
				ps.println("UnfriendCooldown: "+c_UnfriendCooldown);
				ps.close();
			} catch (IOException e) {
				e.printStackTrace();
				this.getLogger().warning("Friends Plugin - I/O Error occured while saving default config, friends will still work.");
				
			}
		}
		
		// Each command name must be declared in the plugin descriptor for getCommand to find it.
		this.getCommand("friend").setExecutor(new FriendCommand(this));
		this.getCommand("unfriend").setExecutor(new UnfriendCommand(this));
		this.getCommand("friends").setExecutor(new FriendsCommand(this));
		this.getCommand("friendhelp").setExecutor(new FriendHelpCommand(this));
		
		// Registers the two @EventHandler methods in this class.
		this.getServer().getPluginManager().registerEvents(this, this);
		
		this.getLogger().info("Friends 1.1 enabled");
	}	

	@Override
	public void onDisable() {
		if (doWork) {
			try {
				save();
			} catch (IOException e) {
				e.printStackTrace();
				this.getLogger().severe("Friends Plugin - I/O Error occured while saving, save failed and could .");
			}
		}
	}	

	/**
	 *  This save and load format is formatted as follows:
	 *  
	 *   4 bytes int - size of array
	 *   for as many entries as there were (specified by size of the stored array)
	 *     1 string - name1 of player 1
	 *     1 string - name2 of player 2
	 *     1 byte - status of player 1 and player 2, matching FriendRecord.Status.ordinal(); read back as FriendRecord.Status.values()[STORED_NUMBER]
	 *     1 boolean - guy1Alerted
	 *     1 boolean - guy2Alerted
	 */
	private void save() throws IOException {
		// FileOutputStream truncates the file, so the whole list is rewritten each time.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(dataFile));
		try {
			// The count goes first so load() knows how many entries follow.
			out.writeInt(records.size());
			for (FriendRecord record : records){
				out.writeUTF(record.guy1);
				out.writeUTF(record.guy2);
				out.writeByte(record.status.ordinal());
				out.writeBoolean(record.guy1Alerted);
				out.writeBoolean(record.guy2Alerted);
			}
		} finally {
			out.close();
		}
	}
	
	private void load() throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(dataFile));
		try {
			int size = in.readInt();
			records = new ArrayList<FriendRecord>();
			// A stored status byte must be a valid ordinal of FriendRecord.Status, so reordering or
			// removing enum constants breaks existing data files; an invalid one throws
			// ArrayIndexOutOfBoundsException, which onEnable treats like an I/O error.
			FriendRecord.Status[] values = FriendRecord.Status.values();
			// Java evaluates the constructor arguments left to right, so they are consumed in the
			// same order save() wrote them: guy1, guy2, status, guy1Alerted, guy2Alerted.
			for (int i = 0; i < size; i++)
				records.add(new FriendRecord(in.readUTF(), in.readUTF(), values[in.readByte()], in.readBoolean(), in.readBoolean()));
		} finally {
			in.close();
		}
	}	

	/**
	 * Marks the player's side of the record as alerted and sends the message for its status. The
	 * return value is true only for a BROKEN record once both sides are alerted, which tells
	 * onPlayerJoin to delete it. A name that is not guy1 is treated as guy2. For example, with
	 * (A,B,BROKEN,false,true), alert(record, A) sets guy1Alerted and returns true.
	 */
	public boolean alert(FriendRecord record, Player player){
		String otherplayer;
		if (record.guy1.equals(player.getName())){
			otherplayer = record.guy2;
			record.guy1Alerted = true;
			}
		else {
			otherplayer = record.guy1;
			record.guy2Alerted = true;
		}
		if (record.status == FriendRecord.Status.BROKEN) {
			if (!c_BreakupMessage.isEmpty()){
				player.sendMessage(c_BreakupMessage.replaceAll("%name%", otherplayer));
			}
			if (record.guy1Alerted && record.guy2Alerted)
				return true;
		} else if (record.status == FriendRecord.Status.MUTUAL){
			if (!c_BefriendedMessage.isEmpty()){
				player.sendMessage(c_BefriendedMessage.replaceAll("%name%", otherplayer));
			}
		} else if (record.status == FriendRecord.Status.REQUEST){
			if (!c_RequestMessage.isEmpty()){
				player.sendMessage(c_RequestMessage.replaceAll("%name%", otherplayer));
			}
		}
		return false;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e){
		// Already-cancelled events are left alone, so other plugins' protections take precedence.
		if (e.isCancelled()) return; //permissions, and other aspects, respected
	
		Player target = null;
		// The protected player is either the one hit or the player owning the tamed animal hit, so
		// attacking a friend's pet is also blocked.
		if (e.getEntityType() == EntityType.PLAYER) {
			target = (Player)e.getEntity();
		} else if (e.getEntity() instanceof Tameable) {
			Tameable dog = (Tameable)e.getEntity();
			if (dog.getOwner() != null && (dog.getOwner() instanceof Player))
				target = (Player)dog.getOwner();
		} //target found
		if (target == null) return; //non-player event
		
		Tameable dog = null;
		OfflinePlayer damager = null;
		// The damager is resolved to the shooter of a projectile, the owner of a tamed animal, or
		// the attacking player itself. Other attackers end the handler.
		if (e.getDamager() instanceof Projectile) {
			Projectile p = (Projectile)e.getDamager();
			if (p.getShooter() instanceof OfflinePlayer)
				damager = (OfflinePlayer)p.getShooter();
		} else if (e.getDamager() instanceof Tameable) {
			dog = (Tameable)e.getDamager();
			if (dog.getOwner() != null && dog.getOwner() instanceof OfflinePlayer)
				damager = (OfflinePlayer)dog.getOwner();
		} else if (e.getDamager() instanceof OfflinePlayer){
			// An entity that is an OfflinePlayer is a Player here, so this cast holds.
			damager = (Player)e.getDamager();
		} else
			return; //don't have to worry about anything else
		if (damager == null) return; // pointless to stop the event, just skip straight to it
		
		boolean stopped = false;
		// Friendship is checked before the cooldown. A mutual pair gets the friend message even if
		// a cooldown entry also exists.
		if (isFriendsWith(damager.getName(), target.getName())) {
			stopped = true;
			e.setCancelled(true);
			String messageToSend = c_HurtMessage.replaceAll("%name%", target.getName());
			if (!messageToSend.isEmpty() && damager.isOnline()){
				damager.getPlayer().sendMessage(messageToSend);
			}
		} else if (isCooling(damager.getName(), target.getName())){
			stopped = true;
			e.setCancelled(true);
			// %time% receives the configured cooldown length, not the seconds left on this pair's
			// entry.
			String messageToSend = c_HurtCooldownMessage.replaceAll("%name%", target.getName()).replaceAll("%time%", c_UnfriendCooldown+"");
			if (!messageToSend.isEmpty() && damager.isOnline()){
				damager.getPlayer().sendMessage(messageToSend);
			}
		}
		//entity targeting
		if ( (!stopped) || dog == null || !(dog instanceof Creature)) return;
		Creature creature = (Creature)dog;
		if (target.equals(creature.getTarget()))
			creature.setTarget(null);
	}
	/**
	 * Runs at MONITOR, after other plugins have handled the join.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent e){
		// An explicit iterator lets alert()'s true result remove the record during the scan.
		Iterator<FriendRecord> iterator = records.iterator();
		Player player = e.getPlayer();
		while (iterator.hasNext()){
			FriendRecord record = iterator.next();
			// Only records where the joining player's own side is still unalerted are delivered,
			// so a notice is sent once per side.
			if ( (player.getName().equals(record.guy1) && !record.guy1Alerted) || 
			     (player.getName().equals(record.guy2) && !record.guy2Alerted)) {
				if (alert(record, player)) //update record
					iterator.remove();
			}
		}
	}

	/**
	 * Direction matters: p1 must be guy1 and p2 must be guy2. For example, a REQUEST (B,A) is not
	 * found by getSentRequest(A,B).
	 */
	public FriendRecord getSentRequest(String p1, String p2){
		for (FriendRecord record : records)
			if (p1.equals(record.guy1) && p2.equals(record.guy2) && record.status == FriendRecord.Status.REQUEST)
				return record;
		return null;
	}
	
	/**
	 * p1 as guy1 matches REQUEST or MUTUAL, while p1 as guy2 matches only MUTUAL. For example,
	 * (A,B,REQUEST) is returned for (A,B) but not for (B,A).
	 */
	public FriendRecord getPositiveRecord(String p1, String p2){
		for (FriendRecord record : records){
			if (p1.equals(record.guy1) && p2.equals(record.guy2)){
				if (record.status == FriendRecord.Status.REQUEST || record.status == FriendRecord.Status.MUTUAL)
					return record;
			} else if (p1.equals(record.guy2) && p2.equals(record.guy1)){
				if (record.status == FriendRecord.Status.MUTUAL)
					return record;
			}
		}
		return null;
	}
	
	/**
	 * Order-independent. Only MUTUAL counts, so pending requests and BROKEN records give false.
	 */
	public boolean isFriendsWith(String p1, String p2){
		for (FriendRecord record : records){
			if (  (p1.equals(record.guy1) && p2.equals(record.guy2)) || 
			      (p1.equals(record.guy2) && p2.equals(record.guy1))) {
				if (record.status == FriendRecord.Status.MUTUAL)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches either name order and deletes expired entries it passes. Returning early on a hit
	 * leaves later expired entries for a later call.
	 */
	public boolean isCooling (String p1, String p2){
		Iterator<FriendExpiry> iter = expires.iterator();
		FriendExpiry fE;
		while (iter.hasNext()){
			fE = iter.next();
			if (!fE.check()){
				if ( (p1.equals(fE.player1) && p2.equals(fE.player2)) ||
					 (p1.equals(fE.player2) && p2.equals(fE.player1)))
					return true;
			} else
				iter.remove();
		}
		return false;
	}
	
	/**
	 * A name the server has seen before is returned unchanged. Otherwise a single online player
	 * whose name starts with the input (case-sensitive) supplies the full name. For example, "Ste"
	 * with only "Steve" online gives "Steve", but with "Steve" and "Stella" online it gives "Ste".
	 */
	public String correctName(String name){
		//get given name
		OfflinePlayer player = Bukkit.getOfflinePlayer(name);
		if (player.hasPlayedBefore())
			return name; //likely the right name, may not be a name typed wrong
			
		Player found = null;
		for (Player p : Bukkit.getOnlinePlayers()){
			if (p.getName().startsWith(name)){ //if the input is a wrong name, and we promise that names are easily identifiable from one another
				if (found != null)
					return name; //couldn't figure it out
				else
					found = p;
			}
		}
		if (found == null)
			return name; //no online player matches
		return found.getName();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		// Bukkit sends this plugin's commands here when no executor was set, which happens when
		// onEnable returned early after a load or config failure.
		sender.sendMessage("Friends is broken for some reason. Sorry.");
		return true;
	}

}
