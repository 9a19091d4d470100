/*
 * Draws the main menu and turns keys into screen changes. show resets the intro state and
 * registers run with the scheduler every 50 ms. run advances the title frames, slides the ball in
 * and counts down introFrames, which slides the items in from the right and blocks keys until they
 * arrive. Choosing Exit asks for confirmation and then plays a crack animation driven by endTimer
 * in run and drawOverlay, after which screen 0 ends the MIDlet. openScreen removes the task before
 * handing off to App.showScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen implements Runnable {



	public MenuScreen(App app, boolean continued) {
		super(app);
		setFullScreenMode(true);
		hasResume = continued;
		// With Resume the list has six items and the first is Resume; setItems fills one slot per
		// '|'-separated part.
		items = new String[continued ? 6 : 5];

		setItems(continued ? StringUtil.capitalize("Resume game|")
				+ "Play game|Hall Of Fame|Options|Help|Exit" : "Play game|"
				+ "Hall Of Fame|" + "Options|Help|Exit");

		// Slot 0 is the ball's travel distance and slot 1 is the step passed to lookupChance.
		slideVelocity = new int[2];
	}

	private SpriteAnimation crackAnimation;

	private int slideX;
	private int[] slideVelocity;
	private int timer;
	private int introFrames;

	private Image crackImage;

	public final void paint(Graphics canvas) {
		canvas.setClip(0, 0, CricketData.screenSize[0],
				CricketData.screenSize[1]);

		canvas.setColor(255, 255, 255);
		canvas.fillRect(0, 0, CricketData.screenSize[0],
				CricketData.screenSize[1]);
		super.drawFrame(canvas, false);
		// timer goes 0, 3, … 30, so timer / 10 walks title frames 0 to 3; slot 0 is empty and
		// skipped.
		if (this.app.cricketFrames[timer / 10] != null) {
			canvas.drawImage(app.cricketFrames[(timer / 10)], CricketData.screenSize[0] / 2, 0,
					17);
		}
		canvas.drawImage(app.ball, slideX, 6, 20);
		if (!ending) {
			for (int counter = 0; counter < items.length; counter++) {
				int itOffset;
				// Each item trails the next one down by 3 frames. With 5 items introFrames starts
				// at 15, so item 0 gets offset 15 - 12 = 3 and x = 70 + (width - 68), just past
				// the right edge. Each item reaches x 70 when its offset hits 0, so lower items
				// arrive later.
				if ((itOffset = introFrames - 3 * (items.length - 1 - counter)) < 0) {
					itOffset = 0;
				}
				// No row is highlighted until every item has arrived.
				if (introFrames > 0) {
					Renderer.drawSelectableLabel(canvas, items[counter],
							false, 70 + (itOffset * (CricketData.screenSize[0] - 70 + 2)) / 3,
							50 + counter * (canvas.getFont().getHeight() + 0),
							20);
				} else {
					Renderer.drawSelectableLabel(canvas, items[counter],
							selectedItem == counter, 70 + (itOffset * (CricketData.screenSize[0] - 70 + 2)) / 3,
							50 + counter * (canvas.getFont().getHeight() + 0),
							20);
				}
			}
		}
		// START EXIT CONFIRM
		if (!this.confirmingExit) {
			Renderer.drawSoftKeys(canvas, "OK", "EXIT");
		} else if (!this.ending) {
			canvas.setColor(0);
			canvas.fillRect(15, CricketData.screenSize[1] / 2 - 15, CricketData.screenSize[0] - 30, 30);
			canvas.setColor(255, 255, 255);
			canvas.drawRect(15, CricketData.screenSize[1] / 2 - 15, CricketData.screenSize[0] - 30, 30);
			canvas.drawString("Are you sure ?", CricketData.screenSize[0] / 2, CricketData.screenSize[1] / 2 - canvas.getFont().getHeight() / 2, 17);
			Renderer.drawSoftKeys(canvas, "YES", "NO");
		}
		// START CRACK DRAWING/EXIT CODE
		if (endTimer >= 20) {
			canvas.setColor(0, 0, 0);
			canvas.fillRect(0, 0, CricketData.screenSize[0], CricketData.screenSize[1]);
			canvas.drawImage(crackImage, CricketData.screenSize[0] / 2, CricketData.screenSize[1] / 2, 3);
		}
	}

	public final void drawOverlay(Graphics canvas) {
		if (this.ending) {
			if (this.endTimer < 15) {
				// Maps endTimer 0..14 to frames 0..2: values 0..6 give frame 0, 7..10 give frame 1
				// and 11..14 give frame 2.
				int ofIndex = this.endTimer - 3;
				if (this.endTimer < 3) {
					ofIndex += 3;
				}
				ofIndex /= 4;
				this.crackAnimation.drawFrame(canvas, CricketData.screenSize[0] / 2
						- CricketData.crackFrames[ofIndex][4] / 2,
						this.crackAnimation.position[1], ofIndex);
			} else if (this.endTimer < 20) {
				canvas.drawImage(this.crackImage, CricketData.screenSize[0] / 2, CricketData.screenSize[1] / 2, 3);
			}
		}
	}

	private int endTimer;

	private boolean confirmingExit;
	private boolean ending;

	/**
	 * Keys are ignored while items slide in, once a screen change has started and while the exit
	 * crack runs.
	 */
	public final void keyPressed(int code) {
		if (this.introFrames > 0)
			return;
		if (this.busy || this.ending) {
			return;
		}
		// Actions 1 and 7 select, 2 toggles the exit question, and 3 and 4 move the selection back
		// and forward with wrap-around.
		switch (this.app.resources.valueFor(code)) {
		default:
			break;
		case 1:
		case 7:
			if (this.confirmingExit) {
				// Confirming exit loads the crack sprite just below the screen bottom; run then
				// raises it and drawOverlay plays its frames.
				this.crackAnimation = new SpriteAnimation("nasklo", 400, 4, 4,
						CricketData.crackFrames);
				this.crackAnimation.position[1] = (CricketData.screenSize[1] + 20);
				this.crackImage = Renderer.loadImage("prasklina");
				this.ending = true;
			} else {
				// Subtracting one when Resume is present lines up the other items, leaving -1 for
				// Resume, which opens the game as screen 3.
				switch (this.selectedItem + (hasResume ? -1 : 0)) {
				case 0:
					openScreen(1);
					break;
				case 1:
					openScreen(5);
					break;
				case 2:
					openScreen(6);
					break;
				case 3:
					openScreen(7);
					break;
				case 4:
					this.confirmingExit = true;
					repaint();
					break;
				case -1:
					openScreen(3);
				}
			}
			break;
		case 2:
			if (this.confirmingExit) {
				this.confirmingExit = false;
			} else {
				this.confirmingExit = true;
			}
			break;
		case 3:
			if (this.confirmingExit) {
				return;
			}
			this.selectedItem -= 1;
			if (this.selectedItem < 0) {
				this.selectedItem = (this.items.length - 1);
			}
			break;
		case 4:
			if (this.confirmingExit) {
				return;
			}
			this.selectedItem += 1;
			if (this.selectedItem >= this.items.length) {
				this.selectedItem = 0;
			}
		}
	}

	private void setItems(String raw) {
		String str = raw;
		int counter = 0;
		while (str.length() > 0) {
			int position;
			String value = (position = str.indexOf("|")) == -1 ? str : str
					.substring(0, position);
			str = position == -1 ? "" : str.substring(position + 1);
			this.items[counter] = value;
			counter++;
		}
	}

	public final void run() {
		repaint();
		if (this.timer < 30) {
			this.timer += 3;
		} else {
			// Once the title finishes, the ball eases from the right edge toward x 60 by x = 60 +
			// distance * lookupChance(step) / 10000. Movement stops once x is 60 or less.
			if (this.slideX > 60) {
				this.slideX = (60 + this.slideVelocity[0]
						* CricketData.lookupChance(this.slideVelocity[1]) / 10000);
				this.slideVelocity[1] += 1;
			}
			if (this.introFrames > 0) {
				this.introFrames -= 1;
			}
		}
		if (this.ending) {
			if (this.endTimer < 15) {
				// For endTimer 0..9 the crack rises by 45 * lookupChance(endTimer) / 10000 each
				// tick; for 10..14 it drops back by 20 scaled by lookupChance of 7 down to 3.
				if (this.endTimer < 10) {
					int[] position = this.crackAnimation.position;
					position[1] = (position[1] - 45
							* CricketData.lookupChance(this.endTimer)
							/ 10000);
				} else {
					int[] position = this.crackAnimation.position;
					position[1] = (position[1] + 20
							* CricketData.lookupChance(7 - (this.endTimer - 10))
							/ 10000);
				}
				this.endTimer += 1;
			} else if (this.endTimer < 25) {
				this.endTimer += 1;
			} else {
				openScreen(0);
			}
		}
	}

	private int selectedItem;
	private boolean hasResume;
	private String[] items;
	private boolean busy;

	public final void show() {
		this.timer = 0;
		this.slideX = CricketData.screenSize[0];
		this.slideVelocity[0] = (CricketData.screenSize[0] - 60);
		this.slideVelocity[1] = 0;
		this.introFrames = (this.items.length * 3);
		this.app.display.setCurrent(this);
		this.app.scheduler.addTask(this, 50);
	}

	/**
	 * busy blocks further keys. The task is removed before showScreen so the menu stops ticking
	 * once it is replaced.
	 */
	private void openScreen(int id) {
		this.busy = true;
		StringUtil.collectGarbage();
		this.app.scheduler.removeTask(this);
		this.app.showScreen(id);
	}
}
