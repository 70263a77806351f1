/*
 * Pairs an int value with a Bukkit ItemStack in one holder object.
 */
package lantaria.main;

import org.bukkit.inventory.ItemStack;

public class ItemWrapper {
	
	int val;
	ItemStack item;

	public ItemWrapper(int val, ItemStack item) {
		
		this.val = val;
		this.item = item;
		
	}

}
