import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The MIDlet starts from its JAD, the menu moves with wrap-around, Quit ends it;
 * and the ItemGrid rules the menu rests on. */
public class MenuTest {
	@Test
	public void startMoveAndQuit() throws Exception {
		Emu.start();
		assertTrue(Emu.get("iApp.display.current") == Emu.get("iApp.game"));
		assertTrue((Boolean) Emu.get("GameCore.mainArchive.loaded"));
		assertEquals(76, Emu.get("iApp.game.menu.originX"));
		assertEquals((320 - (5 * 23 + 25 + 16)) / 2, Emu.get("iApp.game.menu.originY"));
		Emu.key(-1);
		assertEquals(4, Emu.get("iApp.game.menu.cursor"));
		Emu.key(56);
		assertEquals(0, Emu.get("iApp.game.menu.cursor"));
		Emu.key(-2, 50);
		assertEquals(0, Emu.get("iApp.game.menu.cursor"));
		Emu.quit();
		assertNull(Emu.get("iApp.instance"));
		assertFalse((Boolean) Emu.get("iApp.game.running"));
	}

	@Test
	public void gridWrapsAndPaintsOnlyItsItems() throws Exception {
		Emu.start();
		// 5 items in 2 columns fill 3 rows, fewer than the 4 visible ones
		Object grid = Emu.create("ItemGrid", "G", new String[] { "A", "B", "C", "D", "E" }, 0, 0, 4, 2, 53);
		Emu.call(grid, "handleKey", -1);
		assertEquals(4, Emu.get(grid, "cursor"));
		assertEquals(0, Emu.get(grid, "scrollRow"));
		Emu.call(grid, "handleKey", -4);
		assertEquals(0, Emu.get(grid, "cursor"));
		Emu.call(grid, "handleKey", -3);
		assertEquals(4, Emu.get(grid, "cursor"));
		assertEquals(0, Emu.get(grid, "scrollRow"));
		// down from the item above the empty cell wraps to the first item
		Emu.call(grid, "handleKey", -1);
		Emu.call(grid, "handleKey", -4);
		Emu.call(grid, "handleKey", -2);
		assertEquals(0, Emu.get(grid, "cursor"));
		// after a removal the array's stale last slot, row 1 column 1, stays blank
		grid = Emu.create("ItemGrid", "G", new String[] { "A", "B", "C", "D" }, 0, 0, 2, 2, 53);
		Emu.call(grid, "removeItem", 0);
		Image image = Image.createImage(120, 80);
		Emu.call(grid, "paint", image.getGraphics());
		int[] cell = new int[40 * 16];
		image.getRGB(cell, 0, 40, 60, 53, 40, 16);
		for (int pixel : cell) {
			assertEquals(0xffaa0000, pixel);
		}
		Emu.quit();
	}
}
