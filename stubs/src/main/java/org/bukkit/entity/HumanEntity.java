// Stand-in for the Bukkit API's HumanEntity: a named being with an inventory and an item in hand.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class HumanEntity extends Entity {
	protected final Server server;
	private final String name;
	private final Inventory inventory = new Inventory(this);
	private ItemStack itemInHand = new ItemStack(Material.AIR);

	public HumanEntity(Server server, String name, Location location) {
		super(location);
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void openInventory(Inventory inv) {
		// Only prints the viewing, where Bukkit opens the inventory window and returns its view.
		server.print("[world] " + name + " views the inventory of " + inv.getHolder().getName());
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}
}
