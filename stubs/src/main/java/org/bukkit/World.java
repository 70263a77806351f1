// Stand-in for the Bukkit API's World: the stand-in server's one world, which prints what happens in it.
package org.bukkit;

public class World {
	private final Server server;

	public World(Server server) {
		this.server = server;
	}

	/**
	 * This is always 0 64 0.
	 */
	public Location getSpawnLocation() {
		return new Location(this, 0, 64, 0);
	}

	public void createExplosion(Location loc, float power) {
		server.print("[world] explosion at " + loc + " with power " + power);
	}

	public void strikeLightning(Location loc) {
		server.print("[world] lightning at " + loc);
	}
}
