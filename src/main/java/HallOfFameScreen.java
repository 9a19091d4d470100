/*
 * Shows a three-row score table and keeps it in the "IdCricketHof" record store, one record per
 * row. The constructor loads the rows; insertScore ranks a new result into memory, and saveScores
 * must then be called to write it back. Each row is held across six parallel arrays, and row i is
 * always stored as record i + 1 in the same six-int order. Once show registers the screen with the
 * scheduler, run repaints every 50 ms until exit unregisters it and switches screens.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HallOfFameScreen extends BaseScreen implements Runnable {
    private Image backgroundImage;
    private SpriteAnimation fallSprite;
    /**
     * Each array has four elements for three visible rows; index 3 takes the row that insertScore
     * pushes off the table, and neither paint nor saveScores reads it.
     */
    private int[] leftValues;
    private int[] rightValues;
    private int[] wins;
    private int[] losses;
    private int[] tiebreakA;
    private int[] tiebreakB;
    /**
     * When true, the store had no records, so saveScores must append with addRecord rather than
     * overwrite with setRecord.
     */
    private boolean newTable;
    private RecordStore recordStore;
    /**
     * Blocks key handling until the first paint has finished, so a key press can't leave the
     * screen before it has been drawn.
     */
    private boolean loading;

    public HallOfFameScreen(App app) {
        super(app);
        leftValues = new int[4];
        rightValues = new int[4];
        wins = new int[4];
        losses = new int[4];
        tiebreakA = new int[4];
        tiebreakB = new int[4];
        newTable = false;

        setFullScreenMode(true);
        newTable = false;
        // Either fills the arrays from the store or fills them with defaults, so they hold data
        // before any paint.
        loadScores();
        loading = true;
    }

    public final void paint(Graphics graphics) {
        int rowY;
        graphics.setClip(0, 0, getWidth(), getHeight());
        super.drawFrame(graphics, true);

        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, CricketData.screenSize[0], CricketData.screenSize[1], Graphics.RIGHT | Graphics.BOTTOM);
        }
        Renderer.drawOutlinedText(graphics, "Hall Of Fame", CricketData.screenSize[0] / 2, CricketData.sizes[1], Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0xFFFFFF);
        // Row layout: the flags are drawn at rowY, the score line sits frameHeight - 8 below them,
        // and the next row starts one font height plus 8 pixels below that.
        rowY = 50;
        for (int i = 0; i < 3; i++) {
            // Subtracting half the font height roughly centres each text on the y of its flag or
            // score line.
            Renderer.drawSelectableText(graphics, String.valueOf(i + 1) + ".", false, 4, rowY - graphics.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
            // leftValues and rightValues are passed as the frame argument, so a stored value
            // chooses which sprite frame is drawn.
            fallSprite.drawFrame(graphics, 16, rowY, leftValues[i]);
            int vsX = 16 + fallSprite.frameWidth;
            Renderer.drawSelectableText(graphics, "  vs  ", false, vsX, rowY - graphics.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
            int rightX = vsX + (graphics.getFont().stringWidth("  vs  ") + 2);
            fallSprite.drawFrame(graphics, rightX, rowY, rightValues[i]);
            int scoreY = rowY + (fallSprite.frameHeight - 8);
            int winsX = 18 + fallSprite.frameWidth / 2;
            // wins is centred under the left flag and losses under the right flag, with the dash
            // halfway across the "  vs  " gap.
            Renderer.drawSelectableText(graphics, String.valueOf(wins[i]), false, winsX, scoreY - graphics.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            int dashX = 16 + fallSprite.frameWidth + graphics.getFont().stringWidth("  vs  ") / 2;
            Renderer.drawSelectableText(graphics, "-", false, dashX, scoreY - graphics.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            int lossesX = dashX + (graphics.getFont().stringWidth("  vs  ") / 2 + fallSprite.frameWidth / 2);
            Renderer.drawSelectableText(graphics, String.valueOf(losses[i]), false, lossesX, scoreY - graphics.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
            rowY = scoreY + (graphics.getFont().getHeight() + 8);
        }

        Renderer.drawSoftKeys(graphics, null, "BACK");
        loading = false;
    }

    protected final void keyPressed(int keyCode) {
        if (loading) {
            return;
        }
        // Resource value 2 is the only key handled here; the BACK soft key is drawn next to it.
        if (super.app.resources.valueFor(keyCode) == 2) {
            exit(2);
        }
    }

    private void resetScores() {
        for (int i = 0; i < 3; i++) {
            leftValues[i] = 0;
            rightValues[i] = 7;
            // Defaults give wins of 15, 10 and 5 for rows 0 to 2, all with 0 losses and a tiebreak
            // of 4.
            wins[i] = (3 - i) * 10 / 2;
            losses[i] = 0;
            tiebreakA[i] = 4;
            tiebreakB[i] = 0;
        }
        newTable = true;
    }

    private void loadScores() {
        try {
            // The true argument creates the store if it doesn't exist, so a first run reaches the
            // empty branch instead of failing.
            recordStore = RecordStore.openRecordStore("IdCricketHof", true);
            if (recordStore.getNumRecords() == 0) {
                resetScores();
            } else {
                for (int i = 0; i < 3; i++) {
                    byte[] record;
                    // A missing record ID raises a RecordStoreException, which ends the loop and
                    // leaves the remaining rows with their constructor values.
                    if ((record = recordStore.getRecord(i + 1)) != null) {
                        try {
                            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                            DataInputStream dataStream = new DataInputStream(byteStream);
                            // Reads six big-endian ints in the same order saveScores writes them;
                            // a short record stops partway, and the IOException handler keeps
                            // whatever was read.
                            this.leftValues[i] = dataStream.readInt();
                            rightValues[i] = dataStream.readInt();
                            wins[i] = dataStream.readInt();
                            losses[i] = dataStream.readInt();
                            tiebreakA[i] = dataStream.readInt();
                            tiebreakB[i] = dataStream.readInt();
                            dataStream.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }
            closeStore();
            return;
        } catch (RecordStoreException ex) {
            System.out.println("Error: Load TOP5");
            closeStore();
            return;
        }
    }

    private void closeStore() {
        // The null check lets closeStore run any number of times, from load, save and exit alike.
        if (recordStore == null) {
            return;
        }
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
        recordStore = null;
    }

    public final void saveScores() {
        try {
            recordStore = RecordStore.openRecordStore("IdCricketHof", true);
            for (int i = 0; i < 3; i++) {
                byte[] bytes;
                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream;
                    (dataStream = new DataOutputStream(byteStream)).writeInt(this.leftValues[i]);
                    dataStream.writeInt(rightValues[i]);
                    dataStream.writeInt(wins[i]);
                    dataStream.writeInt(losses[i]);
                    dataStream.writeInt(tiebreakA[i]);
                    dataStream.writeInt(tiebreakB[i]);
                    bytes = byteStream.toByteArray();
                    dataStream.close();
                } catch (IOException ex) {
                    System.out.println("IOEXception !!");
                    // Turning the IOException into a RecordStoreException sends it to the outer
                    // handler, which closes the store.
                    throw new RecordStoreException();
                }
                // A new store is given records in order, so in MIDP the three addRecord calls get
                // IDs 1 to 3, which later setRecord(i + 1) calls overwrite.
                if (newTable) {
                    System.out.println("New Item" + wins[i] + "," + losses[i]);
                    recordStore.addRecord(bytes, 0, bytes.length);
                } else {
                    System.out.println("Old Item" + wins[i] + "," + losses[i]);
                    recordStore.setRecord(i + 1, bytes, 0, bytes.length);
                }
            }
            // The flag is cleared only after all three rows are written; any failure skips this
            // line, so the next save tries adding again.
            newTable = false;
            closeStore();
            return;
        } catch (RecordStoreException ex) {
            System.out.println("Error: Save TOP5");
            closeStore();
            return;
        }
    }

    // Only winning results rank; more wins first, then the lower tiebreak value.
    private boolean isBetterThan(int index, int candidateWins, int candidateLosses, int candidateTiebreak) {
        if (candidateWins <= candidateLosses) {
            return false;
        }
        if (candidateWins > wins[index]) {
            return true;
        }
        if (candidateWins == wins[index] && candidateTiebreak < tiebreakA[index]) {
            return true;
        }
        return false;
    }

    public final boolean qualifies(int candidateWins, int candidateLosses, int candidateTiebreak, int extra) {
        return isBetterThan(2, candidateWins, candidateLosses, candidateTiebreak);
    }

    public final void insertScore(int leftValue, int rightValue, int winsValue, int lossesValue, int tiebreakAValue, int tiebreakBValue) {
        int slot;
        // Walks up from the last row, moving each row the candidate beats down one slot. Example:
        // wins 15, 10, 5 and a 12-3 candidate moves row 2 into 3 and row 1 into 2, stops at row 0
        // (15 > 12), and the candidate goes into row 1.
        for (slot = 2; slot >= 0 && isBetterThan(slot, winsValue, lossesValue, tiebreakAValue); slot--) {
            leftValues[slot + 1] = leftValues[slot];
            rightValues[slot + 1] = rightValues[slot];
            wins[slot + 1] = wins[slot];
            losses[slot + 1] = losses[slot];
            tiebreakA[slot + 1] = tiebreakA[slot];
            tiebreakB[slot + 1] = tiebreakB[slot];
        }
        // slot still 2 means the candidate doesn't beat the last row, so the table is left as it
        // is.
        if (slot < 2) {
            int target = slot + 1;
            leftValues[target] = leftValue;
            rightValues[target] = rightValue;
            wins[target] = winsValue;
            losses[target] = lossesValue;
            tiebreakA[target] = tiebreakAValue;
            tiebreakB[target] = tiebreakBValue;
        }
    }

    public final void run() {
        repaint();
    }

    public final void show() {
        backgroundImage = Renderer.loadImage("hof");
        fallSprite = new SpriteAnimation("fall", 1000, 9, 9, CricketData.teamFlagFrames);
        super.app.display.setCurrent(this);
        // Repaints through run every 50 ms until exit removes the task.
        super.app.scheduler.addTask(this, 50);
    }

    private void exit(int screenIndex) {
        // Dropping the image and sprite before the garbage collection lets that memory be freed
        // before the next screen loads its own.
        backgroundImage = null;
        fallSprite = null;
        closeStore();
        StringUtil.collectGarbage();
        super.app.scheduler.removeTask(this);
        super.app.showScreen(screenIndex);
    }
}
