/*
 * Plays the map and the battle by key presses in the emulator and reads the results from the
 * game's fields, then checks an Actor's pack entry and the enemy's hit box directly.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The menu's Walk, the map's bounds, the battle, and the Actor rules they rest on. */
public class WalkTest {
	/**
	 * Each press is handled before the next, so bounds and collisions are checked step by step.
	 */
	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Emu.key(key);
		}
	}

	@Test
	public void walkStopsAtTheBounds() throws Exception {
		Emu.start();
		Emu.key(-5);
		assertEquals(11, Emu.get("GameCore.gameState"));
		Emu.key(-1, 52);
		assertEquals(0, Emu.get("iApp.game.hero.posY"));
		assertEquals(0, Emu.get("iApp.game.hero.posX"));
		// Sixty steps of 4 overshoot MAP_SIZE, so the last ones are clamped at 200.
		press(-4, 60);
		assertEquals(200, Emu.get("iApp.game.hero.posX"));
		assertEquals((byte) 2, Emu.get("iApp.game.hero.direction"));
		// The frame loop animates on its own thread, so this polls until the frame index is 2 or
		// 3.
		assertTrue(Emu.until(() -> (Integer) Emu.get("iApp.game.hero.currentFrame") / 2 == 1));
		Emu.key(48);
		assertEquals(0, Emu.get("GameCore.gameState"));
		Emu.quit();
	}

	@Test
	public void battleIsLeftByBackAndWonByHits() throws Exception {
		Emu.start();
		Emu.key(-5);
		// Twenty-four steps of 4 right, then down, reach the enemy at 96, 96.
		press(-4, 24);
		press(-2, 24);
		assertEquals(12, Emu.get("GameCore.gameState"));
		assertEquals(72, Emu.get("Actor.leftX"));
		assertEquals(130, Emu.get("Actor.baseY"));
		// Back turns the hero from down to up and steps it to 92, just outside the box that starts
		// at 96.
		Emu.key(48);
		assertEquals(11, Emu.get("GameCore.gameState"));
		assertEquals((byte) 1, Emu.get("iApp.game.hero.direction"));
		assertEquals(92, Emu.get("iApp.game.hero.posY"));
		assertTrue((Boolean) Emu.get("iApp.game.hero.showHurt"));
		Emu.key(-2);
		assertEquals(12, Emu.get("GameCore.gameState"));
		Emu.key(-5);
		assertEquals(13, Emu.get("iApp.game.enemy.hp"));
		assertEquals(5, Emu.get("iApp.game.enemy.shakeOffset"));
		assertNotNull(Emu.get("iApp.game.enemy.effectImageCache"));
		// 53 and 8 are fire keys too; these two hits kill the enemy and end the battle.
		Emu.key(53, 8);
		assertFalse((Boolean) Emu.get("iApp.game.enemy.alive"));
		assertEquals(11, Emu.get("GameCore.gameState"));
		Emu.key(-1, 48);
		Emu.quit();
	}

	@Test
	public void actorRules() throws Exception {
		Emu.start();
		Object hero = Emu.create("Actor", "/hero.txt", 0);
		assertEquals("Hero", Emu.get(hero, "name"));
		assertEquals(30, Emu.get(hero, "hp"));
		assertEquals(10, Emu.get(hero, "energy"));
		assertEquals(16, Emu.get(hero, "height"));
		assertEquals(6, Emu.get(hero, "frameHeight"));
		assertEquals(10, Emu.get(hero, "offsetY"));
		assertEquals(8, ((Object[]) Emu.get(hero, "frames")).length);
		assertEquals("Hero", Emu.call(Emu.type("Actor"), "getConfigValue", "LV=1\r\nNM=Hero", "NM"));
		Object enemy = Emu.get("iApp.game.enemy");
		assertEquals(1, Emu.get(enemy, "level"));
		assertEquals(10, Emu.get(enemy, "exp"));
		assertEquals(4, Emu.get(enemy, "stepSize"));
		// Both edges count: the box spans 96 to 112 on each axis.
		assertEquals(true, Emu.call(enemy, "contains", 96, 96));
		assertEquals(true, Emu.call(enemy, "contains", 112, 112));
		assertEquals(false, Emu.call(enemy, "contains", 113, 100));
		assertEquals(false, Emu.call(enemy, "contains", 100, 95));
		Emu.set("iApp.game.enemy.alive", false);
		assertEquals(false, Emu.call(enemy, "contains", 100, 100));
		Emu.quit();
	}
}
