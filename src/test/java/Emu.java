import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts target/game.jad in MicroEmulator headless, as a user opens it, and reaches the game's
 * classes, which MicroEmulator's MIDlet class loader holds, by reflection.
 */
class Emu {
	static MIDlet midlet;

	/** Starts the MIDlet; the record stores are files under target/home, kept between starts. */
	static void start() throws Exception {
		Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320", "target/game.jad" });
		MIDlet last = midlet;
		for (int i = 0; i < 100 && (midlet == last || midlet == null || !midlet.getClass().getName().equals("iApp")); i++) {
			Thread.sleep(50);
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		flush();
	}

	/** Presses the keys, each one handled before the next. */
	static void key(int... codes) throws Exception {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
			flush();
		}
	}

	/** Goes back to the menu's first item, chooses Quit, its last, and waits for the end. */
	static void quit() throws Exception {
		set("GameCore.gameState", 0);
		set("iApp.game.menu.cursor", 0);
		key(-1, -5);
		until(() -> get("iApp.instance") == null);
	}

	/** Waits for the display's event queue to run what is in it. */
	static void flush() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		try {
			Display.getDisplay(midlet).callSerially(done::countDown);
		} catch (NullPointerException destroyed) {
			return;
		}
		done.await(2, TimeUnit.SECONDS);
	}

	/** Waits up to 5 seconds for what another thread of the game does. */
	static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		return condition.call();
	}

	static Class<?> type(String name) throws Exception {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	/** A path such as "GameCore.menu.cursor": a static field, then fields of its value. */
	static Object get(String path) throws Exception {
		int dot = path.indexOf('.');
		return get(type(path.substring(0, dot)), path.substring(dot + 1));
	}

	/** Fields of an object, or of a class for its static ones, along a path such as "hero.posX". */
	static Object get(Object value, String path) throws Exception {
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length && value != null; i++) {
			value = field(value, names[i]).get(value instanceof Class ? null : value);
		}
		return value;
	}

	static void set(String path, Object value) throws Exception {
		int dot = path.lastIndexOf('.');
		String owner = path.substring(0, dot);
		Object target = owner.indexOf('.') < 0 ? type(owner) : get(owner);
		field(target, path.substring(dot + 1)).set(target instanceof Class ? null : target, value);
	}

	/** Calls a method of an object, or a static one of a class, by name and argument count. */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : c.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				return m.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Object create(String type, Object... args) throws Exception {
		for (java.lang.reflect.Constructor<?> k : type(type).getConstructors()) {
			if (k.getParameterTypes().length == args.length) {
				return k.newInstance(args);
			}
		}
		throw new NoSuchMethodException(type);
	}

	private static Field field(Object target, String name) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
