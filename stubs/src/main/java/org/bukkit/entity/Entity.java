// Stand-in for the Bukkit API's Entity: something with a place in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	// replaced, never changed, by a teleport, so that a move can tell whether a handler moved the entity
	protected Location location;

	public Entity(Location location) {
		this.location = location.clone();
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location loc) {
		location = loc.clone();
		return true;
	}
}
