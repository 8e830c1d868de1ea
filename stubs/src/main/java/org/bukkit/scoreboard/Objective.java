/* Stand-in for Bukkit's Objective: a titled list of scores, shown in a display slot. */
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Objective {
	private final Map<String, Score> scores = new LinkedHashMap<>();
	private DisplaySlot displaySlot;
	private String displayName;

	public DisplaySlot getDisplaySlot() {
		return displaySlot;
	}

	public void setDisplaySlot(DisplaySlot displaySlot) {
		this.displaySlot = displaySlot;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Score getScore(String entry) {
		return scores.computeIfAbsent(entry, Score::new);
	}

	/** The title, then the entries, highest score first. */
	List<String> getLines() {
		List<String> lines = new ArrayList<>(List.of(displayName));
		scores.values().stream().sorted(Comparator.comparingInt(Score::getScore).reversed())
				.forEach(score -> lines.add(score.getEntry()));
		return lines;
	}
}
