/*
 * Each test builds a Server over a fresh temporary folder, loads the KillCounter plugin from the
 * compiled classes, types console lines at it and then checks messages, the saved config.yml and
 * Economy balances. configure writes config.yml before start, so the plugin loads those values and
 * fills in missing keys from its defaults. startWithReleases also points the update check at a
 * release list through the system property updater.releases, which is global to the JVM, so
 * clearReleases removes it after every test; without it the check only logs a warning.
 */
package me.blok601.kc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives part 002 through the stand-in server as its console does. */
class KillCounterTest {
	@TempDir
	File folder;
	Server server;
	JavaPlugin plugin;

	void start(boolean economy, String... lines) throws Exception {
		server = new Server(folder, economy);
		plugin = server.load(new File("target/classes"));
		type(lines);
	}

	void type(String... lines) {
		for (String line : lines) {
			server.getConsole().execute(line);
		}
	}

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

	/**
	 * Writes the whole file, replacing any earlier one; call it before start, since the plugin
	 * reads the file when it is enabled.
	 */
	void configure(String yaml) throws Exception {
		File config = new File(folder, "plugins/KillCounter/config.yml");
		config.getParentFile().mkdirs();
		Files.writeString(config.toPath(), yaml);
	}

	/** Starts with auto-update set and a release list whose newest release is that version. */
	void startWithReleases(boolean autoUpdate, String newest) throws Exception {
		configure("auto-update: " + autoUpdate + "\n");
		File release = new File(folder, "release.jar");
		// The release's content is just its version text, so a test can read back which release
		// was downloaded.
		Files.writeString(release.toPath(), newest);
		File releases = new File(folder, "releases.txt");
		// The update check takes the last non-blank line as the newest release, so 0.5 is never
		// compared; the address is a file URI into this folder.
		Files.writeString(releases.toPath(), "0.5 file:old.jar\n" + newest + " " + release.toURI() + "\n");
		System.setProperty("updater.releases", releases.toURI().toString());
		start(true);
	}

	@AfterEach
	void clearReleases() {
		System.clearProperty("updater.releases");
	}

	@Test
	void enableSavesTheDefaultsAndStopLogs() throws Exception {
		start(true);
		assertEquals(50, saved().getInt("KillAmount4"));
		assertTrue(saved().getBoolean("displayBalance"));
		server.getPluginManager().disablePlugin(plugin);
		// The warning shows that enabling runs the update check even when no release list is set.
		assertEquals(List.of("[INFO] [KillCounter] KillCounter has been enabled!",
				"[WARNING] [KillCounter] Cannot check for updates: no release list is set (system property updater.releases)",
				"[INFO] [KillCounter] KillCounter has been disabled!"), messages("console"));
	}

	@Test
	void autoUpdateDownloadsANewerRelease() throws Exception {
		// Versions compare part by part as numbers: 1.10 against the plugin's 1.0 gives 10 > 0, so
		// it is newer, and with auto-update on it is downloaded into plugins/update.
		startWithReleases(true, "1.10");
		// The plugin's file name: here its classes folder.
		assertEquals("1.10", Files.readString(new File(folder, "plugins/update/classes").toPath()));
	}

	@Test
	void autoUpdateSaysWhenUpToDate() throws Exception {
		// 1.0 equals the plugin's version, so nothing is downloaded and no update folder is made;
		// the line has no [KillCounter] tag because it went through an unnamed logger, not the
		// plugin's.
		startWithReleases(true, "1.0");
		assertTrue(messages("console").contains("[INFO] Your version of KillCounter is up to date!"));
		assertFalse(new File(folder, "plugins/update").exists());
	}

	@Test
	void withoutAutoUpdateItOnlyChecks() throws Exception {
		// 1.1 is newer, but with auto-update off the check only reports it; anyMatch is needed
		// because the line ends with the temporary folder's address.
		startWithReleases(false, "1.1");
		assertTrue(messages("console").stream().anyMatch(line -> line.contains("Version 1.1 is available")));
		assertFalse(new File(folder, "plugins/update").exists());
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
		assertTrue(messages("Alice").contains("§6Plugin made by examplecoder running version 1.0 Enjoy!"));
		assertEquals("§cYou don't have permission to run this command", messages("Bob").get(0));
		// contains rather than an index, since the update warning is also logged during enable.
		assertTrue(messages("console").contains("§cOnly players can run this command!"));
	}

	@Test
	void addKillCountsSavesAndPays() throws Exception {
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
		// 4 is less than the 10 to withdraw, so the economy refuses it and the plugin sets the
		// balance to 0, still taking the kill away.
		type("money Bob 4", "Alice /kcremovekill Bob");
		assertEquals(0, stat("Bob", "kills"));
		assertEquals(0, balance("Bob"));
		assertTrue(messages("Alice").contains("§6[KillCounter]§9The specified player's balance is less than 10. Setting player's balance to 0."));
		type("Alice /kcremovekill Bob");
		assertTrue(messages("Alice").contains("§6[KillCounter]§cTarget player has zero kills!"));
		assertEquals(0, stat("Bob", "kills"));
	}

