import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real App in MicroEmulator (headless, record stores in memory, the
 * project's device descriptor) and presses keys by code, as the phone sends them.
 */
public final class Phone {
	static final int OK = -22, BACK = -21, FIRE = -20, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, MENU = -23;

	static App app;

	static App start() {
		if (app == null) {
			Headless.main(new String[] { "--device", "org/microemu/device/default/cricket.xml",
					"--appclassloader", "system", "App" });
			app = (App) MIDletBridge.getCurrentMIDlet();
		}
		return app;
	}

	static void press(int code) {
		MIDletBridge.getMIDletAccess(app).getDisplayAccess().keyPressed(code);
		sleep(150);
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

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
