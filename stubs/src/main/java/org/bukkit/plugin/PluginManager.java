/* Stand-in for Bukkit's PluginManager: keeps the loaded plugins, registers each @EventHandler method of a
 * listener by its event's type, fires events to them, and disables a plugin. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class PluginManager {
	private record RegisteredHandler(JavaPlugin plugin, Listener listener, Method method) {
	}

	private final BukkitScheduler scheduler;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<RegisteredHandler> handlers = new ArrayList<>();

	public PluginManager(BukkitScheduler scheduler) {
		this.scheduler = scheduler;
	}

	public void addPlugin(JavaPlugin plugin) {
		plugins.add(plugin);
	}

	/** The enabled plugin whose plugin.yml names that command, or null. */
	public JavaPlugin getPlugin(String command) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.isEnabled() && plugin.getDescription().getCommands().containsKey(command)) {
				return plugin;
			}
		}
		return null;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new RegisteredHandler(plugin, listener, method));
			}
		}
	}

	/** Calls every handler for the event's type; a handler that throws is logged, as Bukkit does. */
	public void callEvent(Object event) {
		for (RegisteredHandler handler : new ArrayList<>(handlers)) {
			if (handlers.contains(handler) && handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (ReflectiveOperationException e) {
					Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
					Bukkit.getLogger().severe("Could not pass " + event.getClass().getSimpleName() + " to "
							+ handler.plugin().getDescription().getName() + ": " + cause);
				}
			}
		}
	}

	/** Calls onDisable, then unregisters the plugin's listeners and cancels its tasks. */
	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			plugin.setEnabled(false);
			handlers.removeIf(handler -> handler.plugin() == plugin);
			scheduler.cancelTasks(plugin);
		}
	}
}
