/*
 * Runs a Minesweeper game inside a chest-style inventory, one game per player. Using a
 * startGameMat item saves and clears the player's items, picks bomb slots, opens a board of
 * defaultMat slots and reveals one random bomb-free slot. In the board, left clicks reveal counts
 * by flood fill and right clicks toggle marks. The game ends when every bomb slot is marked, when
 * the board closes or when the plugin stops. The four maps keyed by player carry the state between
 * events, and the board is nine columns wide, so slot = row * 9 + column.
 */
package me.dortatra.Minesweeper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	/**
	 * Saved item contents; a player having an entry here means their items are still held, which
	 * restoreInv and onDisable rely on.
	 */
	HashMap<Player, ItemStack[]> inv = new HashMap<>();
	HashMap<Player, ItemStack[]> armor = new HashMap<>();
	/**
	 * Bomb slot indexes for each player's current board.
	 */
	HashMap<Player, ArrayList<Integer>> game = new HashMap<>();
	/**
	 * Slots the player has marked with clickedMat, compared against the bomb list to detect a win.
	 */
	HashMap<Player, ArrayList<Integer>> checkBombs = new HashMap<>();

	String invName = ChatColor.GOLD + "Minesweeper by examplecoder";
	/**
	 * 54 is six rows of nine; loadConfiguration replaces it with the "size" value.
	 */
	Integer intSize = 54;
	Integer bombCount = 20;
	Material defaultMat = Material.DIRT;
	Material clickedMat = Material.GLOWSTONE;
	Material numberMat = Material.STONE;
	Material startGameMat = Material.EMERALD;
	Material showWhereBombsAre = Material.TNT;

	@Override
	public void onEnable() {
		loadConfiguration();
		Bukkit.getPluginManager().registerEvents(this, this);
		Bukkit.getLogger().log(Level.INFO, this.getName() + " enabled.");
	}

	@Override
	public void onDisable() {
		// The saved items would go with the plugin, so every game still running ends here.
		for (Player p : new ArrayList<>(inv.keySet())) {
			p.closeInventory();
			restoreInv(p);
		}
		Bukkit.getLogger().log(Level.INFO, this.getName() + " disabled.");
	}

	private void loadConfiguration() {
		// Copying defaults and saving writes any missing "size" and "bombCount" keys into the
		// config file before they are read.
		getConfig().options().copyDefaults(true);
		saveConfig();

		intSize = getConfig().getInt("size");
		bombCount = getConfig().getInt("bombCount");
	}

	private void runGame(Player p) {
		reloadConfig();
		// Backup the inventory, clear it and store all the bombs in the hashmap per player
		inv.put(p, p.getInventory().getContents());
		if(p.getInventory().getArmorContents().equals(null)) {
			armor.put(p, new ItemStack[0]);
		} else {
			armor.put(p, p.getInventory().getArmorContents());
		}
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		game.put(p, generateInv());
		checkBombs.put(p, new ArrayList<>());
		Inventory temp_inv = Bukkit.createInventory(null, intSize, invName);
		for (int i = 0; i < temp_inv.getSize(); i++) {
			temp_inv.setItem(i, new ItemStack(defaultMat, 1));
		}
		// The starting slot is redrawn until it is not a bomb, so it needs bombCount below intSize
		// to finish.
		Random r = new Random();
		int start = r.nextInt(intSize);
		while (game.get(p).contains(start)) {
			start = r.nextInt(intSize);
		}
		calculateNachbarn(start, temp_inv, p);
		p.openInventory(temp_inv);
	}

	private ArrayList<Integer> generateInv() {
		ArrayList<Integer> places = new ArrayList<>();
		Random r = new Random();
		int i = bombCount;
		// Draws until bombCount distinct slots are found, so bombCount must not exceed intSize or
		// the loop never ends.
		while (i > 0) {
			int loc = r.nextInt(intSize);
			if (!places.contains(loc)) {
				places.add(loc);
				i--;
			}
		}
		return places;
	}

	private ArrayList<Integer> getNeighbours(int clicked) {
		// Corners are tested before edges because a corner also matches an edge test; slot 8, for
		// example, returns 7, 17 and 16 rather than five neighbours. An inner slot such as 20
		// returns 19, 21, 29, 11, 10, 30, 28 and 12.
		if(clicked == 0) {
			return new ArrayList<>(Arrays.asList(clicked + 1, clicked + 9, clicked + 10));
		} else if(clicked == (intSize - 9)) {
			return new ArrayList<>(Arrays.asList(clicked + 1, clicked - 9, clicked - 8));
		} else if(clicked == 9 - 1) {
			return new ArrayList<>(Arrays.asList(clicked - 1, clicked + 9, clicked + 8));
		} else if(clicked == intSize - 1) {
			return new ArrayList<>(Arrays.asList(clicked - 1, clicked - 9, clicked - 10));
		} else if(clicked % 9 == 0) {
			return new ArrayList<>(Arrays.asList(clicked + 1, clicked + 9, clicked - 9, clicked + 10, clicked - 8));
		} else if(clicked % 9 == 8) {
			return new ArrayList<>(Arrays.asList(clicked - 1, clicked + 9, clicked - 9, clicked - 10, clicked + 8));
		} else if(clicked < intSize && clicked > intSize - 9) {
			return new ArrayList<>(Arrays.asList(clicked + 1, clicked - 1, clicked - 8, clicked - 9, clicked - 10));
		} else if(clicked < 9) {
			return new ArrayList<>(Arrays.asList(clicked + 1, clicked - 1, clicked + 8, clicked + 9, clicked + 10));
		} else {
			return new ArrayList<>(Arrays.asList(clicked - 1, clicked + 1, clicked + 9, clicked - 9, clicked - 10, clicked + 10, clicked + 8, clicked -8));
		}
	}
	
	private void calculateNachbarn(int clicked, Inventory inv, Player p) {
		// The stack size is the neighbouring bomb count. The slot becomes numberMat before any
		// recursion, so the defaultMat check below never revisits it and the flood fill ends.
		inv.setItem(clicked, new ItemStack(numberMat, calculateNumber(clicked, p)));
		int calc = calculateNumber(clicked, p);
		// Only a zero count spreads: with no bombs around slot 10, it visits 0, 1, 2, 9, 11, 18,
		// 19 and 20, each of which spreads further only if it is also zero.
		if (calc == 0) {
			for (int pos : getNeighbours(clicked)) {
				if (inv.getItem(pos).getType().equals(defaultMat)) {
					calculateNachbarn(pos, inv, p);
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Counts bombs around a slot with the same nine-column edge rules as getNeighbours; offsets
	 * that fall outside the board can never match because every bomb slot is below intSize.
	 */
	private int calculateNumber(int clicked, Player p) {
		int nachbarn = 0;

		if (clicked % 9 == 0 && clicked < 9) {
			if (game.get(p).contains(clicked + 1))
				nachbarn++;
			if (game.get(p).contains(clicked + 9))
				nachbarn++;
			if (game.get(p).contains(clicked + 10))
				nachbarn++;
		} else if (clicked % 9 == 8 && clicked < 9) {
			if (game.get(p).contains(clicked - 1))
				nachbarn++;
			if (game.get(p).contains(clicked + 9))
				nachbarn++;
			if (game.get(p).contains(clicked + 8))
				nachbarn++;
		} else if (clicked % 9 == 0 && clicked > intSize - 9) {
			if (game.get(p).contains(clicked + 1))
				nachbarn++;
			if (game.get(p).contains(clicked - 9))
				nachbarn++;
			if (game.get(p).contains(clicked - 8))
				nachbarn++;
		} else if (clicked % 9 == 8 && clicked > intSize - 9) {
			if (game.get(p).contains(clicked - 1))
				nachbarn++;
			if (game.get(p).contains(clicked - 9))
				nachbarn++;
			if (game.get(p).contains(clicked - 10))
				nachbarn++;
		} else if (clicked % 9 == 0) {
			if (game.get(p).contains(clicked + 1))
				nachbarn++;
			if (game.get(p).contains(clicked + 9))
				nachbarn++;
			if (game.get(p).contains(clicked - 9))
				nachbarn++;
			if (game.get(p).contains(clicked - 8))
				nachbarn++;
			if (game.get(p).contains(clicked + 10))
				nachbarn++;
		} else if (clicked % 9 == 8) {
			if (game.get(p).contains(clicked - 1))
				nachbarn++;
			if (game.get(p).contains(clicked + 9))
				nachbarn++;
			if (game.get(p).contains(clicked - 9))
				nachbarn++;
			if (game.get(p).contains(clicked + 8))
				nachbarn++;
			if (game.get(p).contains(clicked - 10))
				nachbarn++;
		} else {
			if (game.get(p).contains(clicked - 10))
				nachbarn++;
			if (game.get(p).contains(clicked - 9))
				nachbarn++;
			if (game.get(p).contains(clicked - 8))
				nachbarn++;
			if (game.get(p).contains(clicked - 1))
				nachbarn++;
			if (game.get(p).contains(clicked + 1))
				nachbarn++;
			if (game.get(p).contains(clicked + 8))
				nachbarn++;
			if (game.get(p).contains(clicked + 9))
				nachbarn++;
			if (game.get(p).contains(clicked + 10))
				nachbarn++;
 		}
		return nachbarn;
	}

	/**
	 * Marks on slots without bombs do not block a win: with 20 bombs and 19 of them marked, count
	 * is 1 and the game continues.
	 */
	private void checkForWin(Player p) {
		int count = 0; // Bombs that are not yet marked
		for (int i = 0; i < game.get(p).size(); i++) {
			if (!checkBombs.get(p).contains(game.get(p).get(i))) {
				count++;
			}
		}
		if (count == 0) {
			// Closing first fires onInvClose, which already restores the items; the restoreInv
			// call after it then returns early.
			p.closeInventory();
			restoreInv(p);
		}
	}

	/**
	 * Gives back the saved items and clears the saved state, except the bomb list in game. Does
	 * nothing once they are given back.
	 */
	private void restoreInv(Player p) {
		if (!inv.containsKey(p)) {
			return;
		}
		p.getInventory().setContents(inv.get(p));
		p.getInventory().setArmorContents(armor.get(p));
		inv.remove(p);
		armor.remove(p);
		checkBombs.remove(p);
		p.updateInventory();
	}

	@EventHandler
	private void onItemInteract(PlayerInteractEvent e) {
		// Cancelling keeps the start item from being used in its normal way.
		if (e.getItem() != null && e.getItem().getType().equals(startGameMat)) {
			e.setCancelled(true);
			runGame(e.getPlayer());
		}
	}

	@EventHandler
	private void onInvClose(InventoryCloseEvent e) {
		// A board closed before the game ends gives the saved items back too.
		if (e.getInventory().getName().equals(invName)) {
			restoreInv((Player) e.getPlayer());
		}
	}

	@EventHandler
	private void onInvClick(InventoryClickEvent e) {
		if (e.getInventory().getName().equals(invName)) {
			// Clicks in the window are cancelled so items cannot be taken from the board or moved
			// into it.
			checkForWin((Player) e.getWhoClicked()); // it's only possible if all bombs are already right clicked
			e.setCancelled(true);	// no use to click with shift or similar...
			// Only a click on the board plays: outside the window the slot is -999, and the
			// player's own inventory below the board numbers its slots from 0 again.
			if (e.getRawSlot() < 0 || e.getRawSlot() >= e.getInventory().getSize()) {
				return;
			}
			if (e.getClick().equals(ClickType.LEFT)) { // Check if left or right click
				Player p = (Player) e.getWhoClicked();
				Inventory inv = e.getInventory();
				// Inside the board the slot and raw slot are equal, so this is the board index.
				int clicked = e.getSlot();
				// A TNT slot only exists after a bomb was hit, so the next left click on one ends
				// the game.
				if (inv.getItem(clicked).getType().equals(showWhereBombsAre)) {
					p.closeInventory();
					restoreInv(p);
					return;
				} else if (game.get(p).contains(clicked)) {
					for (int i : game.get(p)) {
						inv.setItem(i, new ItemStack(showWhereBombsAre, 1));
					}
					
				} else {
					// Handling new Table
					calculateNachbarn(clicked, inv, p);
				}
			} else if (e.getClick().equals(ClickType.RIGHT)) {
				Inventory inv = e.getInventory();
				// A right click on a marked slot removes the mark, and on an unrevealed slot adds
				// one; revealed number slots are left unchanged.
				if (inv.getItem(e.getSlot()).getType().equals(clickedMat)) {
					// Reverse
					inv.setItem(e.getSlot(), new ItemStack(defaultMat, 1));
					ArrayList<Integer> checked = checkBombs.get(e.getWhoClicked());
					checked.remove(Integer.valueOf(e.getSlot()));
					checkBombs.put((Player) e.getWhoClicked(), checked);
				} else if (inv.getItem(e.getSlot()).getType().equals(defaultMat)) {
					// Add
					inv.setItem(e.getSlot(), new ItemStack(clickedMat, 1));
					// Save it
					ArrayList<Integer> checked = checkBombs.get(e.getWhoClicked());
					checked.add(e.getSlot());
					checkBombs.put((Player) e.getWhoClicked(), checked);
				}
			}
			// Check if now finished
			checkForWin((Player) e.getWhoClicked());
		}
	}
}
