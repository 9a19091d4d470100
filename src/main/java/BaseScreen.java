/*
 * Abstract full-screen canvas that paints the shared backdrop: a sky image drawn twice side by
 * side at half of Renderer.scrollX, then an overlay hook, then a pitch strip and grass, and it
 * advances the scroll once per paint. Screens start hidden, and subclasses clear the flag when
 * shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends Canvas {
	protected App app;
	protected boolean hidden = true;

	BaseScreen( App app) {
		this.app = app;
		this.hidden = true;
	}
	public abstract void paint(Graphics g);

	protected final void drawFrame(Graphics g, boolean blend) {
		g.setClip(0, 0, CricketData.screenSize[0], CricketData.screenSize[1]);
		// sky scrolling part
		g.drawImage(this.app.sky, Renderer.scrollX / 2, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.app.sky, Renderer.scrollX / 2 + this.app.sky.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		drawOverlay(g);

		// Pitch part
		if (blend)
			g.drawImage(this.app.pitchEdge, 0, CricketData.screenSize[1], Graphics.LEFT | Graphics.BOTTOM);
		else {
			g.drawImage(this.app.pitch, 0, CricketData.screenSize[1], Graphics.LEFT | Graphics.BOTTOM);
		}

		// Grass part
		g.drawImage(this.app.grass, CricketData.screenSize[0], CricketData.screenSize[1], Graphics.RIGHT | Graphics.BOTTOM);
		// scrollX drops by one per paint and wraps to 0 once scrollX / 2 reaches minus the sky
		// width. For example, a 176-wide sky resets at scrollX -352, and the second copy fills the
		// gap until then.
		if (Renderer.scrollX / 2 > -1 * this.app.sky.getWidth()) {
			Renderer.scrollX -= 1;
		}
		else {
			Renderer.scrollX = 0;
		}
	}

	public void drawOverlay(Graphics g) {
	}
}
