/*
 * Holds a horizontal strip of equally wide frames cut from one image and draws a chosen frame
 * through a per-frame timeline. Each timeline row gives an x offset, a y offset from the vertical
 * centre, and four values passed on to Renderer.drawClippedImage. drawByTime picks the frame from
 * elapsed time and either holds the last frame or loops.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {

	public int frameWidth;
	public int frameHeight;
	public boolean visible;
	public int duration;
	public int frameCount;
	public int frame;
	public int offset;
	public int[][] frames;
	public int[] position;
	public boolean looping;
	/** The stroke being played: 0 none yet, 1..3, -1 handed to the field view. */
	public int action;
	private Image image;

	public SpriteAnimation() {
		visible = true;
		position = new int[2];
		this.frameCount = 0;
		this.offset = 0;
		this.looping = false;
	}

	public SpriteAnimation(String image, int duration, int offset, int frames,
			int[][] timeline) {
		this.visible = true;
		this.position = new int[2];
		this.frameCount = 0;
		this.offset = 0;
		this.looping = false;
		this.image = null;
		try {
			// The image is read from /Res/<name>.png on the class path.
			this.image = Image.createImage("/Res/" + image + ".png");
		} catch (Exception e) {
		}
		setFrames(this.image, duration, offset, frames, timeline);
	}

	public final void setFrames(Image source, int duration, int offset,
			int frames, int[][] timeline) {
		this.image = source;
		this.frameHeight = this.image.getHeight();
		// frameWidth is the image width divided by the frame count.
		this.frameWidth = (this.image.getWidth() / frames);
		this.duration = duration;
		this.frames = timeline;
		this.frameCount = frames;
	}

	public final void drawByTime(Graphics graphic, int x, int y, long start) {
		this.position[0] = x;
		this.position[1] = y;
		// A start time of 0 means not started, so frame 0 is drawn.
		if (start == 0L) {
			drawFrame(graphic, x, y, 0);
			return;
		}
		long time;
		if (((time = System.currentTimeMillis()) - start >= this.duration)
				&& (!this.looping)) {
			drawFrame(graphic, x, y, this.frameCount - 1);
			this.frame = (this.frameCount - 1);
			return;
		}
		// frame = elapsed * 10000 / (duration * 10000 / frameCount). With duration 400 and 4
		// frames each frame lasts 100 ms, so 250 ms elapsed gives frame 2; the modulo wraps
		// looping animations.
		this.frame = (int) ((time - start) * 10000L / (this.duration * 10000
				/ this.frameCount));

		this.frame %= this.frameCount;
		drawFrame(graphic, x, y, this.frame);
	}

	public final void drawFrame(Graphics graphic, int x, int y, int frame) {
		if (!this.visible) {
			return;
		}
		this.position[0] = x;
		this.position[1] = y;
		// Out-of-range frame numbers draw nothing, and an invisible sprite returns before updating
		// its position.
		if ((frame < this.frameCount) && (frame >= 0)) {
			Renderer.drawClippedImage(graphic, this.image, x
					+ this.frames[frame][0], y - this.frameHeight / 2
					+ this.frames[frame][1], this.frames[frame][2],
					this.frames[frame][3], this.frames[frame][4],
					this.frames[frame][5]);
		}
	}
}
