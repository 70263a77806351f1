// Stand-in for the Bukkit API's PlayerMoveEvent: fired before the player's location changes.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * This has no from or to, unlike Bukkit.
 */
public class PlayerMoveEvent extends PlayerEvent {
	public PlayerMoveEvent(Player player) {
		super(player);
	}
}
