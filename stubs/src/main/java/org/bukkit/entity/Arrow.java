// Stand-in for the Bukkit API's Arrow: where it landed and who shot it.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Entity {
	private final Entity shooter;

	public Arrow(Location location, Entity shooter) {
		super(location);
		this.shooter = shooter;
	}

	public Entity getShooter() {
		return shooter;
	}
}
