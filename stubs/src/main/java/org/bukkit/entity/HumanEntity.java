/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity {
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private Inventory openInventory;

	public HumanEntity(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** The inventory this entity looks at, or null when none is open. */
	public Inventory getOpenInventory() {
		// Bukkit returns the player's own view here, never null.
		return openInventory;
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
	}

	/** Fires an InventoryCloseEvent for the open inventory, as the server does, then closes it. */
	public void closeInventory() {
		if (openInventory != null) {
			Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory));
			openInventory = null;
		}
	}
}
