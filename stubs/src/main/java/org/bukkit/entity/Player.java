/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit.entity;

public class Player extends HumanEntity {
	public Player(String name) {
		super(name);
	}

	/** The client is sent its inventory again; here the inventory is already what it shows. */
	public void updateInventory() {
	}
}
