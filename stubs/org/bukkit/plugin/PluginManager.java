// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	final private ArrayList<Object[]> handlers = new ArrayList<Object[]>(); // listener, method

	/** Binds each @EventHandler method of the listener, kept in priority order. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class))
				handlers.add(new Object[] {listener, method});
		handlers.sort(Comparator.comparing(h -> ((Method)h[1]).getAnnotation(EventHandler.class).priority()));
	}

	/** Calls every handler that takes this event's type. */
	public void callEvent(Object event) throws Exception {
		for (Object[] handler : handlers) {
			Method method = (Method)handler[1];
			if (method.getParameterTypes()[0].isInstance(event))
				method.invoke(handler[0], event);
		}
	}
}
