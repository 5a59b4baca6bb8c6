/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit;

public enum ChatColor {
	GOLD('6');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	/**
	 * Turns altColorChar followed by a colour or format code (0-9, a-f, k-o, r) into the section
	 * sign that the client reads as that colour.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] text = textToTranslate.toCharArray();
		for (int i = 0; i < text.length - 1; i++) {
			if (text[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(text[i + 1]) >= 0) {
				// Unlike Bukkit, the code letter's case stays.
				text[i] = COLOR_CHAR;
			}
		}
		return new String(text);
	}
}
