/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit.inventory;

/** The 36 slots of a player, the first nine of which are the hotbar, and four armour slots. */
public class PlayerInventory extends Inventory {
	private ItemStack[] armor = new ItemStack[4];
	private int heldItemSlot;

	public PlayerInventory() {
		super("Player", 36);
	}

	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	/** null clears the armour. */
	public void setArmorContents(ItemStack[] items) {
		armor = items == null ? new ItemStack[4] : items.clone();
	}

	public int getHeldItemSlot() {
		return heldItemSlot;
	}

	public void setHeldItemSlot(int slot) {
		heldItemSlot = slot;
	}

	public ItemStack getItemInHand() {
		return getItem(heldItemSlot);
	}
}
