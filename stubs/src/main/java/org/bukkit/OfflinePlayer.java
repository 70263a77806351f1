// Stand-in for the Bukkit API's OfflinePlayer: a player known to the server, online or not.
package org.bukkit;

public interface OfflinePlayer {
	String getName();

	boolean isOp();
}
