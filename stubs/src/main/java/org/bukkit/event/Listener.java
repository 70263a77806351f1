// Stand-in for the Bukkit API's Listener: a holder of event handlers.
package org.bukkit.event;

public interface Listener {
}
