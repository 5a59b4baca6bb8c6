package me.dortatra.Minesweeper;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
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

/** Runs the plugin as the stand-in server loads it, with one player. */
class MainTest {
	static final List<LogRecord> log = new ArrayList<>();
	final PluginManager manager = Bukkit.getPluginManager();
	final Player p = new Player("Steve");
	final File configFile = new File("plugins/002_Minesweeper/config.yml");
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
		configFile.delete();
		m = (Main) manager.loadPlugin(new File("target/classes"));
		manager.enablePlugin(m);
		p.getInventory().setItem(0, new ItemStack(Material.EMERALD, 1));
	}

	@AfterEach
	void disable() {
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
		m.game.put(p, new ArrayList<>(Arrays.asList(mines)));
		Inventory board = p.getOpenInventory();
		for (int i = 0; i < board.getSize(); i++) {
			board.setItem(i, new ItemStack(Material.DIRT, 1));
		}
		return board;
	}

	/** The console commands that were run. */
	List<String> commands() {
		return log.stream().map(LogRecord::getMessage).filter(s -> s.startsWith("CONSOLE")).toList();
	}

	@Test
	void enableSavesConfigAndReadsIt() throws Exception {
		assertArrayEquals(getClass().getResourceAsStream("/config.yml").readAllBytes(), Files.readAllBytes(configFile.toPath()));
		assertEquals("\u00A76Minesweeper", m.invName);
		assertEquals(List.of(Material.DIRT, Material.GLOWSTONE, Material.STONE, Material.EMERALD, Material.TNT),
				List.of(m.defaultMat, m.clickedMat, m.numberMat, m.startGameMat, m.showWhereBombsAre));
	}

	@Test
	void useStartsGameFromCurrentConfig() throws Exception {
		Files.writeString(configFile.toPath(), "size: 27\nbombCount: 5\n");
		m.reloadConfig();
		assertTrue(use().isCancelled());
		Inventory board = p.getOpenInventory();
		assertEquals("\u00A76Minesweeper", board.getName());
		assertEquals(27, board.getSize());
		assertEquals(5, m.game.get(p).stream().distinct().count());
		for (int i = 0; i < 27; i++) {
			assertTrue(board.getItem(i).getType() == Material.DIRT || !m.game.get(p).contains(i), "a mine is never revealed");
		}
		assertTrue(Arrays.stream(board.getContents()).anyMatch(item -> item.getType() == Material.STONE));
		assertEquals(Material.EMERALD, p.getInventory().getItem(0).getType(), "the inventory is left as it is");
	}

	@Test
	void leftClickRevealsOrShowsMines() {
		Inventory board = start(10, 20);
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
	void flaggingEveryMineWinsAndRunsCommand() {
		start(10, 20);
		click(10, ClickType.RIGHT);
		click(5, ClickType.RIGHT);
		assertNotNull(p.getOpenInventory());
		click(20, ClickType.RIGHT);
		assertNull(p.getOpenInventory());
		assertEquals(List.of("CONSOLE issued server command: /say Steve won a game of Minesweeper!"), commands());
	}

	@Test
	void commandOnWinNamesWinnerRunsAsItIsOrNothing() throws Exception {
		for (String command : List.of("say @p", "say hello", "false")) {
			Files.writeString(configFile.toPath(), "commandOnWin: " + command + "\n");
			m.reloadConfig();
			start(10);
			click(10, ClickType.RIGHT);
		}
		assertEquals(List.of("CONSOLE issued server command: /say Steve", "CONSOLE issued server command: /say hello"), commands());
	}

	@Test
	void clickOnShownMineEndsLostGame() {
		start(10);
		click(10, ClickType.LEFT);
		assertNotNull(p.getOpenInventory());
		click(10, ClickType.LEFT);
		assertNull(p.getOpenInventory());
		assertFalse(m.checkBombs.containsKey(p));
		assertEquals(List.of(), commands());
	}

	@Test
	void closeDropsFlagsAndNextUseStartsAgain() {
		start(10);
		click(5, ClickType.RIGHT);
		p.closeInventory();
		assertFalse(m.checkBombs.containsKey(p));
		use();
		assertEquals(List.of(), m.checkBombs.get(p));
		assertTrue(Arrays.stream(p.getOpenInventory().getContents()).noneMatch(item -> item.getType() == Material.GLOWSTONE));
	}

	@Test
	void useWithEmptyHandOrOtherItemDoesNothing() {
		p.getInventory().setHeldItemSlot(5);
		assertFalse(use().isCancelled());
		p.getInventory().setItem(5, new ItemStack(Material.DIRT, 1));
		assertFalse(use().isCancelled());
		assertNull(p.getOpenInventory());
	}

	@Test
	void minesAreCountedAtCornersEdgesAndInnerSlots() {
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
		Inventory board = start(2, 11, 20, 29, 38, 47);
		click(0, ClickType.LEFT);
		for (int row = 0; row < 54; row += 9) {
			assertEquals(0, board.getItem(row).getAmount());
			assertEquals(row == 0 || row == 45 ? 2 : 3, board.getItem(row + 1).getAmount());
			assertEquals(Material.DIRT, board.getItem(row + 3).getType());
		}
	}
}
