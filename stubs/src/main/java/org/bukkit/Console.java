/*
 * Stand-in server console. Its main method starts the stand-in server on one plugin, reads typed lines from
 * standard input until its end and then disables the plugin; as a command sender it prints all it receives.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Console extends CommandSender {
	private final Server server;

	Console(Server server) {
		super("console");
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		List<String> options = Arrays.asList(args);
		if (args.length == 0 || args[args.length - 1].startsWith("--")) {
			System.err.println("Usage: java -jar stubs/target/stubs.jar [--no-economy] PLUGIN_JAR");
			System.exit(2);
		}
		Server server = new Server(new File("."), !options.contains("--no-economy"));
		JavaPlugin plugin = server.load(new File(args[args.length - 1]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			server.getConsole().execute(line);
		}
		server.getPluginManager().disablePlugin(plugin);
	}

	/** Runs one typed line; the README lists them. */
	public void execute(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "":
				break;
			case "join":
				server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
				break;
			case "kill":
				// In "kill A B", A is the killer and B is the victim.
				die(player(words[2]), player(words[1]));
				break;
			case "die":
				die(player(words[1]), null);
				break;
			case "kick":
			case "quit":
				server.leave(player(words[1]), words[0].equals("kick"));
				break;
			case "tick":
				server.getScheduler().tick(Integer.parseInt(words[1]));
				break;
			case "board":
				List<String> sidebar = player(words[1]).getScoreboard().getSidebar();
				sidebar.forEach(this::sendMessage);
				if (sidebar.isEmpty()) {
					sendMessage(words[1] + " has no sidebar");
				}
				break;
			case "money":
				Economy economy = server.getEconomy();
				if (economy == null) {
					sendMessage("No economy is registered");
					break;
				}
				if (words.length > 2) {
					economy.setBalance(words[1], Double.parseDouble(words[2]));
				}
				sendMessage(words[1] + " has " + economy.getBalance(words[1]));
				break;
			default:
				if (words[0].startsWith("/")) {
					server.dispatch(this, line.trim().substring(1));
				} else if (words.length > 1 && words[1].startsWith("/")) {
					server.dispatch(player(words[0]), line.substring(line.indexOf('/') + 1));
				} else {
					sendMessage("Unknown line: " + line);
				}
			}
		} catch (RuntimeException e) {
			sendMessage("Cannot run \"" + line.trim() + "\": " + e);
		}
	}

	private void die(Player victim, Player killer) {
		victim.setKiller(killer);
		server.getPluginManager().callEvent(new PlayerDeathEvent(victim));
	}

	private Player player(String name) {
		Player player = server.getPlayerExact(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}
}
