/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
	private final String name;
	private final ItemStack[] items;

	public Inventory(String name, int size) {
		this.name = name;
		this.items = new ItemStack[size];
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item;
	}

	/** A copy of the slots; null stands for an empty slot. */
	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setContents(ItemStack[] contents) {
		System.arraycopy(contents, 0, items, 0, contents.length);
	}

	public void clear() {
		Arrays.fill(items, null);
	}
}
