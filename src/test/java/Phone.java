import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real App in MicroEmulator (headless, record stores in memory, the
 * project's device descriptor and MIDlet descriptor) and presses keys by code, as the phone sends
 * them. Each test class runs in a JVM of its own (surefire reuseForks false).
 */
public final class Phone {
	static final int OK = -22, BACK = -21, FIRE = -20, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;

	static App app;

	static App start() {
		if (app == null) {
			Headless.main(new String[] { "--device", "org/microemu/device/default/cricket.xml",
					"--appclassloader", "system", "--propertiesjad", "target/cricket.jad", "App" });
			app = (App) MIDletBridge.getCurrentMIDlet();
		}
		return app;
	}

	/** Starts the game and skips the splash with a key once its first second is over. */
	static MenuScreen menu() {
		start();
		sleep(1100);
		press(OK);
		return afterIntro();
	}

	/** Waits for the menu and for its items to slide in; keys are ignored until then. */
	static MenuScreen afterIntro() {
		MenuScreen menu = (MenuScreen) waitFor(MenuScreen.class, 3000);
		sleep(1500);
		return menu;
	}

	static void press(int code) {
		MIDletBridge.getMIDletAccess(app).getDisplayAccess().keyPressed(code);
		sleep(150);
	}

	static void press(int code, int times) {
		for (int i = 0; i < times; i++) {
			press(code);
		}
	}

	static Displayable current() {
		return app.display.getCurrent();
	}

	/** Waits up to ms for the current screen to be of the given class. */
	static Displayable waitFor(Class screen, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!screen.isInstance(current()) && System.currentTimeMillis() < end) {
			sleep(50);
		}
		return current();
	}

	/** Reads a private field of a screen, such as CricketCanvas's state. */
	static Object get(Object target, String name) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	static int getInt(Object target, String name) {
		return ((Integer) get(target, name)).intValue();
	}

	/** Waits up to ms for an int field of the current screen to reach the value. */
	static boolean waitForInt(String name, int value, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (getInt(current(), name) == value) {
				return true;
			}
			sleep(20);
		}
		return false;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
