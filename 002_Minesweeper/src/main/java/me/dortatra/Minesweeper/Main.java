/*
 * Runs a per-player minesweeper game inside a chest-style inventory whose slots form a grid nine
 * columns wide. Using the configured start item calls runGame, which places bombs in game, resets
 * flags in checkBombs, reveals a random safe slot and opens the board. Left clicks reveal slots
 * through calculateNachbarn, which spreads over empty areas using getNeighbours and
 * calculateNumber, while right clicks toggle flags. After each reveal or flag change, checkForWin
 * compares flags with bombs and, once every bomb is flagged, may run a console command. Boards are
 * recognised only by their title, so the click and close handlers filter on invName.
 */
package me.dortatra.Minesweeper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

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
	 * Bomb slots for each player's board; a new game replaces the entry, and closing the board
	 * leaves it in place.
	 */
	HashMap<Player, ArrayList<Integer>> game = new HashMap<Player, ArrayList<Integer>>();
	/**
	 * Slots the player has flagged; emptied at game start and removed when the board closes or the
	 * game is won.
	 */
	HashMap<Player, ArrayList<Integer>> checkBombs = new HashMap<Player, ArrayList<Integer>>();
	
	/**
	 * Board title, which the event handlers also use to tell a game inventory from any other.
	 */
	String invName;
	Integer intSize;
	Integer bombCount;
	
	Material defaultMat;
	/**
	 * Flag item, read from the bombFlag key; right clicks swap it with defaultMat.
	 */
	Material clickedMat;
	/**
	 * Revealed-slot item, read from the clickedItem key; its stack amount shows how many bombs
	 * touch that slot.
	 */
	Material numberMat;
	Material startGameMat;
	/**
	 * Marks every bomb after a lost game; clicking one closes the board.
	 */
	Material showWhereBombsAre;
	
	public void onEnable() {
		loadConfiguration();
		Bukkit.getPluginManager().registerEvents(this, this);
	}
	
	/**
	 * copyDefaults together with saveDefaultConfig writes the bundled config.yml when none exists,
	 * so the reads below find values. Title colour codes use '%' rather than '&', and items are
	 * looked up by numeric id.
	 */
	private void loadConfiguration() {
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		invName = ChatColor.translateAlternateColorCodes('%', getConfig().getString("title"));
		defaultMat = Material.getMaterial(getConfig().getInt("defaultItem"));
		clickedMat = Material.getMaterial(getConfig().getInt("bombFlag"));
		numberMat = Material.getMaterial(getConfig().getInt("clickedItem"));
		startGameMat = Material.getMaterial(getConfig().getInt("startGameItem"));
		showWhereBombsAre = Material.getMaterial(getConfig().getInt("showBombItem"));
		intSize = getConfig().getInt("size");
		bombCount = getConfig().getInt("bombCount");
	}
	
	private void runGame(Player p) {
		loadConfiguration();
		game.put(p, generateInv());
		checkBombs.put(p, new ArrayList<Integer>());
		// A chest inventory needs a size that is a multiple of nine, and the neighbour math below
		// also assumes rows of nine.
		Inventory temp_inv = Bukkit.createInventory(null, intSize, invName);
		for(int i = 0; i < temp_inv.getSize(); i++) {
			temp_inv.setItem(i, new ItemStack(defaultMat, 1));
		}
		// The first revealed slot is drawn again until it is not a bomb, so a game never opens on
		// a bomb; this needs at least one slot without a bomb.
		Random r = new Random();
		int start = r.nextInt(intSize);
		while(game.get(p).contains(start)) {
			start = r.nextInt(intSize);
		}
		calculateNachbarn(start, temp_inv, p);
		p.openInventory(temp_inv);
	}
	
	/**
	 * Draws bombCount distinct slots in 0..intSize-1 by retrying on duplicates; bombCount must not
	 * exceed intSize, or the inner loop never finds a free slot.
	 */
	private ArrayList<Integer> generateInv() {
		ArrayList<Integer> places = new ArrayList<Integer>();
		Random r = new Random();
		for(int i = bombCount; i > 0;) {
			int loc = r.nextInt(intSize);
			while(places.contains(loc)) {
				loc = r.nextInt(intSize);
			}
			places.add(loc);
			i--;
		}
		return places;
	}
	
	/**
	 * Returns the slots touching clicked, choosing a case so that no offset leaves the board or
	 * wraps into another row. The corner tests must come first, because corners also pass the
	 * column and row tests. Example with size 54: slot 45 is bottom-left and gives 46, 36 and 37.
	 */
	private ArrayList<Integer> getNeighbours(int clicked) {
		if(clicked == 0) {
			return new ArrayList<Integer>(Arrays.asList(clicked + 1, clicked + 9, clicked + 10));
		} else if(clicked == intSize - 9) {
			return new ArrayList<Integer>(Arrays.asList(clicked + 1, clicked - 9, clicked - 8));
		} else if(clicked == 8) {
			return new ArrayList<Integer>(Arrays.asList(clicked - 1, clicked + 9, clicked + 8));
		} else if(clicked == intSize - 1) {
			return new ArrayList<Integer>(Arrays.asList(clicked - 1, clicked - 9, clicked - 10));
		} else if(clicked % 9 == 0) {
			return new ArrayList<Integer>(Arrays.asList(clicked + 1, clicked + 9, clicked - 9, clicked + 10, clicked - 8));
		} else if(clicked % 9 == 8) {
			return new ArrayList<Integer>(Arrays.asList(clicked - 1, clicked + 9, clicked - 9, clicked - 10, clicked + 8));
		} else if(clicked < intSize && clicked > intSize - 9) {
			return new ArrayList<Integer>(Arrays.asList(clicked + 1, clicked - 1, clicked - 8, clicked - 9, clicked - 10));
		} else if(clicked < 9){
			return new ArrayList<Integer>(Arrays.asList(clicked + 1, clicked - 1, clicked + 8, clicked + 9, clicked + 10));
		} else {
			return new ArrayList<Integer>(Arrays.asList(clicked - 1, clicked + 1, clicked + 9, clicked - 9, clicked - 10, clicked + 10, clicked + 8, clicked - 8));
		}
	}
	
	/**
	 * Reveals clicked as numberMat with its bomb count as the amount, then, if the count is zero,
	 * recurses into neighbours still showing defaultMat. Each visited slot stops being defaultMat
	 * before its neighbours are checked, so while numberMat differs from defaultMat no slot is
	 * revisited, and flagged slots are never opened by the spread.
	 */
	private void calculateNachbarn(int clicked, Inventory inv, Player p) {
		inv.setItem(clicked, new ItemStack(numberMat, calculateNumber(clicked, p)));
		int calc = calculateNumber(clicked, p);
		if(calc == 0) {
			for(int pos : getNeighbours(clicked)) {
				if(inv.getItem(pos).getType().equals(defaultMat)) {
					calculateNachbarn(pos, inv, p);
				}
			}
		} else {
			return;
		}
	}
	
	/**
	 * Counts bombs in the surrounding slots. Only the left and right columns need their own cases,
	 * since there clicked-1 or clicked+1 would land on another row; the top and bottom rows need
	 * none, because offsets outside 0..intSize-1 never match a bomb slot. Example: slot 9 checks
	 * 10, 18, 0, 1 and 19.
	 */
	private int calculateNumber(int clicked, Player p) {
		int nachbarn = 0;
		if(clicked % 9 == 0 && clicked < 9) {
			if(game.get(p).contains(clicked + 1))
				nachbarn++;
			if(game.get(p).contains(clicked + 9))
				nachbarn++;
			if(game.get(p).contains(clicked + 10))
				nachbarn++;
		} else if(clicked % 9 == 8 && clicked < 9) {
			if(game.get(p).contains(clicked - 1))
				nachbarn++;
			if(game.get(p).contains(clicked + 9))
				nachbarn++;
			if(game.get(p).contains(clicked + 8))
				nachbarn++;
		} else if(clicked % 9 == 0 && clicked > intSize - 9) {
			if(game.get(p).contains(clicked + 1))
				nachbarn++;
			if(game.get(p).contains(clicked - 9))
				nachbarn++;
			if(game.get(p).contains(clicked - 8))
				nachbarn++;
		} else if(clicked % 9 == 8 && clicked > intSize - 9) {
			if(game.get(p).contains(clicked - 1))
				nachbarn++;
			if(game.get(p).contains(clicked - 9))
				nachbarn++;
			if(game.get(p).contains(clicked - 10))
				nachbarn++;
		} else if(clicked % 9 == 0) {
			if(game.get(p).contains(clicked + 1))
				nachbarn++;
			if(game.get(p).contains(clicked + 9))
				nachbarn++;
			if(game.get(p).contains(clicked - 9))
				nachbarn++;
			if(game.get(p).contains(clicked - 8))
				nachbarn++;
			if(game.get(p).contains(clicked + 10))
				nachbarn++;
		} else if(clicked % 9 == 8){
			if(game.get(p).contains(clicked - 1))
				nachbarn++;
			if(game.get(p).contains(clicked + 9))
				nachbarn++;
			if(game.get(p).contains(clicked - 9))
				nachbarn++;
			if(game.get(p).contains(clicked + 8))
				nachbarn++;
			if(game.get(p).contains(clicked - 10))
				nachbarn++;
		} else {
			if(game.get(p).contains(clicked - 10))
				nachbarn++;
			if(game.get(p).contains(clicked - 9))
				nachbarn++;
			if(game.get(p).contains(clicked - 8))
				nachbarn++;
			if(game.get(p).contains(clicked - 1))
				nachbarn++;
			if(game.get(p).contains(clicked + 1))
				nachbarn++;
			if(game.get(p).contains(clicked + 8))
				nachbarn++;
			if(game.get(p).contains(clicked + 9))
				nachbarn++;
			if(game.get(p).contains(clicked + 10))
				nachbarn++;
		}
		return nachbarn;
	}
	
	@SuppressWarnings("deprecation")
	private void checkForWin(Player p) {
		// Counts bombs not yet flagged; extra flags on safe slots do not block a win.
		int count = 0;
		for(int i = 0; i < game.get(p).size(); i++) {
			if(!checkBombs.get(p).contains(game.get(p).get(i))) {
				count++;
			}
		}
		if(count == 0) {
			p.closeInventory();
			String comm = getConfig().getString("commandOnWin");
			// Setting commandOnWin to the literal "false" turns it off. Otherwise each "@p" is
			// replaced by the winner's name, and the result runs as the console.
			if(!comm.equals("false")) {
				if(comm.contains("@p")) {
					// split drops a trailing empty piece, so a command ending in "@p" yields one
					// part and gets the name appended; for example, "say winner @p" becomes "say
					// winner " followed by the name. Other placements go through replace.
					String[] parts = comm.split("@p");
					if(parts.length == 1) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parts[0] + p.getName());
					} else {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), comm.replace("@p", p.getName()));
					}
				} else {
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), getConfig().getString("commandOnWin"));
				}
			}
			// Only the flags are dropped after a win; the bomb list in game stays until the next
			// game.
			checkBombs.remove(p);
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	private void onItemInteract(PlayerInteractEvent e) {
		if(e.getItem() != null && e.getItem().getType().equals(startGameMat)) {
			// Cancelling stops the start item's normal use.
			e.setCancelled(true);
			runGame(e.getPlayer());
		}
	}
	
	@EventHandler
	private void onInvClose(InventoryCloseEvent e) {
		// The close event's player is a HumanEntity, hence the type check before the cast;
		// updateInventory resends the player's items to the client.
		if(e.getPlayer() instanceof Player && e.getInventory().getName().equals(invName)) {
			checkBombs.remove(e.getPlayer());
			((Player) e.getPlayer()).updateInventory();
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	private void onInvClick(InventoryClickEvent e) {
		if(e.getCurrentItem() != null && e.getInventory().getName().equals(invName)) {
			// Cancelling keeps board items from being taken.
			e.setCancelled(true);
			// Only a click on the board plays; the player's own items below it number their slots
			// from 0 again.
			if(e.getRawSlot() >= e.getInventory().getSize()) {
				return;
			}
			if(e.getClick().equals(ClickType.LEFT)) {
				Player p = (Player) e.getWhoClicked();
				Inventory inv = e.getInventory();
				// For the top inventory getSlot equals the raw slot, so it indexes the board
				// directly.
				int clicked = e.getSlot();
				if(inv.getItem(clicked).getType().equals(showWhereBombsAre)) {
					p.closeInventory();
					checkBombs.remove(p);
				} else {
					// Hitting a bomb marks every bomb and returns without closing; a later click
					// on a marked slot closes the board.
					if(game.get(p).contains(clicked)) {
						for(int i : game.get(p)) {
							inv.setItem(i, new ItemStack(showWhereBombsAre, 1));
						}
						return;
					}
					// A left click on a flagged or already revealed slot also reaches the reveal,
					// which replaces a flag with a number while its entry stays in checkBombs.
					calculateNachbarn(clicked, inv, p);
					checkForWin((Player) e.getWhoClicked());
				}
			} else if(e.getClick().equals(ClickType.RIGHT)) {
				Inventory inv = e.getInventory();
				// Right click toggles the slot: a flag returns to defaultMat and leaves
				// checkBombs, and an unopened slot becomes a flag. Revealed and bomb-marked slots
				// are ignored.
				if(inv.getItem(e.getSlot()).getType().equals(clickedMat)) {
					inv.setItem(e.getSlot(), new ItemStack(defaultMat, 1));
					
					ArrayList<Integer> checked = checkBombs.get(e.getWhoClicked());
					try {
						// remove the flagged slot by value, not by index
						checked.remove(Integer.valueOf(e.getSlot()));
					} catch(IndexOutOfBoundsException ex) {}
					checkBombs.put((Player) e.getWhoClicked(), checked);
					checkForWin((Player) e.getWhoClicked());
				} else if(inv.getItem(e.getSlot()).getType().equals(defaultMat)) {
					inv.setItem(e.getSlot(), new ItemStack(clickedMat, 1));
					ArrayList<Integer> checked = checkBombs.get(e.getWhoClicked());
					checked.add(e.getSlot());
					checkBombs.put((Player) e.getWhoClicked(), checked);
					checkForWin((Player) e.getWhoClicked());
				}
			}
		}
	}
	
}
