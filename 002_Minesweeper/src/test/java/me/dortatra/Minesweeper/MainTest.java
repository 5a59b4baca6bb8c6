/*
 * Checks the jobs of Main that depend on config.yml: onEnable copies the jar's file and reads the
 * title and five materials from it, using the emerald opens a board of the current size and
 * bombCount without touching the inventory, and a win runs commandOnWin from the console. A loss
 * or a close drops the player's flag list.
 */
package me.dortatra.Minesweeper;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.logging.LogRecord;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class MainTest extends BoardTest {
	/** The console commands that were run. */
	List<String> commands() {
		// The stub Bukkit.dispatchCommand logs each command behind the sender name CONSOLE, so
		// this keeps only the commands that were run.
		return log.stream().map(LogRecord::getMessage).filter(s -> s.startsWith("CONSOLE")).toList();
	}

	@Test
	void enableSavesConfigAndReadsIt() throws Exception {
		// Byte equality holds for a copy of the resource, not for YAML dumped anew by a save.
		assertArrayEquals(getClass().getResourceAsStream("/config.yml").readAllBytes(), Files.readAllBytes(configFile.toPath()));
		assertEquals("\u00A76Minesweeper", m.invName);
		assertEquals(List.of(Material.DIRT, Material.GLOWSTONE, Material.STONE, Material.EMERALD, Material.TNT),
				List.of(m.defaultMat, m.clickedMat, m.numberMat, m.startGameMat, m.showWhereBombsAre));
	}

	@Test
	void useStartsGameFromCurrentConfig() throws Exception {
		// Keys left out here fall back to the jar's config.yml.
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
		// Each round wins at once by flagging slot 10, the only mine: @p becomes the winner's
		// name, other text runs as written and false runs nothing.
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
		// The new game starts with an empty flag list and shows no flag.
		assertEquals(List.of(), m.checkBombs.get(p));
		assertTrue(Arrays.stream(p.getOpenInventory().getContents()).noneMatch(item -> item.getType() == Material.GLOWSTONE));
	}
}
