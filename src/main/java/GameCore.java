import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布: the full-screen canvas that iApp shows. It loads the resource packs, runs the
 * frame loop and turns the menu's items into what the game does.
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
	/** 地图行走, the state in which Actor's bob runs */
	public static final int STATE_WALK = 11;
	public static final int STATE_BATTLE = 12;

	/**
	 * 地图范围: the bounds of an actor's position, and where the map is drawn.
	 */
	public static final int MAP_SIZE = 200;
	public static final int MAP_X = 12;
	public static final int MAP_Y = 52;
	/** 存档: the record store of the hero's saved places */
	public static final String SAVE_STORE = "save";
	/** 返回键: 0 goes back to the menu from the map, and leaves a battle */
	public static final int KEY_BACK = 48;

	public static final String MAIN_KEY = "/main.pak";
	/** 扩展资源包: not in the JAR, so it is read from the record store "extrapak" */
	public static final String EXTRA_KEY = "/extra.pak";
	/** 每帧毫秒数 */
	public static final int FRAME_DELAY = 50;

	ItemGrid menu;
	boolean running;
	Actor hero;
	Actor enemy;
	MusicPlayer music;
	HttpDownloader downloader;
	/** 下载进度 in percent, -1 while nothing is downloaded */
	int progress = -1;

	public GameCore() {
		setFullScreenMode(true);
		mainArchive = new ResourceArchive(MAIN_KEY);
		Util.resources = mainArchive;
		ResourceArchive extra = new ResourceArchive(EXTRA_KEY);
		if (extra.loaded) {
			extraArchive = extra;
		}
		menu = new ItemGrid("Menu", new String[] { "Walk", "Music", "Save", "Download", "Quit" }, 0, 0, 5, 1, 80);
		menu.centerHorizontally();
		menu.centerVertically();
		menu.setListener(this);
		buildActors();
		music = new MusicPlayer("/music.mid", "audio/midi");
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
		if (gameState == STATE_WALK) {
			g.setColor(0x206020);
			g.fillRect(MAP_X, MAP_Y, MAP_SIZE + hero.width, MAP_SIZE + hero.height);
			g.setColor(0);
			if (enemy.alive) {
				enemy.paintAt(g, MAP_X, MAP_Y);
			}
			hero.paintAt(g, MAP_X, MAP_Y);
		} else if (gameState == STATE_BATTLE) {
			enemy.paint(g);
			hero.paint(g);
			Util.drawText(g, hero.name + " " + hero.hp + "   " + enemy.name + " " + enemy.hp, 10, 10, 0, Util.textColor);
		} else {
			menu.paint(g);
			if (progress >= 0) {
				Util.drawText(g, "Download " + progress + "%", menu.originX, 290, 0, Util.textColor);
			}
		}
	}

	protected void keyPressed(int key) {
		if (gameState == STATE_WALK) {
			walk(key);
		} else if (gameState == STATE_BATTLE) {
			fight(key);
		} else {
			menu.handleKey(key);
		}
	}

	/**
	 * 地图行走: directions as Actor.step reads them, 1 up, 2 right, 3 down, 4 left. Walking
	 * into the enemy starts the battle.
	 */
	void walk(int key) {
		int direction = 0;
		switch (key) {
			case -1:
			case 50:
				direction = Actor.DIR_UP;
				break;
			case -4:
			case 54:
				direction = Actor.DIR_RIGHT;
				break;
			case -2:
			case 56:
				direction = Actor.DIR_DOWN;
				break;
			case -3:
			case 52:
				direction = Actor.DIR_LEFT;
				break;
			case KEY_BACK:
				gameState = STATE_MENU;
				return;
		}
		if (direction > 0) {
			hero.setDirection(direction);
			hero.move(direction, 0, 0, MAP_SIZE, MAP_SIZE);
			if (enemy.contains(hero.posX, hero.posY)) {
				gameState = STATE_BATTLE;
			}
		}
	}

	/**
	 * 战斗: fire hits the enemy for the hero's attack less its defense, at least 1; back turns
	 * the hero about and steps it out of the enemy's box.
	 */
	void fight(int key) {
		if (Util.isFireKey(key)) {
			enemy.shake(5);
			enemy.playEffect(0, 10);
			enemy.hp -= Math.max(1, hero.attack - enemy.defense);
			if (enemy.hp <= 0) {
				enemy.hp = 0;
				enemy.alive = false;
				endBattle();
			}
		} else if (key == KEY_BACK) {
			hero.setOppositeDirection(hero.direction);
			hero.move(hero.direction, 0, 0, MAP_SIZE, MAP_SIZE);
			endBattle();
		}
	}

	void endBattle() {
		gameState = STATE_WALK;
		hero.showHurt(0);
	}

	/**
	 * 角色: the hero and the enemy from their pack entries, each with its SF marks.
	 */
	void buildActors() {
		hero = newActor("/hero.txt", 0);
		enemy = newActor("/enemy.txt", 1);
		enemy.posX = 96;
		enemy.posY = 96;
		enemy.facing = 1;
		RecordStoreHelper store = new RecordStoreHelper();
		store.open(SAVE_STORE);
		String place = store.getString(store.getCount());
		store.close();
		if (place != null) {
			hero.posX = toInt(getField(place, 1, ","));
			hero.posY = toInt(getField(place, 2, ","));
			hero.moveY = toInt(getField(place, 3, ","));
			hero.moveX = toInt(getField(place, 4, ","));
		}
	}

	/**
	 * 存档: the hero's map position, posX, posY, moveY and moveX joined by ",".
	 */
	void save() {
		RecordStoreHelper store = new RecordStoreHelper();
		store.open(SAVE_STORE);
		store.addString(hero.posX + "," + hero.posY + "," + hero.moveY + "," + hero.moveX);
		store.close();
	}

	static Actor newActor(String key, int index) {
		Actor actor = new Actor(key, index);
		ResourceArchive archive = extraArchive != null && extraArchive.indexOf(actor.spriteFile) >= 0 ? extraArchive : mainArchive;
		actor.effectFrames = loadFrames(archive, actor.spriteFile, 0, 8, 8);
		return actor;
	}

	/**
	 * 菜单事件: event 0 runs the item under the cursor.
	 */
	public void onGridEvent(ItemGrid grid, int event, int index) {
		switch (index) {
			case 0:
				gameState = STATE_WALK;
				break;
			case 1:
				music.setPlaying(MusicPlayer.state == 0);
				break;
			case 2:
				save();
				break;
			case 3:
				downloader = new HttpDownloader();
				downloader.setListener(this);
				downloader.startDownload(iApp.getProperty("Extra-URL"));
				break;
			case 4:
				iApp.quit();
				break;
		}
	}

	/**
	 * 下载事件: the downloaded pack becomes record 1 of its record store, where ResourceArchive
	 * finds it, and the actors are built again, so that its entries win. A failed download may
	 * report its error more than once: what comes after the end is dropped.
	 */
	public void onDownloadEvent(int event, int value) {
		HttpDownloader done = downloader;
		if (done == null) {
			return;
		}
		switch (event) {
			case HttpDownloader.EVENT_PROGRESS:
				progress = value;
				break;
			case HttpDownloader.EVENT_DONE:
				downloader = null;
				String name = ResourceArchive.stripSlashes(EXTRA_KEY);
				RecordStoreHelper.deleteStore(name);
				RecordStoreHelper store = new RecordStoreHelper();
				store.open(name);
				store.addBytes(done.buffer);
				store.close();
				extraArchive = new ResourceArchive(EXTRA_KEY);
				buildActors();
				break;
			case HttpDownloader.EVENT_ERROR:
				downloader = null;
				progress = -1;
				iApp.showAlert("Download", "The extra pack could not be downloaded.", null, AlertType.ERROR);
				break;
		}
	}

	/**
	 * 退出: stops the frame loop and closes the music.
	 */
	public static void shutdown() {
		iApp.game.running = false;
		iApp.game.music.close();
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
