// Stand-in for the Bukkit API's Inventory: whose inventory it is.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class Inventory {
	private final HumanEntity holder;

	public Inventory(HumanEntity holder) {
		this.holder = holder;
	}

	public HumanEntity getHolder() {
		return holder;
	}
}
