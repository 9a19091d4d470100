/*
 * Runs the MIDlet lifecycle, owns the shared images, settings and current match, and switches
 * between screens. The first start builds the match, restores saved settings and any unfinished
 * match from two record stores, then creates the scheduler and the splash; later starts go
 * straight to the menu. Screens call showScreen with a number. It drops every screen reference,
 * enters a finished match in the hall of fame when it qualifies, and then builds and shows the
 * chosen screen, remembering it in last. pauseApp and destroyApp write settings and an in-progress
 * match back, so loadState and saveState must keep the same int order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class App extends MIDlet {

	/**
	 * The display is looked up here because getDisplay needs the MIDlet instance; screens use it
	 * through display to become current.
	 */
	public App() {
		display = Display.getDisplay(this);
	}

	// images
	public Image[] cricketFrames;
	/**
	 * Set by loadImages and cleared by freeImages; the menu draws it sliding in.
	 */
	public Image ball;

	// screens
	private SplashScreen splashScreen;
	private CricketCanvas gameScreen;
	private MenuScreen menuScreen;
	private OptionsScreen optionsScreen;
	private HallOfFameScreen hallOfFame;
	private HelpScreen helpScreen;
	private TossScreen tossScreen;

	// system and data
	private boolean firstRun = true;
	/**
	 * True when the settings store already has record 1, so saveState overwrites it with
	 * setRecord; loadState clears it on an empty store so the first save uses addRecord instead.
	 */
	private boolean settingsSaved = true;
	/**
	 * Holds whichever record store loadState or saveState has open; it is nulled after each close,
	 * and showScreen also drops it.
	 */
	private RecordStore rs;
	public Display display;
	/**
	 * Created on the first start with arguments 50 and 10; screens add themselves as periodic
	 * tasks and remove themselves before calling showScreen.
	 */
	public TaskScheduler scheduler;
	/**
	 * Maps raw key codes to the action numbers that key handlers switch on.
	 */
	public KeyValueTable resources;

	// settings and match state
	public int[] settings = CricketData.settings;
	/**
	 * An inning of -1 means no match is in progress: no Resume entry and nothing saved to continue.
	 * An inning of 2 is checked against the hall of fame on the next screen change.
	 */
	public Scoreboard match;
	/**
	 * The player's role: 0 batting, 1 bowling (during the toss, the player's call). It is also a
	 * side index for runs and outs. With playerRole 0 the pair compared is runs[1] against runs[0];
	 * with playerRole 1 it is runs[0] against runs[1].
	 */
	public int playerRole = 0;
	/**
	 * Set while menu track 2 is playing, so moving between menu screens does not restart it;
	 * cleared wherever sound is stopped for a game, for quitting or on pause.
	 */
	public boolean menuMusicOn = false;
	/**
	 * Saved and restored together with the match fields.
	 */
	public int progress = 0;
	public int status = 0;
	public long flightStart, handoverTime;
	/** The ball the close view hands to the field view. */
	public Projectile fieldBall;
	public int fieldLayout = 0;
	/** The highlighted Help row. */
	public int helpRow = 0;

	/**
	 * The current text screen for Rules, Controls, Game Play or About, held so showScreen can drop
	 * it with the other screens.
	 */
	private ScrollTextScreen dialog;
	/**
	 * The screen shown most recently; pauseApp removes it from the scheduler when no game screen
	 * exists.
	 */
	private Runnable last;

	// start of application
	protected final void startApp() {
		try {
			// The first start builds everything. A resume after pauseApp only reloads state and
			// the hall of fame, which pauseApp dropped, and then opens the menu.
			if (firstRun == true) {
				firstRun = false;

				// The match must exist before loadState, which writes saved fields straight into
				// it. The over count is the overLabels entry chosen by settings[2], parsed as a
				// decimal int.
				match = new Scoreboard(-1, Integer.parseInt(CricketData.overLabels[settings[2]]
						.trim(), 10), settings[3]);

				loadState();

				scheduler = new TaskScheduler(50, 10);
				resources = new KeyValueTable(CricketData.pairs);

				splashScreen = new SplashScreen(this);
				splashScreen.start();

				hallOfFame = new HallOfFameScreen(this);

				// Three sound players, 0 to 2, are loaded; a settings[0] of 1 turns sound on and
				// any other value turns it off.
				SoundPlayer.loadPlayer(1);
				SoundPlayer.loadPlayer(0);
				SoundPlayer.loadPlayer(2);
				if (settings[0] == 1) {
					SoundPlayer.setEnabled(true);
				} else {
					SoundPlayer.setEnabled(false);
				}
			} else {
				// pauseApp saved the state and loadState deletes the continue store after reading
				// it, so a match saved on pause is read back exactly once here.
				loadState();

				hallOfFame = new HallOfFameScreen(this);

				showScreen(2);
			}
		} catch (Exception e) {
		}
	}

	protected final void pauseApp() {
		// State is saved before anything is torn down, while match still holds the in-progress
		// data.
		saveState();

		SoundPlayer.stop();
		this.menuMusicOn = false;
		// A running game is ended through endGame(true); otherwise the last shown screen's task is
		// removed so nothing keeps ticking while paused.
		if (gameScreen != null)
			gameScreen.endGame(true);
		else if (last != null) {
			scheduler.removeTask(last);
		}
		// No case matches -1, so this only clears screen references. A finished match is left
		// for the screen change at startApp, which enters it in the hall of fame.
		showScreen(-1);
		// Images are freed here; showScreen(2) on resume reloads them because hasImages then
		// reports false.
		freeImages();

		// Scores are written before the hall of fame is dropped; startApp builds a new one on
		// resume.
		hallOfFame.saveScores();
		hallOfFame = null;

		System.gc();
	}

	protected final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// Settings and any unfinished match are saved, then the scores (already saved by pauseApp
		// when it dropped the hall of fame), before the scheduler and the MIDlet end.
		saveState();
		if (hallOfFame != null)
			hallOfFame.saveScores();
		scheduler.cancel();
		notifyDestroyed();
	}

	// image handling tools =============================================

	public Image sky, grass, pitch, pitchEdge;
	public Image arrows, scroll;

	/**
	 * Loads every image that freeImages clears. hasImages tests only sky, which is loaded first.
	 */
	public final void loadImages() {
		sky = Renderer.loadImage("mraky01");
		grass = Renderer.loadImage("mGrass");
		// The pitch variant is picked by CricketData.pitchVariant.
		pitch = Renderer.loadImage("mB" + CricketData.pitchVariant);
		pitchEdge = Renderer.loadImage("mBn");
		ball = Renderer.loadImage("mBall");
		// title frames 1..3, slot 0 stays empty
		cricketFrames = new Image[4];
		for (int i = 1; i < 4; i++)
			cricketFrames[i] = Renderer.loadImage("cricket" + i);
		arrows = Renderer.loadImage("arrows");
		scroll = Renderer.loadImage("scroll");
	}

	/**
	 * Only sky is tested, since loadImages and freeImages set and clear all the images together.
	 */
	public final boolean hasImages() {
		return sky != null;
	}

	/**
	 * Called before a game starts and on pause; the menu and the hall-of-fame path reload the
	 * images when needed.
	 */
	public final void freeImages() {
		sky = null;
		grass = null;
		pitch = null;
		pitchEdge = null;
		ball = null;
		arrows = null;
		scroll = null;
		cricketFrames = null;

		System.gc();
	}

	/**
	 * All screen references are dropped first so only the new screen stays reachable, and the
	 * garbage collector runs before anything new is built.
	 */
	public final void showScreen(int screen) {
		splashScreen = null;
		tossScreen = null;
		gameScreen = null;
		menuScreen = null;
		helpScreen = null;
		optionsScreen = null;
		rs = null;
		dialog = null;

		System.gc();
		StringUtil.collectGarbage();

		// a finished match may enter the hall of fame, but not while the host pauses the MIDlet
		if (match.inning == 2 && screen != -1) {
			// inning is reset before the check, so a finished match is handled only once whether
			// or not it qualifies.
			match.inning = 0;
			if (hallOfFame.qualifies(match.runs[Math.abs(playerRole - 1)],
					match.runs[playerRole], match.outs[Math.abs(playerRole - 1)],
					match.outs[playerRole])) {

				hallOfFame.insertScore(match.teamIds[0], match.teamIds[1],
						match.runs[Math.abs(playerRole - 1)], match.runs[playerRole],
						match.outs[Math.abs(playerRole - 1)], match.outs[playerRole]);
				hallOfFame.saveScores();

				// A finished game arrives with images freed and music stopped by case 3, so both
				// are restored before the hall of fame appears.
				if (!hasImages()) {
					loadImages();
				}
				if (settings[0] == 1 && !this.menuMusicOn) {
					SoundPlayer.stop();
					SoundPlayer.play(2, -1);
					this.menuMusicOn = true;
				}
				// The hall of fame replaces the requested screen. newMatch resets the match, and
				// the method returns without reaching the switch.
				last = hallOfFame;
				hallOfFame.show();
				newMatch();
				return;
			}
			// A finished match that does not qualify is still replaced by a fresh one before the
			// requested screen opens.
			newMatch();
		}
		// Numbers without a case, such as -1, 4 and 9, and the empty case 8 show nothing new.
		switch (screen) {
		// Stops the music and ends the MIDlet through quit.
		case 0:
			SoundPlayer.stop();
			this.menuMusicOn = false;

			quit();
			break;
		case 1:
			tossScreen = new TossScreen(this);
			last = tossScreen;
			tossScreen.show();
			break;
		case 2:
			// Menu track 2 is started only once; menuMusicOn blocks a restart when moving between
			// menus.
			if (settings[0] == 1 && !this.menuMusicOn) {

				SoundPlayer.stop();
				SoundPlayer.play(2, -1);

				this.menuMusicOn = true;
			}
			if (!hasImages()) {
				loadImages();
			}
			// Resume is offered whenever the match has an inning other than -1.
			menuScreen = new MenuScreen(this, match.inning != -1);
			last = menuScreen;
			menuScreen.show();

			break;
		case 3:
			// Images are freed and menu music stopped before the game canvas is built, and init
			// runs before start.
			freeImages();
			System.gc();

			SoundPlayer.stop();
			this.menuMusicOn = false;

			gameScreen = new CricketCanvas(this);
			last = gameScreen;
			gameScreen.init();
			gameScreen.start();

			break;
		case 5:
			last = hallOfFame;
			hallOfFame.show();

			break;
		case 6:
			// Options is given whether a match is running and the hall of fame.
			optionsScreen = new OptionsScreen(this, match.inning != -1, hallOfFame);
			last = optionsScreen;
			optionsScreen.show();

			break;
		case 7:
			helpScreen = new HelpScreen(this);
			last = helpScreen;
			helpScreen.show();

			break;
		case 8:
			break;
		case 10:
			// Each text screen gets a title and one string that uses '|' between rows, plus the
			// label array with null and BACK and the int pair 10 and 0xFFFFFFFF.
			dialog = new ScrollTextScreen(
					this,
					"Rules",
					"DEFINITIONS / RULES|----------"
							+ "|Using simplified cricket rules, your objective is to score more runs than your opponent (AI)."
							+ "| |Boundary:"
							+ "|The white oval which marks the border of the playing field."
							+ "| |Batsman:"
							+ "|Each side has two batsmen on the field at one time, one at each wicket. Batsmen try to score runs by hitting the ball to the boundary or by running between the creases after the ball is hit into play."
							+ "| |Crease:|The white lines marking the pitch."
							+ "| |Bowler/Bowling:"
							+ "|The bowler delivers the ball to the batsman by bowling the ball as fast as possible, trying to get the batsman out by hitting and breaking his wicket."
							+ "| |Extras:"
							+ "|Extras are runs scored by means other than when the ball is hit by a batsman."
							+ "| |Innings:"
							+ "|An inning is the offensive play of each side and consists of certain number of overs (can be set in options) or four outs. A game consists of one inning for each side."
							+ "| |No-ball:"
							+ "|An illegal delivery of the ball to the batsman occurs when the bowler oversteps the crease and results in an Extra run for the opposing side."
							+ "| |Out:"
							+ "|The aim of the fielders is to get the batsmen out in one of the following ways:"
							+ "|Bowled out - The batsman misses the bowled ball and it hits and breaks the wicket."
							+ "|Caught out - A fielder catches the ball on the full after the batsman has hit it."
							+ "|Run out - A fielder breaks a wicket while the batsmen are out of the creases."
							+ "| |Over:|An over is when one bowler has completed six balls."
							+ "| |Pitch:"
							+ "|The rectangle in the center of the playing field marked by white lines, called creases."
							+ "| |Run:"
							+ "|A point is called a run in cricket. When the ball is hit into play, a run is scored when the batsmen change places by reaching the opposite crease. Furthermore, 6 runs are scored by hitting the ball to the boundary on the full, 4 runs if it lands first."
							+ "| |Toss:"
							+ "|A coin toss starts the game. The winner of the toss may elect to bat or bowl first."
							+ "| |Wicket:"
							+ "|Wickets are positioned at opposite ends of the pitch. Outs are made when a bowler or fielder hits and breaks a wicket.",
					new String[] { null, "BACK" }, new int[] { 10, 0xFFFFFFFF });

			last = dialog;
			dialog.show();

			break;
		case 11:
			dialog = new ScrollTextScreen(
					this,
					"Controls",
					"CONTROLS" + "|----------" + "|Batting:"
							+ "|To left - 4, left" + "|To center - 2, up"
							+ "|To right - 6, right" + "|Run - 5" + "|Bowling:"
							+ "|Aim left - 4, left" + "|Aim right - 6, right"
							+ "|Aim up - 2, up" + "|Aim down - 8, down"
							+ "|Run/bowl - 5" + "|Fielding:" + "|Throw - 5",
					new String[] { null, "BACK" }, new int[] { 10, 0xFFFFFFFF });

			last = dialog;
			dialog.show();

			break;
		case 12:
			dialog = new ScrollTextScreen(
					this,
					"Game Play",
					"GAME PLAY"
							+ "|----------"
							+ "|Start the game by selecting NEW GAME in the main menu."
							+ "|Choose your team and your opponent's team."
							+ "|Select heads or tails for the coin toss. If you win the toss, select whether to bowl or bat first."
							+ "| |Batting:"
							+ "|The lightning rectangle indicates where the bowler is aiming his throw. Defend the wicket and try to hit the ball, matching your swing to the bowlers delivery by using the batting control keys. If you hit the ball, you may try to earn some runs for your side by pressing the '5' key to run. The batsmen need not run if you think an out may be made."
							+ "| |Bowling:"
							+ "|Use the direction keys to aim your delivery using the cross-hairs. Press the '5' key to start your run-up to the crease and again to release the ball. If you overstep the crease, a no-ball is called and your opponent's side earns one Extra run."
							+ "| |Fielding:"
							+ "|Your defensive players will field the ball automatically. When your fielder has the ball, quickly press '5' to throw the ball to the wicket. Careful, your fielders may sometimes overthrow the wicket!"
							+ "| |Game End:"
							+ "|The game ends when both sides have completed their innings. Your best scores will be automatically stored in the HALL OF FAME."
							+ "| |STATISTICS"
							+ "|R - # of runs the side has already won"
							+ "|O - # of batsmen that are already out"
							+ "|O - formatted as A.B - A = current over #, B = ball # in current over"
							+ "| |ENJOY THE GAME!",
					new String[] { null, "BACK" }, new int[] { 10, 0xFFFFFFFF });

			last = dialog;
			dialog.show();

			break;
		case 13:
			// The About text inserts the MIDlet-Version property from the application descriptor.
			dialog = new ScrollTextScreen(this, "About", "Cricket|" + "(v"
					+ getAppProperty("MIDlet-Version") + ")" + "| " + "|Contact us:"
					+ "|help@gamestudio.example" + "| "
					+ "|©" + " 2005 "
					+ "Gamestudio Inc.|All rights reserved.",
					new String[] { null, "BACK" }, new int[] { 10, 0xFFFFFFFF });

			last = dialog;
			dialog.show();
		}
	}

	/**
	 * destroyApp saves the state and ends the MIDlet; the checked exception it declares is
	 * ignored.
	 */
	public final void quit() {
		try {
			destroyApp(true);
		} catch (MIDletStateChangeException e) {
		}
	}

	/**
	 * Replaces the match with a fresh one at inning -1, so the menu shows no Resume entry. The
	 * match uses the over count and settings[3] current at the time of the call.
	 */
	public final void newMatch() {
		match = null;
		StringUtil.collectGarbage();
		match = new Scoreboard(-1, Integer.parseInt(CricketData.overLabels[settings[2]].trim(),
				10), settings[3]);
	}

	/**
	 * Reads the settings store and then the continue store. Both are opened with create set to
	 * true, so a missing store is created empty rather than failing.
	 */
	private void loadState() {
		try {
			this.rs = RecordStore.openRecordStore("IdCricketSettings", true);
			if (this.rs.getNumRecords() != 0) {
				byte[] ardata;
				if ((ardata = this.rs.getRecord(1)) != null) {
					try {
						ByteArrayInputStream buffer = new ByteArrayInputStream(
								ardata);
						DataInputStream in = new DataInputStream(buffer);
						// One int is read per settings slot, in saveState's order. settings is the
						// same array as CricketData.settings, so this updates it too. A short record
						// stops at IOException and leaves later slots unchanged.
						for (int counter = 0; counter < this.settings.length; counter++) {
							this.settings[counter] = in.readInt();
						}
						in.close();
					} catch (IOException e) {
					}
				}
			} else {
				this.settingsSaved = false;
			}
			this.rs.closeRecordStore();
			this.rs = null;

			this.rs = RecordStore.openRecordStore("IdCricketContinue", true);
			if (this.rs.getNumRecords() != 0) {
				byte[] ardata;
				if ((ardata = this.rs.getRecord(1)) != null) {
					try {
						ByteArrayInputStream buffer = new ByteArrayInputStream(
								ardata);
						DataInputStream in = new DataInputStream(buffer);

						// Ints are read in exactly the order saveState writes them. A record cut
						// short stops at the IOException and leaves the match only partly filled.
						playerRole = in.readInt();
						match.inning = in.readInt();
						match.format = in.readInt();
						match.stage = in.readInt();
						match.teamIds[0] = in.readInt();
						match.teamIds[1] = in.readInt();
						match.runs[0] = in.readInt();
						match.runs[1] = in.readInt();
						match.outs[0] = in.readInt();
						match.outs[1] = in.readInt();
						match.extras[0] = in.readInt();
						match.extras[1] = in.readInt();
						match.overs[0] = in.readInt();
						match.overs[1] = in.readInt();
						progress = in.readInt();
						match.inning = in.readInt();
						match.turn = in.readInt();
						in.close();
					} catch (IOException e) {
					}
				}
			}
			this.rs.closeRecordStore();
			this.rs = null;

			// a saved match can be resumed only once
			RecordStore.deleteRecordStore("IdCricketContinue");
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Writes the settings as record 1 of the settings store and then, when a match is in progress,
	 * the match as one record in the continue store. Any RecordStoreException, including the ones
	 * thrown when writing to a byte buffer fails, ends the save silently.
	 */
	private void saveState() {
		try {
			this.rs = RecordStore.openRecordStore("IdCricketSettings", true);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			byte[] ardata;
			
			try {
				for (int counter = 0; counter < this.settings.length; counter++) {
					out.writeInt(this.settings[counter]);
				}
				ardata = buffer.toByteArray();
				out.close();
			} catch (IOException e) {
				throw new RecordStoreException();
			}
			if (this.settingsSaved) {
				this.rs.setRecord(1, ardata, 0, ardata.length);
			} else {
				this.rs.addRecord(ardata, 0, ardata.length);
				this.settingsSaved = true;
			}
			this.rs.closeRecordStore();
			this.rs = null;

			// Nothing is written for inning -1, so after loadState's delete no continue record
			// exists until a match is saved.
			if (match.inning != -1) {
				this.rs = RecordStore.openRecordStore("IdCricketContinue", true);
				try {
					ByteArrayOutputStream matchBuffer = new ByteArrayOutputStream();
					DataOutputStream matchOut = new DataOutputStream(
							matchBuffer);

					matchOut.writeInt(playerRole);
					matchOut.writeInt(match.inning);
					matchOut.writeInt(match.format);
					matchOut.writeInt(match.stage);
					matchOut.writeInt(match.teamIds[0]);
					matchOut.writeInt(match.teamIds[1]);
					matchOut.writeInt(match.runs[0]);
					matchOut.writeInt(match.runs[1]);
					matchOut.writeInt(match.outs[0]);
					matchOut.writeInt(match.outs[1]);
					matchOut.writeInt(match.extras[0]);
					matchOut.writeInt(match.extras[1]);
					matchOut.writeInt(match.overs[0]);
					matchOut.writeInt(match.overs[1]);
					matchOut.writeInt(progress);
					matchOut.writeInt(match.inning);
					matchOut.writeInt(match.turn);
					
					ardata = matchBuffer.toByteArray();
					matchOut.close();
				} catch (IOException e) {
					throw new RecordStoreException();
				}
				// addRecord is used because loadState deletes the store, and the first record
				// added to an empty store gets id 1, the id loadState reads.
				this.rs.addRecord(ardata, 0, ardata.length);
				this.rs.closeRecordStore();
				this.rs = null;
			}
		} catch (RecordStoreException e) {
		}
	}
}
