/* Stand-in for Bukkit's static entry point: every call is passed on to the stand-in server that runs now. */
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	/**
	 * Replaces any earlier server, unlike Bukkit, which throws when a server is already set.
	 */
	static void setServer(Server running) {
		server = running;
	}

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static List<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static ScoreboardManager getScoreboardManager() {
		return server.getScoreboardManager();
	}

	public static Logger getLogger() {
		return server.getLogger();
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
