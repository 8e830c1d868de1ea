/* Stand-in for Bukkit's PlayerDeathEvent: a player dies; getKiller on it tells who killed it, if anyone. */
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent {
	private final Player entity;

	public PlayerDeathEvent(Player entity) {
		this.entity = entity;
	}

	public Player getEntity() {
		return entity;
	}
}
