/*
 * Shows the splash picture with the same title frames and sliding ball as the menu, for up to six
 * seconds. start schedules run every 50 ms, and run advances the frames and the ball and repaints.
 * paint moves on once the deadline passes, and any key after the first second does so early.
 * finish drops the images, removes the task and opens the menu, screen 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable {

	private long deadline;
	private int frame;
	private Image[] frames = { null, Renderer.loadImage("cricket1"),
			Renderer.loadImage("cricket2"), Renderer.loadImage("cricket3") };

	private int ballX;
	private int[] ballVelocity;
	private Image splashImage;
	private Image ballImage;

	public SplashScreen(App app) {
		setFullScreenMode(true);
		this.app = app;
		this.deadline = (System.currentTimeMillis() + 6000L);
		this.ballVelocity = new int[2];
		splashImage = Renderer.loadImage("splash");
		ballImage = Renderer.loadImage("mBall");
	}

	public final void paint(Graphics canvas) {
		try {
			canvas.setClip(0, 0, getWidth(), getHeight());
			canvas.drawImage(splashImage, 0 + getWidth() / 2, 0
					+ getHeight() / 2, 3);
			if (this.frames[(this.frame / 10)] != null) {
				canvas.drawImage(this.frames[(this.frame / 10)], CricketData.screenSize[0] / 2,
						0, 17);
			}
			canvas.drawImage(ballImage, this.ballX, 6, 20);
			// The deadline is checked in paint, so the switch happens on the first repaint after
			// six seconds.
			if (this.deadline <= System.currentTimeMillis()) {
				keyPressed(0);
			}
		} catch (Exception e) {
		}
	}

	private App app;

	public final void keyPressed(int code) {
		// keys are ignored during the first second of the splash
		if (this.deadline - 6000L + 1000L < System.currentTimeMillis()) {
			finish(2);
		}
	}

	public final void run() {
		repaint();
		if (this.frame < 30) {
			this.frame += 3;
		} else if (this.ballX > 60) {
			this.ballX = (60 + this.ballVelocity[0]
					* CricketData.lookupChance(this.ballVelocity[1]) / 10000);
			this.ballVelocity[1] += 1;
		}
	}

	public final void start() {
		// frame starts at -9, so the first title frame appears later than on the menu: -9 / 10 is
		// 0 in Java, and slot 0 of frames is empty.
		this.frame = -9;
		this.ballX = CricketData.screenSize[0];
		this.ballVelocity[0] = (CricketData.screenSize[0] - 60);
		this.ballVelocity[1] = 0;
		this.app.scheduler.addTask(this, 50);
		this.app.display.setCurrent(this);
	}

	/**
	 * Images are dropped before the menu loads its own, and the task is removed so run stops.
	 */
	private void finish(int nextScreen) {
		splashImage = null;
		ballImage = null;
		this.frames = null;
		StringUtil.collectGarbage();
		this.app.scheduler.removeTask(this);
		this.app.showScreen(nextScreen);
	}
}
