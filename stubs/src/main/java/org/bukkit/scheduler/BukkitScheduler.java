/* Stand-in for Bukkit's scheduler: repeating tasks run on the server's ticks (20 a second on a real server),
 * which the stand-in server runs when told to. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static final class Task {
		private final JavaPlugin plugin;
		private final Runnable runnable;
		private final long period;
		private long next;

		private Task(JavaPlugin plugin, Runnable runnable, long next, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int lastId;

	/** Runs the task first after delay ticks, then every period ticks; returns its id. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(plugin, runnable, currentTick + delay, period));
		return ++lastId;
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (Task task : new ArrayList<>(tasks)) {
				if (tasks.contains(task) && task.next <= currentTick) {
					task.next = currentTick + task.period;
					task.runnable.run();
				}
			}
		}
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}
}
