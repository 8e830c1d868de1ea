/*
 * Each test builds a Server over a fresh temporary folder, loads the KillCounter plugin from the
 * compiled classes, types console lines at it and then checks console and player messages, the
 * saved config.yml and Economy balances. start must run before any other helper, since it creates
 * the server they all read. Saved stats are read back from the file on disk under the player's
 * UUID, so a value counts only once the plugin has saved it; the key relies on a Player built from
 * the same name having the same UUID as the one that joined.
 */
package me.blok601.kc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives part 001 through the stand-in server as its console does. */
class KillCounterTest {
	/**
	 * JUnit gives each test a new empty folder, so a config saved by one test never reaches the
	 * next.
	 */
	@TempDir
	File folder;
	Server server;
	JavaPlugin plugin;

	void start(boolean economy, String... lines) throws Exception {
		server = new Server(folder, economy);
		// The path is relative to the working directory, so the plugin must be compiled first;
		// loading also enables it, and enabling alone saves the defaults.
		plugin = server.load(new File("target/classes"));
		type(lines);
	}

	/**
	 * Console.execute catches a RuntimeException from a line and reports it as a console message,
	 * so a bad line fails a test only through its assertions.
	 */
	void type(String... lines) {
		for (String line : lines) {
			server.getConsole().execute(line);
		}
	}

	/**
	 * getPlayerExact gives null once a player has left, so this throws for a player who quit; keep
	 * the Player object instead, as kickAndQuitClearTheSidebar does.
	 */
	List<String> messages(String name) {
		return name.equals("console") ? server.getConsole().getMessages() : server.getPlayerExact(name).getMessages();
	}

	FileConfiguration saved() {
		return new FileConfiguration(new File(folder, "plugins/KillCounter/config.yml"), null);
	}

	int stat(String name, String stat) {
		return saved().getInt(new Player(name).getUniqueId() + "." + stat);
	}

	double balance(String name) {
		return server.getEconomy().getBalance(name);
	}

	@Test
	void enableSavesTheDefaultsAndStopLogs() throws Exception {
		start(true);
		assertEquals(10, saved().getInt("KillAmount"));
		assertEquals("My Server", saved().getString("Server"));
		server.getPluginManager().disablePlugin(plugin);
		assertEquals(List.of("[INFO] [KillCounter] KillCounter has been enabled!", "[INFO] [KillCounter] KillCounter has been disabled!"),
				messages("console"));
	}

	@Test
	void withoutAnEconomyItDisablesItself() throws Exception {
		start(false, "join Alice kc.base", "Alice /kc", "tick 5");
		assertTrue(messages("console").contains("[SEVERE] [KillCounter] KILLCOUNTER REQUIRES VAULT, ERROR SETTING UP ECONOMY!"));
		assertFalse(plugin.isEnabled());
		assertEquals(List.of("Unknown command. Type \"/help\" for help."), messages("Alice"));
		assertFalse(saved().contains(new Player("Alice").getUniqueId().toString()));
		assertTrue(server.getPlayerExact("Alice").getScoreboard().getSidebar().isEmpty());
	}

	@Test
	void helpNeedsAPlayerWithPermission() throws Exception {
		start(true, "join Alice kc.base", "join Bob", "Alice /kc", "Bob /kc", "/kc");
		assertTrue(messages("Alice").contains("§6Plugin made by exampledev running version 1.0 Enjoy!"));
		assertEquals("§cYou don't have permission to run this command", messages("Bob").get(0));
		// Index 0 is the enable log line, so the refusal is the second console message.
		assertEquals("§cOnly players can run this command!", messages("console").get(1));
	}

	@Test
	void addKillCountsSavesAndPays() throws Exception {
		// Server.getPlayer also matches a name prefix, so bo finds Bob; with no argument or an
		// unknown name the plugin returns false, and dispatch then adds the command's usage line.
		start(true, "join Alice kc.addKill", "join Bob", "Alice /kcaddkill bo", "Alice /kcaddkill", "Alice /kcaddkill Zed");
		assertEquals(1, stat("Bob", "kills"));
		assertEquals(10, balance("Bob"));
		assertEquals(List.of("§6[KillCounter]§bYou have received 10$!"), messages("Bob"));
		assertEquals(List.of("§6[KillCounter]§6Sucessfully added one kill to Bob's stats!",
				"§6[KillCounter]§cUse the command like this! /kcaddKill <player>", "/kcaddkill <player>",
				"§6[KillCounter]§cThe specified player has never joined the server or doesn't exist!", "/kcaddkill <player>"),
				messages("Alice"));
	}

