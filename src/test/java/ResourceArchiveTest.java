import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The main pack read from the JAR, a pack that the JAR lacks read from its record store
 * (the stripped key, record 1), and packs read whole from any stream. */
public class ResourceArchiveTest {
	@Test
	public void readsTheMainPack() throws Exception {
		Emu.start();
		Object pack = Emu.get("GameCore.mainArchive");
		assertEquals(0, Emu.call(pack, "indexOf", "/l.i"));
		assertEquals(-1, Emu.call(pack, "indexOf", "/l.j"));
		assertNull(Emu.call(pack, "getImage", "/l.j"));
		assertTrue(((String) Emu.call(pack, "getString", "/hero.txt")).startsWith("E=10\r\nNM=Hero\r\n"));
		byte[] png = (byte[]) Emu.call(pack, "getBytes", "/l.i");
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		assertEquals(10, ((Image) Emu.call(pack, "getImage", "/l.i")).getHeight());
		Emu.quit();
	}

	@Test
	public void fallsBackToTheRecordStore() throws Exception {
		Emu.start();
		Class<?> helper = Emu.type("RecordStoreHelper");
		Emu.call(helper, "deleteStore", "extrapak");
		assertFalse((Boolean) Emu.get(Emu.create("ResourceArchive", "/extra.pak"), "loaded"));
		Object store = Emu.create("RecordStoreHelper");
		Emu.call(store, "open", "extrapak");
		Emu.call(store, "addBytes", Files.readAllBytes(Paths.get("src/main/resources/main.pak")));
		Emu.call(store, "close");
		Object pack = Emu.create("ResourceArchive", "/extra.pak");
		assertTrue((Boolean) Emu.get(pack, "loaded"));
		assertEquals(4, Emu.call(pack, "indexOf", "/enemy.png"));
		Emu.call(helper, "deleteStore", "extrapak");
		Emu.quit();
	}

	@Test
	public void readsWholePacks() throws Exception {
		Emu.start();
		// a stream that gives at most 50 bytes a read
		Object pack = Emu.create("ResourceArchive");
		Emu.call(pack, "load", new FilterInputStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/resources/main.pak")))) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 50));
			}
		});
		assertTrue(((String) Emu.call(pack, "getString", "/hero.txt")).startsWith("E=10\r\nNM=Hero\r\n"));
		// one entry of 0xC3A9 bytes, whose size bytes read as one UTF-8 character
		byte[] bytes = new byte[12 + 8 + 0xC3A9];
		byte[] head = { 0, 0, (byte) (bytes.length >> 8), (byte) bytes.length, 0, 0, 0, 8, 0, 0, 0, 1, 0, 0, (byte) 0xC3, (byte) 0xA9, 'a', '.', 'b', '\r' };
		System.arraycopy(head, 0, bytes, 0, head.length);
		pack = Emu.create("ResourceArchive");
		Emu.call(pack, "load", new ByteArrayInputStream(bytes));
		assertEquals(0xC3A9, ((byte[]) Emu.call(pack, "getBytes", "/a.b")).length);
		Emu.quit();
	}
}
