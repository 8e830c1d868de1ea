/*
 * Stand-in for the Bukkit server: a plain host that loads one plugin, holds the online players, dispatches
 * typed commands to the plugin, fires events through its plugin manager, runs its scheduler tick by tick and,
 * unless told not to, registers an in-memory Vault economy. Every log line goes to the console.
 */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	private final File folder;
	private final Logger logger = Logger.getAnonymousLogger();
	private final Console console = new Console(this);
	private final List<Player> players = new ArrayList<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager(scheduler);
	private final ServicesManager servicesManager = new ServicesManager();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();

	public Server(File folder, boolean economy) {
		this.folder = folder;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				String source = record.getLoggerName() == null ? "" : "[" + record.getLoggerName() + "] ";
				console.sendMessage("[" + record.getLevel() + "] " + source + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		if (economy) {
			servicesManager.register(Economy.class, new Economy());
		}
		Bukkit.setServer(this);
	}

	/** Loads the plugin in a jar or a classes folder and enables it. */
	public JavaPlugin load(File file) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(this, file);
		pluginManager.addPlugin(plugin);
		plugin.setEnabled(true);
		return plugin;
	}

	/** Runs a command line typed without its slash; when onCommand returns false, sends the command's usage. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String name = words[0].toLowerCase();
		JavaPlugin plugin = pluginManager.getPlugin(name);
		if (plugin == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		Map<String, Object> entry = plugin.getDescription().getCommands().get(name);
		Command command = new Command(name, (String) entry.get("usage"));
		if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)) && command.getUsage() != null) {
			sender.sendMessage(command.getUsage().replace("<command>", words[0]));
		}
	}

	public Player join(String name, String... permissions) {
		if (getPlayerExact(name) != null) {
			throw new IllegalArgumentException(name + " is online already");
		}
		Player player = new Player(name, permissions);
		players.add(player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/** A kicked player is kicked, then quits, as on a real server. */
	public void leave(Player player, boolean kicked) {
		if (kicked) {
			pluginManager.callEvent(new PlayerKickEvent(player));
		}
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player);
	}

	/** The online player with that name, ignoring case, else the first whose name starts with it. */
	public Player getPlayer(String name) {
		Player player = getPlayerExact(name);
		for (int i = 0; player == null && i < players.size(); i++) {
			if (players.get(i).getName().toLowerCase().startsWith(name.toLowerCase())) {
				player = players.get(i);
			}
		}
		return player;
	}

	public Player getPlayerExact(String name) {
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public List<Player> getOnlinePlayers() {
		return new ArrayList<>(players);
	}

	public void broadcastMessage(String message) {
		for (Player player : players) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public Economy getEconomy() {
		RegisteredServiceProvider<Economy> registration = servicesManager.getRegistration(Economy.class);
		return registration == null ? null : registration.getProvider();
	}

	public File getFolder() {
		return folder;
	}

	public Logger getLogger() {
		return logger;
	}

	public Console getConsole() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}
}
