/* Stand-in for Bukkit's ChatColor: the colours the plugins use, each written as its section-sign code. */
package org.bukkit;

public enum ChatColor {
	GOLD('6'), GRAY('7'), BLUE('9'), AQUA('b'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
