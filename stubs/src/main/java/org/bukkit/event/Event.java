// Stand-in for the Bukkit API's Event: every stand-in event can be cancelled.
package org.bukkit.event;

public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Bukkit lets only Cancellable events be cancelled.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
