/* Stand-in for Vault's Economy: an in-memory bank with one account per player name, which the stand-in
 * server registers in place of an economy plugin. A withdrawal larger than the balance fails. */
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Economy {
	private final Map<String, Double> balances = new HashMap<>();

	public double getBalance(String name) {
		return balances.getOrDefault(name, 0.0);
	}

	public double getBalance(Player player) {
		return getBalance(player.getName());
	}

	public void setBalance(String name, double balance) {
		balances.put(name, balance);
	}

	public EconomyResponse depositPlayer(String name, double amount) {
		balances.put(name, getBalance(name) + amount);
		return new EconomyResponse(true);
	}

	public EconomyResponse depositPlayer(Player player, double amount) {
		return depositPlayer(player.getName(), amount);
	}

	public EconomyResponse withdrawPlayer(String name, double amount) {
		if (amount > getBalance(name)) {
			return new EconomyResponse(false);
		}
		balances.put(name, getBalance(name) - amount);
		return new EconomyResponse(true);
	}

	public EconomyResponse withdrawPlayer(Player player, double amount) {
		return withdrawPlayer(player.getName(), amount);
	}
}
