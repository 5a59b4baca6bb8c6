/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent implements Cancellable {
	private final HumanEntity whoClicked;
	private final Inventory inventory;
	private final int rawSlot;
	private final ClickType click;
	private boolean cancelled;

	/**
	 * rawSlot counts the slots of the open inventory first, then the clicker's own 36 below it;
	 * -999 is outside the window.
	 */
	public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, int rawSlot, ClickType click) {
		this.whoClicked = whoClicked;
		this.inventory = inventory;
		this.rawSlot = rawSlot;
		this.click = click;
	}

	public HumanEntity getWhoClicked() {
		return whoClicked;
	}

	public Inventory getInventory() {
		return inventory;
	}

	/** The slot number in the inventory that was clicked. */
	public int getSlot() {
		// Below slots map straight to 0-35; Bukkit gives 9-35, then hotbar 0-8.
		return rawSlot < inventory.getSize() ? rawSlot : rawSlot - inventory.getSize();
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public ClickType getClick() {
		return click;
	}

	public ItemStack getCurrentItem() {
		if (rawSlot < 0) {
			return null;
		}
		return (rawSlot < inventory.getSize() ? inventory : whoClicked.getInventory()).getItem(getSlot());
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
