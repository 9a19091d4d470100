import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 7 to 12: the toss and a whole match, left, resumed, paused by the host and finished. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

	static CricketCanvas canvas() {
		return (CricketCanvas) Phone.waitFor(CricketCanvas.class, 3000);
	}

	static int state() {
		return Phone.getInt(canvas(), "state");
	}

	static SpriteAnimation bowler() {
		return (SpriteAnimation) Phone.get(canvas(), "bowlerSprite");
	}

	/** Waits until the bowler's run-up reaches a height within [low, high], then presses fire. */
	static void releaseBetween(int low, int high) {
		long end = System.currentTimeMillis() + 3000;
		int y = bowler().position[1];
		while ((y < low || y > high) && System.currentTimeMillis() < end) {
			Thread.yield();
			y = bowler().position[1];
		}
		MIDletBridge.getMIDletAccess(Phone.app).getDisplayAccess().keyPressed(Phone.FIRE);
	}

	@Test
	public void step1Job07TossPicksTeamsAndRoleAndStartsTheMatch() {
		App app = Phone.start();
		Phone.menu();
		Phone.press(Phone.FIRE);
		TossScreen toss = (TossScreen) Phone.waitFor(TossScreen.class, 2000);
		Phone.sleep(200);
		Phone.press(Phone.FIRE); // your team: AUS
		assertEquals(0, app.match.teamIds[0]);
		Phone.press(Phone.LEFT); // skips AUS and wraps to the last team
		assertEquals(CricketData.teamCodes.length - 1, Phone.getInt(toss, "choice"));
		Phone.press(Phone.RIGHT); // wraps and skips AUS
		assertEquals(1, Phone.getInt(toss, "choice"));
		Phone.press(Phone.FIRE); // opponent: ENG, whose colour is null
		assertEquals(1, app.match.teamIds[1]);
		// tossed until the player bats first, so that the second innings is the bowling one
		for (int attempt = 0; attempt < 10; attempt++) {
			Phone.press(Phone.FIRE); // heads
			long end = System.currentTimeMillis() + 8000;
			while (Phone.getInt(toss, "state") < 3 && System.currentTimeMillis() < end) {
				Phone.sleep(50);
			}
			if (Phone.getInt(toss, "state") == 3 && app.playerRole == 1) {
				Phone.press(Phone.RIGHT); // a toss winner picks the role: batsman
			}
			if (app.playerRole == 0) {
				break;
			}
			assertEquals(4, Phone.getInt(toss, "state"));
			Phone.press(Phone.BACK);
			Phone.afterIntro();
			Phone.press(Phone.FIRE);
			toss = (TossScreen) Phone.waitFor(TossScreen.class, 2000);
			Phone.sleep(200);
			Phone.press(Phone.FIRE, 2);
		}
		assertEquals(0, app.playerRole);
		Phone.press(Phone.OK);
		assertEquals(4, state());
		assertEquals(0, app.match.inning);
		assertEquals(0, app.match.firstSlot);
		assertEquals(1, app.match.secondSlot);
	}

	@Test
	public void step2Job08ComputerBowlsAndThePlayerBats() {
		App app = Phone.app;
		int inning = app.match.inning;
		int balls = app.match.overs[inning];
		// the bowler runs up after 2 s and bowls, or oversteps
		assertTrue(Phone.waitForInt("state", 2, 6000) || Phone.waitForInt("state", 1, 100));
		for (int extras = 1; "No ball".equals(Phone.get(canvas(), "message")); extras++) {
			assertEquals(extras, app.match.extras[inning]);
			assertEquals(balls, app.match.overs[inning]);
			Phone.press(Phone.OK);
			assertTrue(Phone.waitForInt("state", 2, 6000) || Phone.waitForInt("state", 1, 100));
		}
		SpriteAnimation batsman = (SpriteAnimation) Phone.get(canvas(), "batsmanSprite");
		Phone.press(Phone.UP); // stroke to centre
		assertEquals(2, batsman.action);
		assertEquals(14, batsman.frameCount);
		Phone.press(Phone.LEFT); // one stroke a delivery
		assertEquals(2, batsman.action);
		// the delivery ends with a result, in the close view or after the field view
		long end = System.currentTimeMillis() + 15000;
		while (state() != 1 && state() != 10 && System.currentTimeMillis() < end) {
			if (state() == 20) {
				Phone.press(Phone.FIRE); // run
			}
			Phone.sleep(50);
		}
		String message = (String) Phone.get(canvas(), "message");
		assertTrue(message, message.length() > 0);
		assertEquals(balls + 1, app.match.overs[inning]);
		Phone.press(Phone.OK);
		assertTrue(Phone.waitForInt("state", 4, 2000));
	}

	@Test
	public void step3Job09PlayerBowlsAndOversteps() throws Exception {
		App app = Phone.app;
		int inning = app.match.inning;
		app.match.outs[inning] = 4;
		assertTrue(Phone.waitForInt("state", 3, 2000));
		Phone.sleep(300); // keys count once the scoreboard is drawn
		Phone.press(Phone.OK); // second innings: the player bowls
		assertEquals(1, app.playerRole);
		assertEquals(1 - inning, app.match.inning);
		inning = app.match.inning;
		int balls = app.match.overs[inning];
		Phone.press(Phone.UP); // already in the top row
		assertEquals(1, Phone.getInt(canvas(), "batZone"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT, 2); // stops at the right edge
		assertEquals(5, Phone.getInt(canvas(), "batZone"));

		Field hit = CricketCanvas.class.getDeclaredField("playerHit");
		hit.setAccessible(true);
		int delivered = 0;
		do { // bowled again while the result comes in the close view ("No runs", "Howzat!")
			if (delivered++ > 0) {
				Phone.press(Phone.OK);
				assertTrue(Phone.waitForInt("state", 4, 2000));
			}
			Phone.press(Phone.FIRE); // run-up
			releaseBetween(131, 144);
			assertTrue(Phone.waitForInt("state", 2, 2000));
			hit.setBoolean(canvas(), true); // the computer batsman connects
			Projectile ball = (Projectile) Phone.get(canvas(), "ball");
			int stage = app.match.stage;
			assertTrue(ball.speed >= CricketData.minBowlSpeeds[stage] && ball.speed <= CricketData.maxBowlSpeeds[stage]);
			long end = System.currentTimeMillis() + 15000;
			while (state() != 1 && state() != 10 && System.currentTimeMillis() < end) {
				if (state() == 20 && ball.mode > -1) {
					Phone.press(Phone.FIRE); // a fielder holds the ball: throw it
					assertTrue(ball.mode < 0); // thrown (-1), or already arrived (-2)
				}
				Phone.sleep(20);
			}
		} while (state() == 1 && delivered < 4);
		// the field view's banner, left alone, gives way to the next delivery after 3 s
		assertEquals(10, state());
		long shown = System.currentTimeMillis();
		int runs = app.match.runs[inning];
		assertTrue(Phone.waitForInt("state", 4, 4000));
		assertTrue(System.currentTimeMillis() - shown > 2500);
		assertEquals(runs, app.match.runs[inning]);
		assertEquals(balls + delivered, app.match.overs[inning]);

		// released too early: a no-ball, one extra run and no ball counted
		Phone.press(Phone.FIRE);
		releaseBetween(150, 170);
		assertTrue(Phone.waitForInt("state", 1, 2000));
		assertEquals("No ball", Phone.get(canvas(), "message"));
		assertEquals(runs + 1, app.match.runs[inning]);
		assertEquals(1, app.match.extras[inning]);
		assertEquals(balls + delivered, app.match.overs[inning]);
		Phone.press(Phone.OK);
	}

	@Test
	public void step4Job11LeaveForTheMenuAndResume() {
		App app = Phone.app;
		int inning = app.match.inning;
		app.match.runs[inning] = 7;
		Phone.press(Phone.BACK); // PAUSE
		MenuScreen menu = Phone.afterIntro();
		assertEquals(6, ((String[]) Phone.get(menu, "items")).length);
		Phone.press(Phone.FIRE); // Resume game
		canvas();
		assertEquals(inning, app.match.inning);
		assertEquals(7, app.match.runs[inning]);
		assertTrue(Phone.waitForInt("state", 4, 2000));
		// only Sounds and Hints in the options while the match is on
		Phone.press(Phone.BACK);
		Phone.afterIntro();
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		assertEquals(2, ((String[]) Phone.get(Phone.waitFor(OptionsScreen.class, 2000), "options")).length);
		Phone.press(Phone.BACK);
		Phone.afterIntro();
	}

	@Test
	public void step5Job12HostPauseSavesTheMatchAndStartReadsItBackOnce() throws Exception {
		App app = Phone.app;
		int inning = app.match.inning;
		MIDletBridge.getMIDletAccess(app).pauseApp();
		app.newMatch(); // what a new launch would hold
		MIDletBridge.getMIDletAccess(app).startApp();
		assertEquals(inning, app.match.inning);
		assertEquals(7, app.match.runs[inning]);
		assertEquals(1, app.playerRole);
		assertEquals(0, RecordStore.openRecordStore("IdCricketContinue", true).getNumRecords());
		Phone.afterIntro();
		Phone.press(Phone.FIRE); // Resume game
		canvas();
		assertTrue(Phone.waitForInt("state", 4, 3000));
	}

	@Test
	public void step6Job10InningsEndsAtTheOversAndAWinEntersTheHallOfFame() {
		App app = Phone.app;
		int inning = app.match.inning;
		app.match.overs[inning] = app.match.format * 6;
		Phone.sleep(300);
		assertEquals(4, state());
		app.match.overs[inning] = app.match.format * 6 + 1;
		assertTrue(Phone.waitForInt("state", 3, 2000));
		Phone.sleep(300);
		// the player bowls in this second innings: the player's runs are those of the first
		app.match.runs[1 - inning] = 60;
		app.match.runs[inning] = 30;
		Phone.press(Phone.OK);
		HallOfFameScreen hof = (HallOfFameScreen) Phone.waitFor(HallOfFameScreen.class, 3000);
		assertArrayEquals(new int[] { 60, 15, 10, 5 }, (int[]) Phone.get(hof, "wins"));
		assertEquals(-1, app.match.inning);
	}

	@Test
	public void step7Job12AMatchFinishedAsTheHostPausesEntersTheHallOfFameOnceAtTheRestart() throws Exception {
		App app = Phone.app;
		app.match.teamIds[0] = 2;
		app.match.teamIds[1] = 3;
		app.match.runs[0] = 70; // the player's, who bowled second (playerRole 1)
		app.match.runs[1] = 30;
		app.match.inning = 2;
		MIDletBridge.getMIDletAccess(app).pauseApp();
		assertNull(SoundPlayer.current); // no menu music while paused
		MIDletBridge.getMIDletAccess(app).startApp();
		HallOfFameScreen hof = (HallOfFameScreen) Phone.get(app, "hallOfFame");
		Phone.sleep(300);
		assertSame(hof, Phone.current());
		assertArrayEquals(new int[] { 70, 60, 15, 10 }, (int[]) Phone.get(hof, "wins"));
	}
}
