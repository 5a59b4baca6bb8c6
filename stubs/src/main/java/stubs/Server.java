/*
 * Stand-in for the Minecraft server, which no registry serves: it loads one plugin jar, lets one
 * player play it by lines typed on standard input, and prints what the player sees after each.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	static final String USAGE = "Lines: use | hold N (hotbar slot 0-8) | left N | right N (slot of the open inventory, then of the player's 36 below it; left outside or right outside: outside the window) | close | quit";

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		PluginManager manager = Bukkit.getPluginManager();
		JavaPlugin plugin = manager.loadPlugin(new File(args[0]));
		manager.enablePlugin(plugin);

		Player player = new Player("Steve");
		PlayerInventory inventory = player.getInventory();
		inventory.setItem(0, new ItemStack(Material.EMERALD, 1));
		inventory.setItem(1, new ItemStack(Material.DIRT, 32));
		inventory.setItem(2, new ItemStack(Material.TNT, 4));
		inventory.setArmorContents(new ItemStack[] { null, null, null, new ItemStack(Material.GLOWSTONE, 1) });
		System.out.println(player.getName() + " joined. " + USAGE);
		print(player);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] word = line.trim().split("\\s+");
			int n = word.length == 2 && word[1].matches("\\d{1,3}") ? Integer.parseInt(word[1]) : -1;
			n = word.length == 2 && word[1].equals("outside") ? -999 : n;
			Inventory open = player.getOpenInventory();
			Object event = null;
			if (line.trim().equals("use")) {
				event = new PlayerInteractEvent(player, inventory.getItemInHand());
			} else if (word[0].equals("hold") && n >= 0 && n < 9) {
				inventory.setHeldItemSlot(n);
			} else if (word[0].matches("left|right") && open != null && (n == -999 || n >= 0 && n < open.getSize() + inventory.getSize())) {
				event = new InventoryClickEvent(player, open, n, ClickType.valueOf(word[0].toUpperCase()));
			} else if (line.trim().equals("close")) {
				player.closeInventory();
			} else {
				System.out.println(USAGE);
			}
			if (event != null) {
				manager.callEvent(event);
				System.out.println(((Cancellable) event).isCancelled() ? "The event was cancelled." : "The event went through.");
			}
			print(player);
		}
		manager.disablePlugin(plugin);
		print(player);
	}

	/** Prints the open inventory, the player's inventory and armour, nine slots to a row. */
	static void print(Player player) {
		Inventory open = player.getOpenInventory();
		if (open == null) {
			System.out.println("No inventory open.");
		} else {
			System.out.println("Open inventory \"" + open.getName() + "\":");
			print(open.getContents());
		}
		System.out.println("Inventory of " + player.getName() + ", hand at slot " + player.getInventory().getHeldItemSlot() + ":");
		print(player.getInventory().getContents());
		System.out.println("Armour:");
		print(player.getInventory().getArmorContents());
	}

	static void print(ItemStack[] items) {
		for (int i = 0; i < items.length; i++) {
			System.out.print(i % 9 == 0 ? String.format("%2d|", i) : "");
			System.out.printf(" %-11s", items[i] == null ? "-" : items[i].getType() + "x" + items[i].getAmount());
			System.out.print(i % 9 == 8 || i == items.length - 1 ? "\n" : "");
		}
	}
}
