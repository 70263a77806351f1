// Stand-in for the Bukkit API's PluginManager: registers listeners' @EventHandler methods and fires events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<Map.Entry<Listener, Method>>();

	public PluginManager(Server server) {
		this.server = server;
	}

	/**
	 * Unlike Bukkit, this ignores the plugin argument and finds only public methods.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
				handlers.add(Map.entry(listener, method));
		}
	}

	// a handler's exception is printed, and the other handlers still run
	public <T extends Event> T callEvent(T event) {
		// Handlers run in registration order, without Bukkit's EventPriority ordering.
		for (Map.Entry<Listener, Method> handler : handlers) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					server.print("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
				}
			}
		}
		return event;
	}
}
