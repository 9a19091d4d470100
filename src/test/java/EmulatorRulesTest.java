import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that need the MIDP host: sprites, the palette swap, the scoreboard, the hall of fame. */
public class EmulatorRulesTest {

	@BeforeClass
	public static void startHost() {
		Phone.start();
	}

	@Test
	public void spriteFrameFollowsTheClock() {
		SpriteAnimation sprite = new SpriteAnimation("wicket", 400, 4, 4, CricketData.wicketFrames);
		assertEquals(17, sprite.frameWidth);
		Graphics g = Image.createImage(176, 204).getGraphics();
		long now = System.currentTimeMillis();
		sprite.drawByTime(g, 0, 0, now - 250);
		assertEquals(2, sprite.frame);
		sprite.drawByTime(g, 0, 0, now - 1000); // over: holds the last frame
		assertEquals(3, sprite.frame);
		sprite.looping = true;
		sprite.drawByTime(g, 0, 0, now - 450); // looping: starts again
		assertEquals(0, sprite.frame);
	}

	@Test(timeout = 10000) // a PNG with a wrong CRC never finishes loading
	public void paletteSwapRecoloursTheIndexedSprite() throws Exception {
		byte[] palette = new byte[54];
		for (int i = 2; i < palette.length; i += 3) {
			palette[i] = (byte) 0xF0;
		}
		Image image = Utils.PaletteImage.load("butterfull", 0, palette);
		assertEquals(532, image.getWidth());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 10, 10, 1, 1);
		assertEquals(0xF0, pixel[0] & 0xFFFFFF);
		// from entry 1 on: entry 0, which the placeholder is drawn with, keeps its colour
		Utils.PaletteImage.load("butterfull", 1, palette).getRGB(pixel, 0, 1, 10, 10, 1, 1);
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void scoreboardNamesWinnerLoserAndDraw() throws Exception {
		Scoreboard match = new Scoreboard(0, 2, 0);
		Method result = Scoreboard.class.getDeclaredMethod("resultText", new Class[] { int.class });
		result.setAccessible(true);
		assertEquals("", result.invoke(match, new Object[] { Integer.valueOf(0) }));
		match.inning = 1;
		match.runs[0] = 10;
		match.runs[1] = 20;
		// x is the player's role in the second innings: 0 batting (the side that scored 20)
		assertEquals("WINNER!", result.invoke(match, new Object[] { Integer.valueOf(0) }));
		assertEquals("LOSER!", result.invoke(match, new Object[] { Integer.valueOf(1) }));
		match.runs[0] = 20;
		assertEquals("GAME DRAWN!", result.invoke(match, new Object[] { Integer.valueOf(0) }));
	}

	@Test
	public void scoreboardDrawsTheHundredsDigitLeftOfTheTens() throws Exception {
		Image image = Image.createImage(40, 20);
		Graphics g = image.getGraphics();
		g.setColor(0);
		Method draw = Scoreboard.class.getDeclaredMethod("drawNumber",
				new Class[] { Graphics.class, int.class, int.class, int.class });
		draw.setAccessible(true);
		draw.invoke(new Scoreboard(0, 2, 0), new Object[] { g, Integer.valueOf(100), Integer.valueOf(20), Integer.valueOf(5) });
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 13, 8, 1, 1); // the 1, in its own cell
		assertEquals(0, pixel[0] & 0xFFFFFF);
		image.getRGB(pixel, 0, 1, 17, 8, 1, 1); // inside the hollow 0 of the tens
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void hallOfFameRanksWinsAndKeepsThemInTheRecordStore() {
		HallOfFameScreen hof = new HallOfFameScreen(Phone.app);
		assertFalse(hof.qualifies(4, 1, 0, 0)); // below third place
		assertFalse(hof.qualifies(30, 30, 0, 0)); // not a win
		assertTrue(hof.qualifies(5, 1, 3, 0)); // same runs as third, fewer outs
		assertFalse(hof.qualifies(5, 1, 4, 0));
		hof.insertScore(2, 3, 12, 8, 1, 2);
		assertArrayEquals(new int[] { 15, 12, 10, 5 }, (int[]) Phone.get(hof, "wins"));
		hof.insertScore(4, 5, 40, 8, 1, 2);
		assertArrayEquals(new int[] { 40, 15, 12, 10 }, (int[]) Phone.get(hof, "wins"));
		hof.saveScores();
		HallOfFameScreen loaded = new HallOfFameScreen(Phone.app);
		assertArrayEquals(new int[] { 40, 15, 12, 0 }, (int[]) Phone.get(loaded, "wins"));
		assertArrayEquals(new int[] { 4, 0, 2, 0 }, (int[]) Phone.get(loaded, "leftValues"));
	}
}
