import static org.junit.Assert.*;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1 to 3: the splash, the main menu and Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void job1SplashGoesToTheMenuByItself() {
		Phone.start();
		assertTrue(Phone.current() instanceof SplashScreen);
		assertEquals(3, Phone.app.match.format); // the No. of overs setting, 3 by default
		Phone.press(Phone.OK); // ignored during the first second
		assertTrue(Phone.current() instanceof SplashScreen);
		assertTrue(Phone.waitFor(MenuScreen.class, 8000) instanceof MenuScreen);
	}

	@Test
	public void job2MenuWrapsAndOpens() {
		Phone.afterIntro();
		// up from the first item wraps to Exit, which asks; NO returns to the menu
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue(((Boolean) Phone.get(Phone.current(), "confirmingExit")).booleanValue());
		Phone.press(Phone.BACK);
		assertFalse(((Boolean) Phone.get(Phone.current(), "confirmingExit")).booleanValue());
		// down from Exit wraps to Play game
		Phone.press(Phone.DOWN);
		Phone.press(Phone.OK);
		assertTrue(Phone.waitFor(TossScreen.class, 2000) instanceof TossScreen);
		Phone.press(Phone.BACK);
		assertTrue(Phone.waitFor(MenuScreen.class, 2000) instanceof MenuScreen);
	}

	@Test
	public void job3ExitWithYesEndsTheMidletAfterTheCrack() {
		Phone.afterIntro();
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.OK);
		Phone.sleep(800);
		// the crack is still running
		assertSame(Phone.app, MIDletBridge.getCurrentMIDlet());
		Phone.sleep(2000);
		assertNotSame(Phone.app, MIDletBridge.getCurrentMIDlet());
		try { // the scheduler's Timer has ended with it
			((Timer) Phone.get(Phone.app.scheduler, "timer")).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the Timer still runs");
		} catch (IllegalStateException e) {
		}
	}
}