	@Test
	void deathsCheckAndResetKeepingTheSettings() throws Exception {
		configure("Server: Arena\n");
		start(true, "join Alice kc.addDeath kc.removeDeath kc.check kc.reset", "join Bob", "Alice /kcadddeath Bob",
				"Alice /kcadddeath Bob", "Alice /kcremovedeath Bob");
		assertEquals(1, stat("Bob", "deaths"));
		type("Alice /kccheck Bob", "Alice /kcremovedeath Bob", "Alice /kcremovedeath Bob");
		assertTrue(messages("Alice").contains("§6[KillCounter]§6The player Bob has 0 kill(s) and 1 deaths(s)!"));
		assertTrue(messages("Alice").contains("§6[KillCounter]§cTarget player has zero deaths!"));
		assertEquals(0, stat("Bob", "deaths"));
		type("Alice /kcreset");
		assertFalse(saved().contains(new Player("Bob").getUniqueId().toString()));
		// Reset removes player sections but keeps the settings: the default KillAmount and the
		// configured Server both stay.
		assertEquals(10, saved().getInt("KillAmount"));
		assertEquals("Arena", saved().getString("Server"));
	}

	@Test
	void joinSeedsStatsAndTheSidebarShowsThemWithTheBalance() throws Exception {
		// The balance line prints two decimals, so 1234.5 shows as 1234.50; tick 1 reaches the
		// first run of the sidebar task.
		start(true, "join Alice", "join Bob", "money Alice 1234.5", "tick 1");
		assertEquals("Alice", saved().getString(new Player("Alice").getUniqueId() + ".name"));
		assertEquals(List.of("§cMy Server", "§bPlayer name: §7Alice", "§bKills: §70", "§bDeaths: §70", "§bK/D: §7No Deaths!",
				"§bBalance: §71234.50"), server.getPlayerExact("Alice").getScoreboard().getSidebar());
		// Set only in memory, without saving; the sidebar reads it on its next draw, which tick 60
		// reaches at tick 61, so the balance line is gone.
		plugin.getConfig().set("displayBalance", false);
		type("kill Alice Bob", "kill Bob Alice", "kill Bob Alice", "quit Alice", "join Alice", "tick 60");
		assertEquals(List.of("§cMy Server", "§bPlayer name: §7Alice", "§bKills: §71", "§bDeaths: §72", "§bK/D: §70.50"),
				server.getPlayerExact("Alice").getScoreboard().getSidebar());
	}

	@Test
	void laterJoinsStartNoSecondSidebarTask() throws Exception {
		// The one task runs at ticks 1, 61, ...; one started by Bob's join would draw his sidebar at tick 31.
		start(true, "join Alice", "tick 30", "join Bob", "tick 2");
		assertTrue(server.getPlayerExact("Bob").getScoreboard().getSidebar().isEmpty());
		type("tick 29");
		assertFalse(server.getPlayerExact("Bob").getScoreboard().getSidebar().isEmpty());
	}

	@Test
	void aKillIsCountedOnceAndPaidByTheFirstTierHeld() throws Exception {
		// Dee holds default and killamount2 and gets the default 10, One gets 20, Four 50, and
		// Nil, with no tier, 10 with a message lacking the [KillCounter] prefix.
		start(true, "join Vic", "join Dee kc.kill.default kc.kill.killamount2", "join One kc.kill.killamount1",
				"join Four kc.kill.killamount4", "join Nil", "kill Dee Vic", "kill One Vic", "kill Four Vic", "kill Nil Vic", "die Vic");
		assertEquals(List.of(10.0, 20.0, 50.0, 10.0), List.of(balance("Dee"), balance("One"), balance("Four"), balance("Nil")));
		assertEquals(List.of("§6[KillCounter]§bYou have been awarded 10$ for killing Vic!"), messages("Dee"));
		assertEquals(List.of("§bYou have been awarded 10$ for killing Vic!"), messages("Nil"));
		// One has 1 kill, not 2, and Vic's 4 deaths match the four kills while die Vic adds none,
		// so each kill is counted once.
		assertEquals(1, stat("One", "kills"));
		assertEquals(4, stat("Vic", "deaths"));
	}

	@Test
	void kickAndQuitClearTheSidebar() throws Exception {
		start(true, "join Alice", "join Bob", "tick 1");
		Player alice = server.getPlayerExact("Alice");
		Player bob = server.getPlayerExact("Bob");
		type("kick Alice", "quit Bob");
		assertTrue(alice.getScoreboard().getSidebar().isEmpty());
		assertTrue(bob.getScoreboard().getSidebar().isEmpty());
	}
}
