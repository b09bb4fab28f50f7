import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet once per test JVM inside MicroEmulator's Headless launcher, as the README's
 * start does in a window, and drives it the way the emulator does: key events on the
 * DisplayHolder canvas, frames painted by the game's own loop.
 */
final class Game {
	private static boolean started = false;

	static synchronized void launch() {
		if (started) {
			return;
		}
		started = true;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet" });
		waitFor(() -> DisplayHolder.instance != null && screen() != null, 10000);
	}

	/** Starts the game if needed and passes the splash; the main menu is then on screen. */
	static void toMenu() {
		launch();
		DisplayHolder.paused = false;
		if (screen() instanceof LogoScreen) {
			waitFor(() -> ((Integer) get(screen(), "frameCount")) >= 5, 10000);
			press(-5);
			waitFor(() -> screen() == GameMidlet.menuScreen, 2000);
		}
		if (screen() != GameMidlet.menuScreen) {
			frozen(() -> ((BaseScreen) screen()).switchTo(GameMidlet.menuScreen));
		}
		frozen(() -> {
			MenuScreen.skipFirst = true;
			GameMidlet.menuScreen.setState(0);
			MenuScreen.cursor = 1;
		});
		frames(3);
	}

	/** Starts a Fast Start match from the menu and waits for its kick-off. */
	static void fastStart() {
		toMenu();
		press(-2);
		press(-5);
		waitFor(() -> screen() == GameMidlet.gameScreen && GameEngine.state == 9, 5000);
	}

	/** The match's message queue, head first. */
	static Vector queue() {
		return (Vector) get(GameEngine.class, "eventQueue");
	}

	static boolean queued(int id) {
		for (int i = 0; i < queue().size(); i++) {
			if (((long[]) queue().elementAt(i))[0] == id) {
				return true;
			}
		}
		return false;
	}

	/** A Fast Start match held in open play, messages cleared, after setup has placed things. */
	static void openPlayFrom(Runnable setup) {
		fastStart();
		frozen(() -> {
			queue().removeAllElements();
			GameEngine.state = 1;
			setup.run();
		});
	}

	static Object screen() {
		return get(DisplayHolder.class, "currentScreen");
	}

	/** One press of a key, held for about 100 ms like a click on the emulator's keypad. */
	static void press(int key) {
		DisplayHolder.instance.keyPressed(key);
		sleep(100);
		DisplayHolder.instance.keyReleased(key);
		frames(2);
	}

	/** Holds a key for the given time, with the repeats a held key sends. */
	static void hold(int key, long ms) {
		long end = System.currentTimeMillis() + ms;
		DisplayHolder.instance.keyPressed(key);
		while (System.currentTimeMillis() < end) {
			sleep(50);
			DisplayHolder.instance.keyRepeated(key);
		}
		DisplayHolder.instance.keyReleased(key);
	}

	/** Lets about n game updates pass. */
	static void frames(int n) {
		sleep(40L * n);
	}

	/** Runs r while the game loop is held by the pause flag, so no frame sees half a change. */
	static void frozen(Runnable r) {
		boolean was = DisplayHolder.paused;
		DisplayHolder.paused = true;
		sleep(60);
		try {
			r.run();
		} finally {
			DisplayHolder.paused = was;
		}
	}

	static void waitFor(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(2);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of an object, or a static one of a class. */
	static Object get(Object owner, String name) {
		try {
			Field f = field(owner, name);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner instanceof Class ? null : owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}

	/** Calls a static method of the game that takes no arguments. */
	static Object call(Class c, String name) {
		try {
			Method m = c.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
