/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit.inventory;

import org.bukkit.Material;

/** A stack of amount 0 stays a stack of its type. */
public class ItemStack {
	private final Material type;
	private final int amount;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}
}
