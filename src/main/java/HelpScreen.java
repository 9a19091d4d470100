import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseScreen implements Runnable {
	private String[] lines;
	private int scrollY = 0;

	HelpScreen( App app) {
		super( app);
		setFullScreenMode(true);
		this.lines = CricketData.menuItems;
		this.scrollY = 0;
	}

	public final void paint(Graphics g) {
		// Centring needs the font, which is only reachable through Graphics, so it is computed on
		// the first paint. A result of exactly 0 is simply recomputed on each paint.
		if (this.scrollY == 0)
			this.scrollY = CricketData.screenSize[1] / 2 - this.lines.length
					* g.getFont().getHeight() / 2;
		drawFrame(g, false);
		Renderer.drawOutlinedText(g, "Help", CricketData.screenSize[0] / 2, CricketData.sizes[1],
				Graphics.HCENTER | Graphics.TOP);
		// The highlighted row is app.helpRow, a field on App rather than a local index. Rows
		// have no gap between them.
		for (int i = 0; i < this.lines.length; i++)
			Renderer.drawSelectableLabel(g, this.lines[i],
					this.app.helpRow == i, 70, this.scrollY + i
							* (g.getFont().getHeight() + 0),
					Graphics.LEFT | Graphics.TOP);
		Renderer.drawSoftKeys(g, "OK", "BACK");
	}

	public final void run() {
		repaint();
	}

	public final void keyPressed(int keyCode) {
		if (this.hidden) {
			return;
		}
		switch (this.app.resources.valueFor(keyCode)) {
		case 1: // select
		case 7:
			// Each row maps to screen 10 plus its index, so row 2 opens screen 12.
			exitWith(10 + this.app.helpRow);
			break;
		case 2: // back
			exitWith(2);
			// helpRow is reset after showScreen returns, so the next visit starts on row 0.
			this.app.helpRow = 0;
			break;
		case 3: // up
			// Up and down don't repaint; the periodic run() task redraws the new highlight.
			this.app.helpRow--;
			if (this.app.helpRow < 0)
				this.app.helpRow = this.lines.length - 1;
			break;
		case 4: // down
			this.app.helpRow++;
			if (this.app.helpRow >= this.lines.length)
				this.app.helpRow = 0;
			break;
		}
	}

	public final void show() {
		this.app.display.setCurrent(this);
		this.app.scheduler.addTask(this, 50);
		this.hidden = false;
	}

	private void exitWith(int frame) {
		StringUtil.collectGarbage();
		this.app.scheduler.removeTask(this);
		this.app.showScreen(frame);
	}
}
