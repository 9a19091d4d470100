/*
 * These tests run in name order against one emulator session, so each test starts on the screen
 * the one before it left. They reach screens by pressing keys from the menu: two downs for
 * Options, three for Help and one for Hall Of Fame. They read private fields through Phone.get,
 * and they check that settings and record stores are read back after the host pauses and restarts
 * the game.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 4 to 6 and 13: Options, Help, Hall Of Fame and the sounds they switch. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {

	@Test
	public void job04OptionsWrapAndAreReadBackAtTheNextStart() throws Exception {
		App app = Phone.start();
		Phone.menu();
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(OptionsScreen.class, 2000) instanceof OptionsScreen);
		// With no match on, Options lists four rows: Sounds, Hints, overs and level.
		assertEquals(4, ((String[]) Phone.get(Phone.current(), "options")).length);
		Phone.press(Phone.RIGHT); // Sounds off
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT); // Hints off
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT, 2); // overs 3 -> 2 -> 4 (wraps)
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT); // level Pub -> International (wraps)
		Phone.press(Phone.DOWN); // wraps to Sounds
		Phone.press(Phone.RIGHT); // Sounds on
		// Sounds went off and came back on, so only its final value shows here. The other three
		// values record Hints off and the wrapped overs and level.
		assertArrayEquals(new int[] { 1, 0, 2, 2 }, app.settings);
		Phone.press(Phone.BACK);
		assertTrue(Phone.waitFor(MenuScreen.class, 2000) instanceof MenuScreen);

		MIDletBridge.getMIDletAccess(app).pauseApp();
		// Overwriting the array between pauseApp and startApp shows that startApp reads the
		// settings back from storage rather than keeping the values in memory.
		System.arraycopy(new int[] { 0, 1, 0, 0 }, 0, app.settings, 0, 4);
		MIDletBridge.getMIDletAccess(app).startApp();
		assertArrayEquals(new int[] { 1, 0, 2, 2 }, app.settings);
		assertTrue(Phone.afterIntro() instanceof MenuScreen);
	}

	@Test
	public void job05HelpOpensScrollingTextsAndComesBack() {
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(HelpScreen.class, 2000) instanceof HelpScreen);
		Phone.sleep(200);
		// UP from the first Help entry wraps to the last one, About.
		Phone.press(Phone.UP); // wraps to About
		Phone.press(Phone.FIRE);
		ScrollTextScreen about = (ScrollTextScreen) Phone.waitFor(ScrollTextScreen.class, 2000);
		assertTrue(about.lines.toString().indexOf("(v1.0.0)") >= 0);
		Phone.press(Phone.BACK);
		assertTrue(Phone.waitFor(HelpScreen.class, 2000) instanceof HelpScreen);
		Phone.sleep(200);
		Phone.press(Phone.DOWN); // wraps to Rules
		Phone.press(Phone.FIRE);
		ScrollTextScreen rules = (ScrollTextScreen) Phone.waitFor(ScrollTextScreen.class, 2000);
		Phone.press(Phone.UP); // already at the top
		assertEquals(0, Phone.getInt(rules, "scrollOffset"));
		Phone.press(Phone.DOWN);
		// Each DOWN moves the text up 20 pixels, so the offset grows more negative.
		assertEquals(-20, Phone.getInt(rules, "scrollOffset"));
		Phone.press(Phone.RIGHT, 40); // pages down to the end and stops there
		int end = Phone.getInt(rules, "scrollOffset");
		assertTrue(end < -200);
		int[] bounds = (int[]) Phone.get(rules, "bounds");
		// The last page stops at minus the screen height less bounds[3] minus twice 4.
		assertEquals(-(rules.getHeight() - (bounds[3] - 2 * 4)), end);
		Phone.press(Phone.LEFT);
		assertTrue(Phone.getInt(rules, "scrollOffset") > end);
		Phone.press(Phone.BACK);
		assertTrue(Phone.waitFor(HelpScreen.class, 2000) instanceof HelpScreen);
		Phone.press(Phone.BACK);
		assertTrue(Phone.afterIntro() instanceof MenuScreen);
	}

	@Test
	public void job06HallOfFameShowsTheDefaultsAndKeepsThem() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		HallOfFameScreen hof = (HallOfFameScreen) Phone.waitFor(HallOfFameScreen.class, 2000);
		assertArrayEquals(new int[] { 15, 10, 5, 0 }, (int[]) Phone.get(hof, "wins"));
		RecordStore store = RecordStore.openRecordStore("IdCricketHof", false);
		// The store holds three records, though the wins array has four slots.
		assertEquals(3, store.getNumRecords());
		store.closeRecordStore();
		Phone.sleep(200);
		Phone.press(Phone.BACK);
		assertTrue(Phone.afterIntro() instanceof MenuScreen);
	}

	@Test
	public void job13MenuMusicFollowsTheSoundsOption() {
		for (int i = 0; i < 3; i++) {
			// The track name is the failure message, so a missing player shows which track failed
			// to load.
			assertNotNull(CricketData.names[i], SoundPlayer.players[i]);
		}
		assertSame(SoundPlayer.players[2], SoundPlayer.current);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		Phone.waitFor(OptionsScreen.class, 2000);
		Phone.press(Phone.RIGHT); // Sounds off
		// Turning Sounds off stops the current track and clears it, rather than just muting it.
		assertNull(SoundPlayer.current);
		assertFalse(SoundPlayer.enabled);
		Phone.press(Phone.RIGHT); // Sounds on: the menu track starts again
		assertSame(SoundPlayer.players[2], SoundPlayer.current);
	}
}
