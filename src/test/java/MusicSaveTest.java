/*
 * Drives the menu's Music and Save items by key presses in the emulator and checks the player's
 * state and the saved place across a restart, then checks RecordStoreHelper's record numbering
 * directly.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** The menu's Music and Save, and the RecordStoreHelper rules they rest on. */
public class MusicSaveTest {
	@Test
	public void musicLoopsUntilPressedAgainAndQuitClosesIt() throws Exception {
		Emu.start();
		Player player = (Player) Emu.get("iApp.game.music.player");
		// Down puts the cursor on Music, item 1, and each fire press toggles it: STARTED, then
		// PREFETCHED, then STARTED again.
		Emu.key(-2, -5);
		assertEquals(Player.STARTED, player.getState());
		Emu.key(-5);
		assertEquals(Player.PREFETCHED, player.getState());
		Emu.key(-5);
		assertEquals(Player.STARTED, player.getState());
		// Three more downs reach Quit, item 4; the test polls until the player is closed.
		Emu.key(-2, -2, -2, -5);
		assertTrue(Emu.until(() -> player.getState() == Player.CLOSED));
		// a missing tune plays nothing
		Object silent = Emu.create("MusicPlayer", "/none.mid", "audio/midi");
		// Passes as long as neither call throws.
		Emu.call(silent, "setPlaying", true);
		Emu.call(silent, "close");
	}

	@Test
	public void saveIsReadByTheNextStart() throws Exception {
		Emu.start();
		// Emptying the store makes the new save its last record, the one buildActors reads at the
		// next start.
		Emu.call(Emu.type("RecordStoreHelper"), "deleteStore", "save");
		// Walk, three steps right and two down, back, two downs to Save, fire, then two ups to
		// Walk.
		Emu.key(-5, -4, -4, -4, -2, -2, 48, -2, -2, -5, -1, -1);
		Emu.quit();
		Emu.start();
		assertEquals(12, Emu.get("iApp.game.hero.posX"));
		assertEquals(8, Emu.get("iApp.game.hero.posY"));
		// Three steps of 4 take the hero from 12 to 0; the fourth is held by the bound.
		Emu.key(-5, -3, -3, -3, -3);
		assertEquals(0, Emu.get("iApp.game.hero.posX"));
		Emu.key(48);
		Emu.call(Emu.type("RecordStoreHelper"), "deleteStore", "save");
		Emu.quit();
	}

	@Test
	public void recordStoreHelperRules() throws Exception {
		Emu.start();
		Class<?> helper = Emu.type("RecordStoreHelper");
		Emu.call(helper, "deleteStore", "rules");
		Object store = Emu.create("RecordStoreHelper");
		Emu.call(store, "open", "rules");
		// Record ids count from 1 in the order of adds; getString gives null for the byte record
		// and for one not yet added.
		assertEquals(1, Emu.call(store, "addBytes", new byte[] { 1, 2, 3 }));
		assertNull(Emu.call(store, "getString", 1));
		assertNull(Emu.call(store, "getString", 2));
		assertEquals(2, Emu.call(store, "addString", "héllo"));
		assertEquals("héllo", Emu.call(store, "getString", 2));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) Emu.call(store, "getBytes", 1));
		assertEquals(2, Emu.call(store, "getCount"));
		Emu.call(store, "close");
		assertTrue(java.util.Arrays.asList((String[]) Emu.call(helper, "listStores")).contains("rules"));
		Emu.call(helper, "deleteStore", "rules");
		assertFalse(java.util.Arrays.asList((String[]) Emu.call(helper, "listStores")).contains("rules"));
		Emu.quit();
	}
}
