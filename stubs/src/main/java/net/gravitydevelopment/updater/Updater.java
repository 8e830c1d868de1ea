/*
 * Stand-in for the update checker. The real update server cannot be reached here, so the address of the release
 * list is the system property updater.releases; without it the check fails and says so in the log. The list has
 * one release a line, "VERSION DOWNLOAD_ADDRESS", newest last. The newest is compared with the plugin's version,
 * part by part as numbers; a newer one is only reported with NO_DOWNLOAD, and with DEFAULT downloaded into
 * plugins/update/<the plugin's file name>, Bukkit's update folder. With announce, it logs what it did.
 */
package net.gravitydevelopment.updater;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class Updater {
	public enum UpdateType {
		DEFAULT, NO_DOWNLOAD
	}

	public enum UpdateResult {
		SUCCESS, NO_UPDATE, UPDATE_AVAILABLE, FAIL_CHECK, FAIL_DOWNLOAD
	}

	private final UpdateResult result;

	/** The id names the project on the real update server; here the release list setting stands for it. */
	public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {
		result = check(plugin, file, type, announce);
	}

	public UpdateResult getResult() {
		return result;
	}

	private static UpdateResult check(JavaPlugin plugin, File file, UpdateType type, boolean announce) {
		Logger logger = plugin.getLogger();
		String list = System.getProperty("updater.releases");
		if (list == null) {
			logger.warning("Cannot check for updates: no release list is set (system property updater.releases)");
			return UpdateResult.FAIL_CHECK;
		}
		String[] newest = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(list).openStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.isBlank()) {
					newest = line.trim().split("\\s+");
				}
			}
		} catch (IOException e) {
			logger.warning("Cannot check for updates: " + e);
			return UpdateResult.FAIL_CHECK;
		}
		if (newest == null || newest.length < 2) {
			logger.warning("Cannot check for updates: no release with a version and an address in " + list);
			return UpdateResult.FAIL_CHECK;
		}
		String version = plugin.getDescription().getVersion();
		if (compare(newest[0], version) <= 0) {
			if (announce) {
				logger.info("No update: the newest release is " + newest[0] + ", this is " + version);
			}
			return UpdateResult.NO_UPDATE;
		}
		if (type == UpdateType.NO_DOWNLOAD) {
			if (announce) {
				logger.info("Version " + newest[0] + " is available at " + newest[1]);
			}
			return UpdateResult.UPDATE_AVAILABLE;
		}
		File update = new File(new File(plugin.getDataFolder().getParentFile(), "update"), file.getName());
		try (InputStream in = new URL(newest[1]).openStream()) {
			update.getParentFile().mkdirs();
			Files.copy(in, update.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.warning("Cannot download version " + newest[0] + ": " + e);
			return UpdateResult.FAIL_DOWNLOAD;
		}
		if (announce) {
			logger.info("Downloaded version " + newest[0] + " into plugins/update/" + file.getName());
		}
		return UpdateResult.SUCCESS;
	}

	/** Compares two versions part by part as numbers, such as 1.10 after 1.9; a missing part counts as 0. */
	private static int compare(String a, String b) {
		String[] x = a.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
		String[] y = b.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int order = Long.compare(part(x, i), part(y, i));
			if (order != 0) {
				return order;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		return i < parts.length && !parts[i].isEmpty() ? Long.parseLong(parts[i]) : 0;
	}
}
