/* Stand-in for Bukkit's Scoreboard: its objectives, and its sidebar as the stand-in server prints it. */
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class Scoreboard {
	private final List<Objective> objectives = new ArrayList<>();

	public Objective registerNewObjective(String name, String criteria) {
		Objective objective = new Objective();
		objectives.add(objective);
		return objective;
	}

	/** The sidebar's title, then its lines, highest score first; empty when nothing is in the sidebar. */
	public List<String> getSidebar() {
		List<String> lines = List.of();
		for (Objective objective : objectives) {
			if (objective.getDisplaySlot() == DisplaySlot.SIDEBAR) {
				lines = objective.getLines();
			}
		}
		return lines;
	}
}
