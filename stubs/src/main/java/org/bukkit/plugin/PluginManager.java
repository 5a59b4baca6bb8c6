/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads, enables and disables plugins, and passes each event to the handlers they registered. */
public class PluginManager {
	private record Handler(JavaPlugin plugin, Listener listener, Method method) {
	}

	private final List<Handler> handlers = new ArrayList<>();

	/** Creates the main class that plugin.yml names, from a plugin jar or classes folder. */
	public JavaPlugin loadPlugin(File file) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		return (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
	}

	public void enablePlugin(JavaPlugin plugin) {
		try {
			plugin.onEnable();
		} catch (Throwable t) {
			Bukkit.getLogger().log(Level.SEVERE, "Error enabling " + plugin.getName(), t);
		}
	}

	public void disablePlugin(JavaPlugin plugin) {
		try {
			// Runs again on a second call; Bukkit skips a plugin not enabled.
			plugin.onDisable();
		} catch (Throwable t) {
			Bukkit.getLogger().log(Level.SEVERE, "Error disabling " + plugin.getName(), t);
		}
		handlers.removeIf(handler -> handler.plugin == plugin);
	}

	/** Registers each @EventHandler method of listener, the private ones too, by its event parameter. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				method.setAccessible(true);
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	/** A handler's exception is logged and the other handlers still run. */
	public void callEvent(Object event) {
		// Runs handlers in registration order; Bukkit orders them by EventPriority.
		for (Handler handler : handlers) {
			if (handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
							+ handler.plugin.getName(), e instanceof InvocationTargetException ? e.getCause() : e);
				}
			}
		}
	}
}
