/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit;

public enum Material {
	STONE(1), DIRT(3), TNT(46), GLOWSTONE(89), EMERALD(388);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	/** Looks a material up by its legacy numeric item id; null when none has it. */
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
