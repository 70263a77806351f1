// Stand-in for the Bukkit API's Server: the players, the world, the scheduler, the plugin manager and the
// output of the stand-in Minecraft server. What it prints is also kept in log.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	public final List<String> log = new ArrayList<String>();
	private final World world = new World(this);
	private final Map<String, Player> known = new LinkedHashMap<String, Player>();
	private final List<Player> online = new ArrayList<Player>();
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public void print(String line) {
		log.add(line);
		System.out.println(line);
	}

	public World getWorld() {
		return world;
	}

	public Player getPlayer(String name) {
		for (Player p : online) {
			// Needs the whole name, ignoring case, unlike Bukkit's getPlayer, which also accepts a
			// unique prefix of an online player's name.
			if (p.getName().equalsIgnoreCase(name))
				return p;
		}
		return null;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(online);
	}

	public OfflinePlayer[] getOfflinePlayers() {
		return known.values().toArray(new OfflinePlayer[0]);
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player p = known.get(name);
		return p != null ? p : new Player(this, name);
	}

	public void broadcastMessage(String message) {
		print("[broadcast] " + message);
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void join(String name, boolean op) {
		Player p = known.computeIfAbsent(name, n -> new Player(this, n));
		p.login();
		if (op)
			p.setOp(true);
		online.add(p);
		PlayerJoinEvent event = pluginManager.callEvent(new PlayerJoinEvent(p, name + " joined the game"));
		// A null join message throws here, where Bukkit treats null as no message.
		if (online.contains(p) && !event.getJoinMessage().isEmpty())
			broadcastMessage(event.getJoinMessage());
	}

	public void quit(Player p) {
		PlayerQuitEvent event = pluginManager.callEvent(new PlayerQuitEvent(p, p.getName() + " left the game"));
		online.remove(p);
		broadcastMessage(event.getQuitMessage());
	}
}
