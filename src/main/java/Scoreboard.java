/*
 * Holds both innings' scores and draws them two ways: a compact in-game box with seven-segment
 * numbers, and a full result panel with a headline, team codes, and runs, outs and extras. The
 * per-innings arrays are indexed by inning, and from inning 1 onward the result compares innings 1
 * with innings 0. loadImages or loadInningImages must run before drawScoreboard, and releaseImages
 * drops the panel images again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scoreboard {

	/**
	 * Loaded once at class initialisation; each badge is null if its resource cannot be read.
	 */
	public static final Image leftBadge = Renderer.loadImage("b1");
	public static final Image rightBadge = Renderer.loadImage("b2");

	public int[] teamIds = { -1, -1 };
	public int[] overs = { 1, 1 };
	public int[] runs = { 0, 0 };
	public int[] outs = { 0, 0 };
	public int[] extras = { 0, 0 };
	public int inning = 0;
	public int format = 3;
	public int stage = 0;
	public int turn = 0;

	public int firstSlot = 0;
	public int secondSlot = 1;

	/**
	 * Row d lists the segments, as indexes into segmentLines, that form digit d.
	 */
	private int[][] digitSegments = {{0, 1, 2, 3, 4, 5}, {1, 2}, {0, 1, 6, 4, 3},
						  			 {0, 1, 2, 3, 6}, {5, 6, 1, 2}, {5, 6, 2, 3, 0},
						   			 {0, 5, 4, 3, 2, 6}, {0, 1, 2}, {0, 1, 2, 3, 4, 5, 6},
						   			 {0, 1, 2, 3, 5, 6}};
	/**
	 * Each segment is a line (x1, y1, x2, y2) in a 3-wide, 6-tall cell, in the order top, upper
	 * right, lower right, bottom, lower left, upper left, middle.
	 */
	private int[][] segmentLines = {{0, 0, 3, 0}, {3, 0, 3, 3}, {3, 3, 3, 6},
						 			{0, 6, 3, 6}, {0, 3, 0, 6}, {0, 0, 0, 3},
						 			{0, 3, 3, 3}};

	public int secondTeam = 1;
	public int firstTeam = 0;

	private Image imgBackground;
	private Image imgLeft;
	private Image imgRight;

	public Scoreboard(int inning, int format, int stage) {
		this.inning = inning;
		this.format = format;
		this.stage = stage;
	}

	/**
	 * Draws the current innings' runs, outs and over.ball at fixed offsets from (x, y). In the
	 * second innings it also draws the first innings' runs and outs in a second badge at x =
	 * CricketData.sizes[0].
	 */
	public final void drawBallBox(Graphics g, int x, int y) {
		g.drawImage(leftBadge, x - 1, y + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(16755816);
		drawNumber(g, this.runs[this.inning], x + 2 + 17, y + 13);
		drawNumber(g, this.outs[this.inning], x + 2 + 33, y + 13);
		// overs holds a ball count that ballsToOvers splits into over and ball; the one-pixel line
		// at x + 52 is the dot between them.
		int[] overInfo = ballsToOvers(this.overs[this.inning]);
		drawNumber(g, overInfo[0], x + 2 + 45, y + 13);
		g.drawLine(x + 2 + 50, y + 19, x + 2 + 50, y + 19);
		drawNumber(g, overInfo[1], x + 2 + 45 + 7, y + 13);
		if (this.inning == 1) {
			int x2 = CricketData.sizes[0];
			g.drawImage(rightBadge, x2 + 1, y + 1, Graphics.LEFT | Graphics.TOP);
			drawNumber(g, this.runs[this.inning - 1], x2 + 2 + 16, y + 13);
			drawNumber(g, this.outs[this.inning - 1], x2 + 2 + 30, y + 13);
		}
	}

	public final void loadInningImages(int x) {
		loadImages(x, true);
	}

	/**
	 * newsbg is always loaded. Then newsf0/newstw are used if computeResult differs from x,
	 * otherwise newsf1/newsto. A draw (2) overrides this with newsf2, and lastInning overrides
	 * everything with newsf3. loadInningImages always passes true.
	 */
	public final void loadImages(int x, boolean lastInning) {
		this.imgBackground = Renderer.loadImage("newsbg");
		int res;
		if ((res = computeResult()) != x) {
			this.imgLeft = Renderer.loadImage("newsf0");
			this.imgRight = Renderer.loadImage("newstw");
		} else {
			this.imgLeft = Renderer.loadImage("newsf1");
			this.imgRight = Renderer.loadImage("newsto");
		}
		if(res == 2) {
			this.imgLeft = Renderer.loadImage("newsf2");
			this.imgRight = Renderer.loadImage("newsto");
		}
		if (lastInning) {
			this.imgLeft = Renderer.loadImage("newsf3");
			this.imgRight = Renderer.loadImage("newsto");
		}
	}

	public final void releaseImages() {
		this.imgBackground = null;
		this.imgLeft = null;
		this.imgRight = null;
		System.gc();
	}

	public final void drawScoreboard(Graphics g, int x) {
		// teamIds start as -1, so both must be set before this runs or the lookup throws.
		String teamNames = CricketData.teamCodes[this.teamIds[this.firstTeam]]
				+ " - " + CricketData.teamCodes[this.teamIds[this.secondTeam]];
		g.drawImage(this.imgBackground, CricketData.screenSize[0] / 2, CricketData.screenSize[1] / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(this.imgRight, CricketData.screenSize[0] / 2 - 20 + this.imgLeft.getWidth(), 38, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.imgLeft, CricketData.screenSize[0] / 2 - 22, 38, Graphics.LEFT | Graphics.TOP);
		g.setColor(0);
		// xFix2 is where the second team code starts. Each stat row right-aligns the first side's
		// value just before it and draws "- " plus the second side's value from it, lining the
		// numbers up under the names.
		int xFix = CricketData.screenSize[0] / 2 - 40 + 44;
		int xFix2 = xFix + g.getFont().stringWidth(CricketData.teamCodes[this.teamIds[this.firstTeam]] + " ");
		g.setColor(0);
		String text = resultText(x);
		if (this.inning == 0)
			text = "HALF TIME";
		g.drawString(text, CricketData.screenSize[0] / 2, 18, Graphics.HCENTER | Graphics.TOP);
		g.setColor(5592405);
		g.drawString(teamNames, xFix, 100, Graphics.LEFT | Graphics.TOP);
		int y = 100 + g.getFont().getHeight();
		g.drawString("Runs:", CricketData.screenSize[0] / 2 - 40, y,
				Graphics.LEFT | Graphics.TOP);
		g.drawString(this.runs[this.firstSlot] + " ", xFix2, y, Graphics.RIGHT | Graphics.TOP);
		g.drawString("- " + this.runs[this.secondSlot], xFix2, y, Graphics.LEFT | Graphics.TOP);
		y += g.getFont().getHeight();

		g.drawString("Outs:", CricketData.screenSize[0] / 2 - 40, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(this.outs[this.firstSlot] + " ", xFix2, y, Graphics.RIGHT | Graphics.TOP);
		g.drawString("- " + this.outs[this.secondSlot], xFix2, y, Graphics.LEFT | Graphics.TOP);
		y += g.getFont().getHeight();

		g.drawString("Extras:", CricketData.screenSize[0] / 2 - 40, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(this.extras[this.firstSlot] + " ", xFix2, y, Graphics.RIGHT | Graphics.TOP);
		g.drawString("- " + this.extras[this.secondSlot], xFix2, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * x is the viewer's side: a result equal to x reads as LOSER and any other non-draw as WINNER.
	 * The inning 0 check runs first, so computeResult's 3 does not reach this comparison.
	 */
	private String resultText(int x) {
		if (this.inning == 0)
			return "";
		int res;
		if ((res = computeResult()) == 2)
			return "GAME DRAWN!";
		if (res != x)
			return "WINNER!";
		return "LOSER!";
	}

	/**
	 * Returns 0 when the earlier innings scored more, 1 when the later one did, 2 on equal runs,
	 * and 3 before the second innings.
	 */
	private int computeResult() {
		if (this.inning < 1)
			return 3;
		int res = 2;
		if (this.runs[(this.inning - 1)] > this.runs[this.inning])
			res = 0;
		if (this.runs[(this.inning - 1)] < this.runs[this.inning])
			res = 1;
		if (this.runs[(this.inning - 1)] == this.runs[this.inning])
			res = 2;
		return res;
	}

	/**
	 * Draws right to left, with units at offsetX, tens 5 pixels left and hundreds 10 pixels left.
	 * Leading zeros are suppressed, so 7 draws one digit and 105 draws 1, 0, 5. n must be 0 to 999
	 * for the digit lookups to stay in range.
	 */
	private void drawNumber(Graphics g, int n, int offsetX, int offsetY) {
		boolean empty = true;
		int hundreds;
		if ((hundreds = n / 100) == 0)
			empty = true;
		else {
			empty = false;
			drawDigit(g, hundreds, offsetX - 8 - 2, offsetY);
		}
		int ten;
		if ((ten = n / 10 % 10) != 0 || (!empty)) {
			empty = false;
			drawDigit(g, ten, offsetX - 4 - 1, offsetY);
		}
		drawDigit(g, n % 10, offsetX, offsetY);
	}

	private static int[] ballsToOvers(int balls) {
		int[] overInfo = { 1, 0 };
		if (balls != 0) {
			// Balls count from 1: 6 gives over 1 ball 6, 7 gives over 2 ball 1, and 0 keeps the
			// default of 1 and 0.
			overInfo[0] = 1 + (balls - 1) / 6;
			overInfo[1] = 1 + (balls - 1) % 6;
		}
		return overInfo;
	}

	private void drawDigit(Graphics g, int digit, int offsetX, int offsetY) {
		for (int i = 0; i < digitSegments[digit].length; i++) {
			g.drawLine(segmentLines[digitSegments[digit][i]][0] + offsetX,
					   segmentLines[digitSegments[digit][i]][1] + offsetY,
					   segmentLines[digitSegments[digit][i]][2] + offsetX,
					   segmentLines[digitSegments[digit][i]][3] + offsetY);
		}
	}
}
