/* Stand-in for Bukkit's Player: an online player with the permissions given when it joined, an offline-mode
 * UUID made from its name, its scoreboard and the player who killed it last. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends CommandSender {
	private final Set<String> permissions = new HashSet<>();
	private Scoreboard scoreboard = new Scoreboard();
	private Player killer;

	public Player(String name, String... permissions) {
		super(name);
		for (String permission : permissions) {
			this.permissions.add(permission.toLowerCase());
		}
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
	}

	/** Permissions are compared ignoring case, as Bukkit does. */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission.toLowerCase());
	}

	public Scoreboard getScoreboard() {
		return scoreboard;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}
}
