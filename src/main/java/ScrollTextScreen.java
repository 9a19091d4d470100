/*
 * Shows a titled text in a clipped area that can scroll, with soft-key labels and scroll marks.
 * The constructor splits the text at '|' into paragraphs and word-wraps them into lines once.
 * keyPressed moves scrollOffset through scrollBy, which keeps it between 0 and minus the hidden
 * height, and paint draws only the lines the offset puts inside the area. getHeight returns the
 * height of the text, not of the canvas, and paint and scrollBy use it that way.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollTextScreen extends BaseScreen implements Runnable {
    public Vector lines;
    private int scrollOffset;
    /**
     * Text area as {x, y, width, height}; with a title, y starts one font height plus 4 below the
     * top.
     */
    private int[] bounds;
    /**
     * Pixels between lines; every line takes font height + lineSpacing.
     */
    private int lineSpacing;
    private int margin;
    private Font font;
    private String title;
    private String[] buttonLabels;

    public ScrollTextScreen(App app, String title, String text, String[] buttonLabels, int[] unusedBounds) {
        super(app);
        setFullScreenMode(true);
        super.app = app;
        this.title = title;
        this.font = Font.getFont(0, 0, 0);
        this.buttonLabels = buttonLabels;
        layoutLines(new int[]{0, this.title == null ? 2 : this.font.getHeight() + 4, CricketData.screenSize[0],
                this.title == null ? CricketData.screenSize[1] - this.font.getHeight() + 2 : CricketData.screenSize[1] - 2 * (this.font.getHeight() + 4)}, text,
                Font.getFont(0, 0, 8), 4, 4);
    }

    // Splits the text into paragraphs at '|' and word-wraps each one to the available width.
    private void layoutLines(int[] bounds, String text, Font lineFont, int spacing, int margin) {
        String[] words;
        setFullScreenMode(true);
        lines = new Vector();
        this.bounds = bounds;
        lineSpacing = spacing;
        this.margin = margin;
        scrollOffset = 0;
        String[] parts = StringUtil.split(text, '|');
        for (int part = 0; part < parts.length; part++) {
            words = parts[part].charAt(0) == ' ' && parts[part].length() == 1 ? new String[]{" "} : StringUtil.split(parts[part], ' ');
            int wordIndex = 0;
            while (wordIndex < words.length) {
                String line;
                // Adds words while the line plus the next word plus 35 stays under bounds[2] -
                // 2*margin - 7; with width 240 and margin 4 that is 225, so the measured width
                // must stay below 190. line == "" holds only for the starting literal, so a word
                // too wide still gets its own line and the loop always moves on.
                for (line = ""; wordIndex < words.length && (this.font.stringWidth(line + words[wordIndex])
                        + 35 < this.bounds[2] - 2 * this.margin - 7 || line == ""); line = line + words[wordIndex] + " ", wordIndex++) {
                }
                lines.addElement(line);
            }
        }
        // Adds a blank last line so the last line of text can scroll clear of the bottom edge.
        lines.addElement(" ");
    }

    public final void paint(Graphics graphics) {
        try {
            graphics.setFont(Font.getFont(0, 1, 8));
            super.drawFrame(graphics, true);
            if (title != null) {
                Renderer.drawOutlinedText(graphics, title, CricketData.screenSize[0] / 2, CricketData.sizes[1], Graphics.TOP | Graphics.HCENTER);
            }
            drawLines(graphics);
            graphics.setClip(0, 0, CricketData.screenSize[0], CricketData.screenSize[1]);
            Renderer.drawSoftKeys(graphics, buttonLabels[0], buttonLabels[1]);
            // Scroll marks appear only when the text is taller than the area. The first 17x14 cell
            // shows once the text is scrolled at least 20 pixels, and the second while 20 or more
            // pixels are still hidden below.
            if (getHeight() > this.bounds[3] - 2 * margin) {
                if (scrollOffset + 20 <= 0) {
                    Renderer.drawClippedImage(graphics, super.app.scroll, CricketData.screenSize[0] / 2 - super.app.scroll.getWidth() / 2, CricketData.screenSize[1] - 16, 0, 0, 17, 14);
                }
                if (scrollOffset - 20 >= -(getHeight() - (this.bounds[3] - 2 * margin))) {
                    Renderer.drawClippedImage(graphics, super.app.scroll, CricketData.screenSize[0] / 2 - super.app.scroll.getWidth() / 2 + 17, CricketData.screenSize[1] - 16, 17, 0, 17, 14);
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    private void drawLines(Graphics graphics) {
        try {
            int[] clip = {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
            graphics.setClip(this.bounds[0] + 1, this.bounds[1] + margin, this.bounds[2] - 5 - 2 * margin, this.bounds[3] - 2 * margin);
            graphics.setFont(font);
            graphics.setFont(Font.getFont(0, 1, 0));
            for (int i = 0; i < lines.size(); i++) {
                // Line i spans i*step to (i+1)*step, where step is font height + lineSpacing,
                // moved by scrollOffset; only lines that overlap the area are drawn.
                if ((i + 1) * (font.getHeight() + lineSpacing) > -scrollOffset && i * (font.getHeight() + lineSpacing) < -scrollOffset + this.bounds[3] - margin * 2) {
                    Renderer.drawShadowText(graphics, (String) lines.elementAt(i), this.bounds[0] + margin, margin + this.bounds[1] + i * (font.getHeight() + lineSpacing) + scrollOffset, Graphics.TOP | Graphics.LEFT);
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    protected final void keyPressed(int keyCode) {
        if (super.hidden) {
            return;
        }
        switch (super.app.resources.valueFor(keyCode)) {
            case 2:
                dismiss(7);
                break;
            case 3:
                // A positive delta moves the text down, towards its start; actions 5 and 6 page by
                // the screen height less 8 and two font heights.
                scrollBy(20);
                return;
            case 4:
                scrollBy(-20);
                return;
            case 5:
                scrollBy(CricketData.screenSize[1] - 8 - 2 * font.getHeight());
                return;
            case 6:
                scrollBy(-(CricketData.screenSize[1] - 8 - 2 * font.getHeight()));
                return;
            default:
                break;
        }
    }

    public final int getHeight() {
        // Ten lines with font height 12 and spacing 4 give 10*16 - 4 = 156; the last line has no
        // spacing after it.
        return lines.size() * (font.getHeight() + lineSpacing) - lineSpacing;
    }

    private void scrollBy(int delta) {
        if (getHeight() > bounds[3] - 2 * margin) {
            // With text 156 high and a 112-pixel view (height 120, margin 4), the offset is
            // clamped to the range -44 to 0.
            if (scrollOffset + delta < -(getHeight() - (bounds[3] - 2 * margin))) {
                scrollOffset = -(getHeight() - (bounds[3] - 2 * margin));
                return;
            }
            if (scrollOffset + delta > 0) {
                scrollOffset = 0;
                return;
            }
            scrollOffset += delta;
        }
    }

    public final void run() {
        repaint();
    }

    public final void show() {
        super.app.display.setCurrent(this);
        super.app.scheduler.addTask(this, 50);
        // Clearing hidden lets keyPressed handle keys again.
        super.hidden = false;
    }

    private void dismiss(int exitCode) {
        // The task is removed before switching screens, so this screen stops repainting.
        super.app.scheduler.removeTask(this);
        super.app.showScreen(exitCode);
    }
}
