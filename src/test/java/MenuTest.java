import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1, 2 and 8: the MIDlet starts from its JAD, the menu moves with wrap-around, Quit ends it. */
public class MenuTest {
	@Test
	public void startMoveAndQuit() throws Exception {
		Emu.start();
		assertTrue(Emu.get("iApp.display.current") == Emu.get("iApp.game"));
		assertTrue((Boolean) Emu.get("GameCore.mainArchive.loaded"));
		assertEquals(76, Emu.get("iApp.game.menu.originX"));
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
}
