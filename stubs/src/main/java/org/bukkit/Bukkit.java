/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	private static final Logger logger = Logger.getLogger("Minecraft");
	private static final PluginManager pluginManager = new PluginManager();
	private static final CommandSender console = () -> "CONSOLE";

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static Inventory createInventory(Object holder, int size, String title) {
		return new Inventory(title, size);
	}

	/**
	 * This stub only logs the command line and returns true; Bukkit runs the command.
	 */
	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		logger.info(sender.getName() + " issued server command: /" + commandLine);
		return true;
	}

	public static CommandSender getConsoleSender() {
		return console;
	}
}
