// Stand-in for the Bukkit API: only what the Friends plug-in calls.
package org.bukkit.event;

/** Handlers are called in this order. */
public enum EventPriority {
	NORMAL, MONITOR
}
