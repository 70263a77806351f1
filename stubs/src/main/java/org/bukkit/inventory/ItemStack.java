// Stand-in for the Bukkit API's ItemStack: an item's material and its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private final ItemMeta meta = new ItemMeta();

	public ItemStack(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	/**
	 * Returns the item's own meta, so edits stick without setItemMeta; Bukkit returns a copy.
	 */
	public ItemMeta getItemMeta() {
		return meta;
	}
}
