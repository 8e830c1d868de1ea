/*
 * Stand-in for Bukkit's JavaPlugin. The plugins read their config in field initialisers, so the description,
 * the plugin's file, its data folder (plugins/<name>/ under the server's folder), its config and its logger are
 * all known from the constructor on.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
	private record Loading(Server server, File file, PluginDescriptionFile description, URLClassLoader loader) {
	}

	private static Loading loading;

	private final Server server = loading.server();
	private final File file = loading.file();
	private final PluginDescriptionFile description = loading.description();
	private final URLClassLoader loader = loading.loader();
	private final File dataFolder = new File(server.getFolder(), "plugins/" + description.getName());
	private final Logger logger = new Logger(description.getName(), null) {
	};
	private FileConfiguration config;
	private boolean enabled;

	public JavaPlugin() {
		logger.setParent(server.getLogger());
	}

	/**
	 * Creates the main class that the plugin.yml in the jar or classes folder names. The plugin's own classes come
	 * from its own file first, so each load has fresh classes, as each plugin has its own class loader on a server.
	 */
	public static JavaPlugin load(Server server, File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, JavaPlugin.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded == null && findResource(name.replace('.', '/') + ".class") != null) {
						loaded = findClass(name);
					}
					return loaded != null ? loaded : super.loadClass(name, resolve);
				}
			}
		};
		URL pluginYml = loader.findResource("plugin.yml");
		if (pluginYml == null) {
			throw new FileNotFoundException("No plugin.yml in " + file);
		}
		try (InputStream in = pluginYml.openStream()) {
			loading = new Loading(server, file, new PluginDescriptionFile(in), loader);
		}
		try {
			return (JavaPlugin) loader.loadClass(loading.description().getMain()).getDeclaredConstructor().newInstance();
		} finally {
			loading = null;
		}
	}

	/** The config.yml in the data folder, over the defaults in the plugin's own config.yml. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = new FileConfiguration(new File(dataFolder, "config.yml"), loader.findResource("config.yml"));
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save();
		} catch (IOException e) {
			logger.severe("Could not save the config: " + e);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Calls onEnable or onDisable when the state changes. */
	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return logger;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	protected final File getFile() {
		return file;
	}
}
