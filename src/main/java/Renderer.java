/*
 * Static drawing helpers shared by the screens: image loading from /Res, outlined text, soft-key
 * labels in the bottom corners and clipped sprite drawing. Outlined text is eight one-pixel-offset
 * copies in an outline colour under a centred copy. scrollX is global scroll state that BaseScreen
 * reads and advances.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer {
	public static int scrollX = 0;

	public static Image loadImage(String name) {
		Image img = null;
		try {
			// Returns null when the resource cannot be read, and callers get no other signal.
			img = Image.createImage("/Res/" + name + ".png");
		} catch (IOException e) {
		}
		return img;
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y,
			int anchor) {
		// Titles are never highlighted and are pushed 6 pixels below the given y.
		Renderer.drawSelectableText(g, text, false, x, y + 6, anchor, 16039238,
				0);
	}

	public static void drawSelectableLabel(Graphics g, String title,
			boolean flag, int x, int y, int anchor) {
		// Unselected menu rows use text colour 0 and outline colour 16777215.
		Renderer.drawSelectableText(g, title, flag, x, y, anchor, 0, 16777215);
	}

	public static void drawSelectableText(Graphics g, String title,
			boolean flag, int x, int y, int anchor, int baseColor,
			int baseShadowColor) {
		// A selected row gets a red outline and white text, overriding both colour arguments.
		if (flag) {
			g.setColor(255, 0,0);
		}else g.setColor(baseShadowColor);
		for (int i = -1; i <= 1; i++) {
			for (int n = -1; n <= 1; n++) {
				if ((i != 0) || (n != 0))
					g.drawString(title, x + i, y + n, anchor);
			}
		}
		if (flag) {
			g.setColor(255, 255, 255);
		}else  g.setColor(baseColor);
		g.drawString(title, x, y, anchor);
	}

	/**
	 * leftArrow is drawn at the bottom-left and rightArrow right-aligned at the bottom-right, each
	 * with a black outline; a null label is skipped. The first argument is the right-hand label.
	 */
	public static void drawSoftKeys(Graphics g, String rightArrow, String leftArrow) {
		if (leftArrow != null) {
			g.setColor(0, 0, 0);
			for (int i = -1; i <= 1; i++) {
				for (int n = -1; n <= 1; n++) {
					if ((i != 0) || (n != 0))
						g.drawString(leftArrow, 8 + i, (CricketData.screenSize[1]) + n, Graphics.LEFT | Graphics.BOTTOM);
				}
			}
			g.setColor(244, 189, 70);
			g.drawString(leftArrow, 8, (CricketData.screenSize[1]), Graphics.LEFT | Graphics.BOTTOM);
		}
		if (rightArrow != null) {
			g.setColor(0, 0, 0);
			// Keeps an 8-pixel right margin; on a 176-wide screen, a 30-pixel label starts at x
			// 138.
			int x = (CricketData.screenSize[0]) - 8 - g.getFont().stringWidth(rightArrow);
			for (int i = -1; i <= 1; i++) {
				for (int n = -1; n <= 1; n++) {
					if ((i != 0) || (n != 0))
						g.drawString(rightArrow, x + i, (CricketData.screenSize[1]) + n,
								Graphics.LEFT | Graphics.BOTTOM);
				}
			}
			g.setColor(244, 189, 70);
			g.drawString(rightArrow, x, (CricketData.screenSize[1]), Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	public static void drawShadowText(Graphics g, String title, int x, int y,
			int anchor) {
		g.setColor(0);
		g.drawString(title, x + 2, y + 2, anchor);
		g.setColor(16777215);
		g.drawString(title, x, y, anchor);
	}

	/**
	 * Draws the width by height window of img that starts at (offsetX, offsetY) at position (x,
	 * y). It returns early if the window misses the current clip, and restores the saved clip
	 * afterwards so later drawing is not cut.
	 */
	public static void drawClippedImage(Graphics g, Image img, int x, int y,
			int offsetX, int offsetY, int width, int height) {
		int[] clipRect = { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
		if ((x >= clipRect[0] + clipRect[2]) || (y >= clipRect[1] + clipRect[3]) || (x + width <= clipRect[0])
				|| (y + height <= clipRect[1]))
			return;
		g.clipRect(x, y, width, height);
		g.drawImage(img, x - offsetX, y - offsetY, Graphics.LEFT | Graphics.TOP);
		g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
	}
}
