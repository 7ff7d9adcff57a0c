import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * The menu's Download against a server on 127.0.0.1:8000, where the built JAD's Extra-URL
 * points, and the HttpDownloader rules it rests on.
 */
public class DownloadTest {
	static HttpServer server;
	/** what the server answers for /extra.pak */
	static int packStatus = 200;

	@BeforeClass
	public static void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/extra.pak") ? Files.readAllBytes(Paths.get("stubs/extra.pak")) : path.equals("/big") ? new String(new char[3000]).replace((char) 0, 'a').getBytes() : "  h\u00e9llo \n".getBytes("UTF-8");
			// /big is sent in chunks, with no content length
			exchange.sendResponseHeaders(path.equals("/extra.pak") ? packStatus : path.equals("/203") ? 203 : 200, path.equals("/big") ? 0 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void downloadedPackWinsNowAndAfterARestart() throws Exception {
		packStatus = 200;
		Emu.start();
		assertNull(Emu.get("GameCore.extraArchive"));
		assertEquals("/hero.png", Emu.get("iApp.game.hero.imagePath"));
		Emu.key(-1, -1, -5);
		assertTrue(Emu.until(() -> "/hero2.png".equals(Emu.get("iApp.game.hero.imagePath"))));
		assertEquals(100, Emu.get("iApp.game.progress"));
		Emu.quit();
		Emu.start();
		assertEquals("/hero2.png", Emu.get("iApp.game.hero.imagePath"));
		assertEquals(10, Emu.get("iApp.game.hero.hp"));
		assertEquals(10, Emu.get("iApp.game.hero.energy")); // no E line, only HE
		assertEquals(0, Emu.get("iApp.game.hero.frameHeight"));
		Object enemy = Emu.get("iApp.game.enemy");
		Emu.call(enemy, "playEffect", 0, 10);
		int[] pixel = new int[1];
		((Image) Emu.get(enemy, "effectImageCache")).getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xffff00ff, pixel[0]);
		Emu.call(Emu.type("RecordStoreHelper"), "deleteStore", "extrapak");
		Emu.quit();
	}

	@Test
	public void failedDownloadShowsAnAlertAndTheGameGoesOn() throws Exception {
		packStatus = 404;
		Emu.start();
		Emu.key(-1, -1, -5);
		Display display = Display.getDisplay(Emu.midlet);
		assertTrue(Emu.until(() -> display.getCurrent() instanceof Alert));
		Alert alert = (Alert) display.getCurrent();
		assertEquals(AlertType.ERROR, alert.getType());
		assertNull(Emu.get("GameCore.extraArchive"));
		MIDletBridge.getMIDletAccess(Emu.midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
		assertTrue(Emu.until(() -> display.getCurrent() == Emu.get("iApp.game")));
		Emu.quit();
	}

	@Test
	public void downloaderRules() throws Exception {
		Emu.start();
		List<String> events = new ArrayList<String>();
		Object downloader = Emu.create("HttpDownloader");
		Class<?> listener = Emu.type("DownloadListener");
		Emu.call(downloader, "setListener", Proxy.newProxyInstance(listener.getClassLoader(), new Class[] { listener }, (proxy, method, args) -> events.add(args[0] + ":" + args[1])));
		Emu.call(downloader, "download", "http://localhost:8000/text");
		assertEquals("h\u00e9llo", Emu.call(downloader, "getText"));
		assertEquals("0:0", events.get(0));
		assertEquals("2:100", events.get(events.size() - 2));
		assertEquals("1:0", events.get(events.size() - 1));
		int percent = 0;
		for (String event : events.subList(1, events.size() - 1)) {
			assertTrue(event.startsWith("2:") && Integer.parseInt(event.substring(2)) > percent);
			percent = Integer.parseInt(event.substring(2));
		}
		Emu.call(downloader, "download", "http://localhost:8000/big");
		assertEquals(3000, ((String) Emu.call(downloader, "getText")).length());
		events.clear();
		Emu.call(downloader, "download", "http://localhost:8000/203");
		assertTrue(events.contains("3:101"));
		assertFalse(events.contains("1:0"));
		assertNull(Emu.get(downloader, "buffer"));
		assertEquals("%c3%a9t%c3%a9", Emu.call(Emu.type("HttpDownloader"), "urlEncode", "\u00e9t\u00e9\u0000x"));
		Emu.quit();
	}
}