	@Test
	void removeKillWithdrawsAndStopsAtZero() throws Exception {
		start(true, "join Alice kc.addKill kc.removeKill", "join Bob", "Alice /kcaddkill Bob", "Alice /kcaddkill Bob",
				"Alice /kcremovekill Bob");
		assertEquals(1, stat("Bob", "kills"));
		assertEquals(10, balance("Bob"));
		assertTrue(messages("Bob").contains("§6[KillCounter]§bYou have lost 10$!"));
		// Bob now has 4, less than the 10 to withdraw; the economy refuses that withdrawal, and
		// the plugin sets the balance to 0 while still taking the kill away.
		type("money Bob 4", "Alice /kcremovekill Bob");
		assertEquals(0, stat("Bob", "kills"));
		assertEquals(0, balance("Bob"));
		assertTrue(messages("Alice").contains("§6[KillCounter]§9The specified player's balance is less than 10. Setting player's balance to 0."));
		// At zero kills the command refuses, so the count never goes negative.
		type("Alice /kcremovekill Bob");
		assertTrue(messages("Alice").contains("§6[KillCounter]§cTarget player has zero kills!"));
		assertEquals(0, stat("Bob", "kills"));
	}

	@Test
	void deathsCheckAndReset() throws Exception {
		start(true, "join Alice kc.addDeath kc.removeDeath kc.check kc.reset", "join Bob", "Alice /kcadddeath Bob",
				"Alice /kcadddeath Bob", "Alice /kcremovedeath Bob");
		assertEquals(1, stat("Bob", "deaths"));
		type("Alice /kccheck Bob", "Alice /kcremovedeath Bob", "Alice /kcremovedeath Bob");
		assertTrue(messages("Alice").contains("§6[KillCounter]§6The player Bob has 0 kill(s) and 1 deaths(s)!"));
		assertTrue(messages("Alice").contains("§6[KillCounter]§cTarget player has zero deaths!"));
		assertEquals(0, stat("Bob", "deaths"));
		type("Alice /kcreset");
		assertFalse(saved().contains(new Player("Bob").getUniqueId().toString()));
		assertEquals(10, saved().getInt("KillAmount"));
	}

	@Test
	void joinSeedsStatsAndTheSidebarShowsThem() throws Exception {
		start(true, "join Alice", "join Bob", "tick 1");
		assertEquals("Alice", saved().getString(new Player("Alice").getUniqueId() + ".name"));
		assertEquals(List.of("§cMy Server", "§bPlayer name: §7Alice", "§bKills: §70", "§bDeaths: §70", "§bK/D: §7No Deaths!"),
				server.getPlayerExact("Alice").getScoreboard().getSidebar());
		// kill takes the killer first, so Alice ends with 1 kill and 2 deaths; her rejoin keeps
		// them, and the K/D line shows 1 / 2 as 0.50, or No Deaths! while deaths are 0.
		type("kill Alice Bob", "kill Bob Alice", "kill Bob Alice", "quit Alice", "join Alice", "tick 5");
		assertEquals(List.of("§cMy Server", "§bPlayer name: §7Alice", "§bKills: §71", "§bDeaths: §72", "§bK/D: §70.50"),
				server.getPlayerExact("Alice").getScoreboard().getSidebar());
	}

	@Test
	void aKillIsCountedBroadcastAndPaid() throws Exception {
		// die Bob is a death with no killer, yet Bob's deaths stay at 1, so only a death with a
		// killer is counted.
		start(true, "join Alice", "join Bob", "kill Alice Bob", "die Bob");
		assertEquals(1, stat("Alice", "kills"));
		assertEquals(1, stat("Bob", "deaths"));
		assertEquals(10, balance("Alice"));
		assertEquals(List.of("Player Bob was slain by the hand of Alice!", "§6[KillCounter]§bYou have been awarded 10$ for killing Bob!"),
				messages("Alice"));
		assertEquals(List.of("Player Bob was slain by the hand of Alice!"), messages("Bob"));
	}

	@Test
	void kickAndQuitClearTheSidebar() throws Exception {
		// Players are looked up before they leave, since getPlayerExact no longer finds them
		// afterwards.
		start(true, "join Alice", "join Bob", "tick 1");
		Player alice = server.getPlayerExact("Alice");
		Player bob = server.getPlayerExact("Bob");
		type("kick Alice", "quit Bob");
		assertTrue(alice.getScoreboard().getSidebar().isEmpty());
		assertTrue(bob.getScoreboard().getSidebar().isEmpty());
	}
}
