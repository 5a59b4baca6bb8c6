/*
 * Checks the jobs of Main beyond the board rules: onEnable writes size 54 and bombCount 20 and
 * logs an enable and a disable line, using the emerald opens a gold-titled 54-slot board with 20
 * mines and takes the player's items and armour away, and a win, a loss, a close or a disable each
 * give them back.
 */
package me.dortatra.Minesweeper;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MainTest extends BoardTest {
	@Test
	void enableWritesConfigAndLogs() throws Exception {
		// BoardTest.enable deleted the file beforehand, so these lines are what onEnable wrote.
		assertEquals(List.of("size: 54", "bombCount: 20"), Files.readAllLines(configFile.toPath()));
		manager.disablePlugin(m);
		assertEquals(List.of("001_Minesweeper enabled.", "001_Minesweeper disabled."), log.stream().map(LogRecord::getMessage).toList());
	}

	@Test
	void useStartsGame() {
		assertTrue(use().isCancelled());
		Inventory board = p.getOpenInventory();
		assertEquals(ChatColor.GOLD + "Minesweeper by examplecoder", board.getName());
		assertEquals(54, board.getSize());
		// Twenty distinct slots rule out one slot drawn twice as a mine.
		assertEquals(20, m.game.get(p).stream().distinct().count());
		assertTrue(Arrays.stream(p.getInventory().getContents()).allMatch(item -> item == null));
		assertArrayEquals(new ItemStack[4], p.getInventory().getArmorContents());
		int revealed = 0;
		for (int i = 0; i < 54; i++) {
			// A revealed STONE slot is never a mine, and at least one slot must be revealed by the
			// opening use.
			if (board.getItem(i).getType() == Material.STONE) {
				assertFalse(m.game.get(p).contains(i), "a mine is never revealed");
				revealed++;
			} else {
				assertEquals(Material.DIRT, board.getItem(i).getType());
			}
		}
		assertTrue(revealed > 0);
	}

	@Test
	void flaggingEveryMineWinsAndGivesItemsBack() {
		start(10, 20);
		click(10, ClickType.RIGHT);
		// Slot 5 is no mine, yet flagging 10 and then 20 still wins, so an extra wrong flag does
		// not block a win.
		click(5, ClickType.RIGHT);
		assertNotNull(p.getOpenInventory());
		click(20, ClickType.RIGHT);
		assertNull(p.getOpenInventory());
		assertEquals(Material.EMERALD, p.getInventory().getItem(0).getType());
		assertEquals(32, p.getInventory().getItem(1).getAmount());
		assertSame(helmet, p.getInventory().getArmorContents()[3]);
	}

	@Test
	void clickOnShownMineEndsLostGame() {
		start(10);
		click(10, ClickType.LEFT);
		assertNotNull(p.getOpenInventory());
		click(10, ClickType.LEFT);
		assertNull(p.getOpenInventory());
		assertEquals(Material.EMERALD, p.getInventory().getItem(0).getType());
		assertSame(helmet, p.getInventory().getArmorContents()[3]);
	}

	@Test
	void closeOrDisableMidGameGivesItemsBack() {
		use();
		p.closeInventory();
		assertEquals(Material.EMERALD, p.getInventory().getItem(0).getType());
		assertSame(helmet, p.getInventory().getArmorContents()[3]);
		use();
		manager.disablePlugin(m);
		assertNull(p.getOpenInventory());
		assertEquals(32, p.getInventory().getItem(1).getAmount());
		assertSame(helmet, p.getInventory().getArmorContents()[3]);
	}
}
