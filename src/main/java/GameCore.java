import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布: the full-screen canvas that iApp shows. It loads the resource packs, runs the
 * frame loop and turns the menu's items into the game's jobs.
 */
public class GameCore extends Canvas implements Runnable, GridListener, DownloadListener {
	/** 主资源包, inside the JAR */
	public static ResourceArchive mainArchive;
	/** 扩展资源包, downloaded; null until one is loaded */
	public static ResourceArchive extraArchive;
	/** What each painted frame adds to an actor's animTime. */
	public static int frameTime = 1;
	public static int gameState;

	public static final int STATE_MENU = 0;

	public static final String MAIN_KEY = "/main.pak";
	/** 每帧毫秒数 */
	public static final int FRAME_DELAY = 50;

	ItemGrid menu;
	boolean running;

	public GameCore() {
		setFullScreenMode(true);
		mainArchive = new ResourceArchive(MAIN_KEY);
		Util.resources = mainArchive;
		menu = new ItemGrid("Menu", new String[] { "Walk", "Music", "Save", "Download", "Quit" }, 0, 0, 5, 1, 80);
		menu.centerHorizontally();
		menu.centerVertically();
		menu.setListener(this);
		running = true;
		new Thread(this).start();
	}

	/**
	 * 主循环: repaints every frame while the MIDlet runs.
	 */
	public void run() {
		while (running && iApp.instance != null) {
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(FRAME_DELAY);
			} catch (InterruptedException ex) {}
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		menu.paint(g);
	}

	protected void keyPressed(int key) {
		menu.handleKey(key);
	}

	/**
	 * 菜单事件: event 0 runs the item under the cursor.
	 */
	public void onGridEvent(ItemGrid grid, int event, int index) {
		switch (index) {
			case 4:
				iApp.quit();
				break;
		}
	}

	public void onDownloadEvent(int event, int eventId) {}

	/**
	 * 退出: stops the frame loop.
	 */
	public static void shutdown() {
		iApp.game.running = false;
	}

	/**
	 * Reads 4 bytes big-endian.
	 */
	public static int bytesToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/**
	 * The bytes as UTF-8 text.
	 */
	public static String decodeString(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
			return new String(data, offset, length);
		}
	}

	/**
	 * Field n of text, counted from 1; null when text has fewer fields.
	 */
	public static String getField(String text, int n, String separator) {
		int begin = 0;
		for (int i = 1; i < n; i++) {
			begin = text.indexOf(separator, begin);
			if (begin < 0) {
				return null;
			}
			begin += separator.length();
		}
		int end = text.indexOf(separator, begin);
		return end < 0 ? text.substring(begin) : text.substring(begin, end);
	}

	/**
	 * A decimal number; 0 for a missing or malformed one.
	 */
	public static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Cuts the named image of the archive into w x h frames (see Util.splitImage).
	 */
	public static Image[] loadFrames(ResourceArchive archive, String name, int transform, int w, int h) {
		return Util.splitImage(archive.getImage(name), transform, w, h);
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		Util.drawImage(g, image, x, y);
	}
}
