// Stand-in for the Bukkit API's Player: a player of the stand-in server, whose messages are printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
	private final UUID uuid;
	private final List<PermissionAttachment> attachments = new ArrayList<PermissionAttachment>();
	private String displayName;
	private boolean op;
	private boolean allowFlight;
	private double health = 20;
	private GameMode gameMode = GameMode.SURVIVAL;

	public Player(Server server, String name) {
		super(server, name, server.getWorld().getSpawnLocation());
		uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		displayName = name;
	}

	// stand-in: a new session starts without attachments, flight or a display name
	public void login() {
		attachments.clear();
		allowFlight = false;
		displayName = getName();
	}

	// stand-in: the player walks to a place; a handler may cancel the move or put him elsewhere
	public void move(Location to) {
		Location before = location;
		PlayerMoveEvent event = server.getPluginManager().callEvent(new PlayerMoveEvent(this));
		if (!event.isCancelled() && location == before)
			location = to.clone();
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public void sendMessage(String message) {
		server.print("[to " + getName() + "] " + message);
	}

	public void kickPlayer(String reason) {
		server.print("[kick " + getName() + "] " + reason);
		server.quit(this);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public PermissionAttachment addAttachment(JavaPlugin plugin) {
		PermissionAttachment attachment = new PermissionAttachment();
		attachments.add(attachment);
		return attachment;
	}

	public boolean hasPermission(String node) {
		for (PermissionAttachment attachment : attachments) {
			Boolean value = attachment.getPermissions().get(node);
			if (value != null)
				return value;
		}
		// A node that no attachment names falls back to operator status, where Bukkit uses the
		// default declared for that permission.
		return op;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		// Has no range check, where Bukkit throws for health below zero or above the maximum.
		this.health = health;
	}

	public double getMaxHealth() {
		// Fixed at 20, where Bukkit follows the player's max-health attribute.
		return 20;
	}

	// at no health the player dies and respawns at once, where the respawn event says
	public void damage(double amount) {
		health -= amount;
		if (health <= 0) {
			server.print("[world] " + getName() + " died");
			PlayerRespawnEvent event = server.getPluginManager()
					.callEvent(new PlayerRespawnEvent(this, getWorld().getSpawnLocation()));
			location = event.getRespawnLocation().clone();
			health = getMaxHealth();
		}
	}
}
