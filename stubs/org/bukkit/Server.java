// Stand-in for the Minecraft server: a console host that loads the plug-in named by plugin.yml,
// plays the lines typed at it as players, wolves and arrows, and prints what comes back.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	final public File dataFolder;
	final public Logger logger = Logger.getAnonymousLogger();
	final public Map<String, Command> commands = new HashMap<String, Command>();
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	final private Map<String, Wolf> wolves = new HashMap<String, Wolf>();
	final private PluginManager pluginManager = new PluginManager();
	final private PrintStream out;
	final private JavaPlugin plugin;
	final private CommandSender console = new CommandSender() {
		public String getName() {
			return "console";
		}
		public void sendMessage(String message) {
			out.println("[console] " + message);
		}
		public boolean hasPermission(Permission permission) {
			return true;
		}
	};

	/** Loads the plug-in with its data folder in root/plugins/ and enables it. */
	@SuppressWarnings("unchecked")
	public Server(File root, PrintStream out) throws Exception {
		this.out = out;
		// Each new Server overwrites the static server, so tests can start several hosts; Bukkit
		// instead refuses to set its server twice.
		Bukkit.server = this;
		logger.setUseParentHandlers(false);
		// Records print as [LEVEL] message, without the plug-in name prefix Bukkit's plug-in
		// logger adds.
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				Server.this.out.println("[" + record.getLevel() + "] " + record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
		Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		dataFolder = new File(root, "plugins/" + yml.get("name"));
		dataFolder.getParentFile().mkdirs();
		plugin = (JavaPlugin)Class.forName((String)yml.get("main")).getDeclaredConstructor().newInstance();
		for (Map.Entry<String, Map<String, String>> command : ((Map<String, Map<String, String>>)yml.get("commands")).entrySet())
			commands.put(command.getKey(), new Command(command.getValue().get("usage"), plugin));
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, out));
	}

	/** Plays one typed line other than stop. */
	public void line(String line) throws Exception {
		String[] w = line.trim().split(" +");
		if (w[0].startsWith("/"))
			command(console, w, 0);
		else if (w.length > 1 && w[1].startsWith("/"))
			command(player(w[0]), w, 1);
		else if (w[0].equals("join")) {
			Player player = player(w[1]);
			// playedBefore turns true before the join event, so a first join already reports
			// hasPlayedBefore true, unlike Bukkit, where it is false then.
			player.online = player.playedBefore = true;
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (w[0].equals("quit"))
			player(w[1]).online = false;
		else if (w[0].equals("op"))
			player(w[1]).op = true;
		else if (w[0].equals("wolf"))
			wolves.put(w[1], new Wolf(player(w[2])));
		else if (w[0].equals("hit")) {
			Entity attacker = entity(w[1]), target = entity(w[2]);
			if (attacker instanceof Wolf)
				((Wolf)attacker).target = target;
			damage(attacker, target);
			if (attacker instanceof Wolf)
				out.println(w[1] + (((Wolf)attacker).target == target ? " still targets " : " no longer targets ") + w[2]);
		} else if (w[0].equals("shoot"))
			damage(new Arrow(player(w[1])), entity(w[2]));
		else if (!w[0].isEmpty())
			out.println("unknown line: " + line);
	}

	public void stop() {
		// Only onDisable runs; the plug-in's listeners stay registered, whereas Bukkit unregisters
		// them when disabling a plug-in.
		plugin.onDisable();
	}

	private void command(CommandSender sender, String[] w, int at) {
		Command command = commands.get(w[at].substring(1));
		if (command == null)
			out.println("unknown command: " + w[at]);
		else
			command.execute(sender, w[at].substring(1), Arrays.copyOfRange(w, at + 1, w.length));
	}

	private Entity entity(String name) {
		return wolves.containsKey(name) ? wolves.get(name) : player(name);
	}

	private void damage(Entity damager, Entity target) throws Exception {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, target);
		pluginManager.callEvent(event);
		out.println(event.isCancelled() ? "damage cancelled" : "damage dealt");
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop"))
			server.line(line);
		server.stop();
	}

	static class Wolf implements Tameable, Creature {
		final private OfflinePlayer owner;
		Entity target;

		Wolf(OfflinePlayer owner) {
			this.owner = owner;
		}
		public OfflinePlayer getOwner() {
			return owner;
		}
		public Entity getTarget() {
			return target;
		}
		public void setTarget(Entity target) {
			this.target = target;
		}
		public EntityType getType() {
			return EntityType.WOLF;
		}
	}

	static class Arrow implements Projectile {
		final private Entity shooter;

		Arrow(Entity shooter) {
			this.shooter = shooter;
		}
		public Entity getShooter() {
			return shooter;
		}
		public EntityType getType() {
			return EntityType.ARROW;
		}
	}
}
