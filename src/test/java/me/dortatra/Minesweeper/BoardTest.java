/*
 * Each test gets a Main freshly loaded from target/classes and enabled, a player with an emerald
 * in held slot 0, 32 dirt in slot 1 and a helmet, and the Bukkit log of that test alone. start
 * pins the mines on the 9-wide board, so the tests can trace reveals, counts, flags and the flood
 * fill slot by slot; afterwards the plugin is disabled and any SEVERE record, which the stub
 * plugin manager writes when a handler throws, fails the test.
 */
package me.dortatra.Minesweeper;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the plugin module's Main as the stand-in server loads it, with one player; the board rules
 * below hold for both versions, each module's MainTest adds its own jobs.
 */
abstract class BoardTest {
	static final List<LogRecord> log = new ArrayList<>();
	final PluginManager manager = Bukkit.getPluginManager();
	final Player p = new Player("Steve");
	final ItemStack helmet = new ItemStack(Material.GLOWSTONE, 1);
	File configFile;
	Main m;

	@BeforeAll
	static void captureLog() {
		Bukkit.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	@BeforeEach
	void enable() throws Exception {
		log.clear();
		// A new class loader and Main each time, so the previous test's game leaves nothing
		// behind.
		m = (Main) manager.loadPlugin(new File("target/classes"));
		configFile = new File("plugins/" + m.getName() + "/config.yml");
		// Without the file, onEnable starts as on a first run.
		configFile.delete();
		manager.enablePlugin(m);
		p.getInventory().setItem(0, new ItemStack(Material.EMERALD, 1));
		p.getInventory().setItem(1, new ItemStack(Material.DIRT, 32));
		p.getInventory().setArmorContents(new ItemStack[] { null, null, null, helmet });
	}

	@AfterEach
	void disable() {
		// disablePlugin also drops this Main's handlers, so the next test's Main is the only one
		// called.
		manager.disablePlugin(m);
		assertTrue(log.stream().noneMatch(r -> r.getLevel() == Level.SEVERE), "no exception is logged");
	}

	PlayerInteractEvent use() {
		PlayerInteractEvent e = new PlayerInteractEvent(p, p.getInventory().getItemInHand());
		manager.callEvent(e);
		return e;
	}

	InventoryClickEvent click(int slot, ClickType click) {
		InventoryClickEvent e = new InventoryClickEvent(p, p.getOpenInventory(), slot, click);
		manager.callEvent(e);
		return e;
	}

	/** Starts a game, then puts the mines at the given slots and covers the board again. */
	Inventory start(Integer... mines) {
		use();
		// A resizable copy of the given slots replaces the drawn mines, and the board is covered
		// again so every test starts fully covered.
		m.game.put(p, new ArrayList<>(Arrays.asList(mines)));
		Inventory board = p.getOpenInventory();
		for (int i = 0; i < board.getSize(); i++) {
			board.setItem(i, new ItemStack(Material.DIRT, 1));
		}
		return board;
	}

	@Test
	void leftClickRevealsOrShowsMines() {
		Inventory board = start(10, 20);
		// Slot 0 touches 1, 9 and 10, so with mine 10 its count is 1, shown as the stack amount.
		assertTrue(click(0, ClickType.LEFT).isCancelled());
		assertEquals(Material.STONE, board.getItem(0).getType());
		assertEquals(1, board.getItem(0).getAmount());
		assertEquals(Material.DIRT, board.getItem(1).getType(), "a count above 0 opens no neighbour");
		click(20, ClickType.LEFT);
		assertEquals(Material.TNT, board.getItem(10).getType());
		assertEquals(Material.TNT, board.getItem(20).getType());
		assertEquals(Material.DIRT, board.getItem(1).getType());
	}

	@Test
	void rightClickTogglesFlag() {
		Inventory board = start(10, 20);
		click(0, ClickType.LEFT);
		assertTrue(click(5, ClickType.RIGHT).isCancelled());
		assertEquals(Material.GLOWSTONE, board.getItem(5).getType());
		assertEquals(List.of(5), m.checkBombs.get(p));
		click(5, ClickType.RIGHT);
		assertEquals(Material.DIRT, board.getItem(5).getType());
		assertEquals(List.of(), m.checkBombs.get(p));
		click(0, ClickType.RIGHT);
		assertEquals(Material.STONE, board.getItem(0).getType(), "a revealed slot stays");
		assertEquals(List.of(), m.checkBombs.get(p));
	}

	@Test
	void clicksBelowOrOutsideTheBoardPlayNothing() {
		Inventory board = start(1);
		// Raw slot 55 is slot 1 of the player's own 36, while board slot 1 is the mine, so this
		// passes only if the plugin goes by the raw slot.
		assertTrue(click(55, ClickType.RIGHT).isCancelled(), "slot 1 of the player's own inventory");
		click(55, ClickType.LEFT);
		click(-999, ClickType.LEFT);
		assertEquals(Material.DIRT, board.getItem(1).getType());
		assertEquals(List.of(), m.checkBombs.get(p));
	}

	@Test
	void useWithEmptyHandOrOtherItemDoesNothing() {
		p.getInventory().setHeldItemSlot(5);
		assertFalse(use().isCancelled());
		p.getInventory().setHeldItemSlot(1);
		assertFalse(use().isCancelled());
		assertNull(p.getOpenInventory());
		assertEquals(Material.EMERALD, p.getInventory().getItem(0).getType());
	}

	@Test
	void minesAreCountedAtCornersEdgesAndInnerSlots() {
		// Corners touch 3 slots, edges 5 and slot 22 touches 8; no probe touches another, so each
		// count equals its number of neighbours.
		List<Integer> probes = List.of(0, 8, 45, 53, 4, 27, 35, 49, 22);
		Integer[] mines = new Integer[54 - probes.size()];
		for (int i = 0, n = 0; i < 54; i++) {
			if (!probes.contains(i)) {
				mines[n++] = i;
			}
		}
		Inventory board = start(mines);
		int[] counts = new int[probes.size()];
		for (int i = 0; i < probes.size(); i++) {
			click(probes.get(i), ClickType.LEFT);
			counts[i] = board.getItem(probes.get(i)).getAmount();
		}
		assertArrayEquals(new int[] { 3, 3, 3, 3, 5, 5, 5, 5, 8 }, counts);
	}

	@Test
	void floodFillStopsAtNumbers() {
		// With column 2 all mines, clicking 0 opens column 0 at count 0 and column 1 at 2 in the
		// top and bottom rows and 3 elsewhere, and never reaches column 3.
		Inventory board = start(2, 11, 20, 29, 38, 47);
		click(0, ClickType.LEFT);
		for (int row = 0; row < 54; row += 9) {
			assertEquals(0, board.getItem(row).getAmount());
			assertEquals(row == 0 || row == 45 ? 2 : 3, board.getItem(row + 1).getAmount());
			assertEquals(Material.DIRT, board.getItem(row + 3).getType());
		}
	}
}
