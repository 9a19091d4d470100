/*
 * Settings menu drawn over the shared backdrop. Option labels come from splitting
 * CricketData.labels on '|', and each row shows its label plus the current app.settings value
 * looked up in a label table. Up and down move a wrapping selection, keys 5 and 6 cycle the
 * selected setting, and back leaves through exitWith. After that switch, sound playback is matched
 * to settings[0].
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends BaseScreen implements Runnable  {
	private int selected = 0;
	private String[] options;
	private String title;
	private boolean showLogo = true;
	private boolean closing = false;
	public OptionsScreen(App app,boolean showRestore, HallOfFameScreen hall) {
		super( app);
		setFullScreenMode(true);
		// showRestore shortens the list to 2 slots, which also limits how many labels setOptions
		// keeps, so paint then only reaches cases 0 and 1.
		this.options = new String[showRestore?2:4];
		setOptions(CricketData.labels);
		this.title = "Options";

	}
	public final void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		drawFrame(g, false);
		Renderer.drawOutlinedText(g, title, CricketData.screenSize[0]/2, CricketData.sizes[1], Graphics.HCENTER | Graphics.TOP);
		int height = g.getFont().getHeight();
		int maxStringWidth = 0;

		// Sized 5, one more than the largest option count; only the first options.length slots are
		// filled.
		String [] displayOptions = new String[5];
		for (int i = 0; i < this.options.length; i++) {
			switch(i){
			// Each value indexes a label array with app.settings[i], so every setting must stay
			// inside its array's range; keyPressed keeps it there by wrapping.
			case 0: displayOptions[i] = this.options[i]+" "+ CricketData.onOffLabels[this.app.settings[i]];
				break;
			case 1: displayOptions[i] = this.options[i]+" "+ CricketData.onOffLabels[this.app.settings[i]];
				break;
			case 2: displayOptions[i] = this.options[i]+" "+ CricketData.overLabels[this.app.settings[i]];
				break;
			case 3: displayOptions[i] = this.options[i]+" "+ CricketData.matchLabels[this.app.settings[i]];
				break;
			default:  displayOptions[i] =  this.options[i];
			}
			if (maxStringWidth < g.getFont().stringWidth(displayOptions[i])) 
				maxStringWidth = g.getFont().stringWidth(displayOptions[i]);
		}

		// Rows sit height + 2 apart and the block is centred vertically. With font height 14 and 4
		// options, totalHeight is 64, so on a 208-high screen y starts at 72.
		int totalHeight = (height + 2) * this.options.length;
		int y = CricketData.screenSize[1] / 2 - totalHeight / 2;
		int  x = 16;
		for (int i = 0; i < this.options.length; i++)
			Renderer.drawSelectableLabel(g, displayOptions[i],
					i == this.selected, x, y + i * (height + 2),
					Graphics.LEFT | Graphics.TOP);
		Renderer.drawSoftKeys(g, null, "BACK");
		if (this.showLogo) {
			g.drawImage(this.app.arrows, CricketData.screenSize[0] / 2, CricketData.screenSize[1] - 2, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	public final void keyPressed(int keyCode) {
		// closing is set by exitWith before the screen switch, so keys that arrive during or after
		// the switch are ignored.
		if (closing == true){
			return;
		}	
		if (this.hidden) {
			return;
		}
		switch (this.app.resources.valueFor(keyCode)) {
		case 2: // back
			exitWith(2);
			break;			
		case 3: // up
			this.selected -= 1;
			if (this.selected < 0) {
				this.selected = this.options.length - 1;
			}
			repaint();
			break;
		case 4: // down
			this.selected += 1;
			if (this.selected >= this.options.length) {
				this.selected = 0;
			}
			repaint();
			break;
	
		case 5: // change value (5 steps back, 6 steps forward)
		case 6:
			
			switch (this.selected) {
				
				case 0:
					// Toggles between 0 and 1, since -(0-1) = 1 and -(1-1) = 0; keys 5 and 6 act
					// the same here.
					this.app.settings[0] = -1*(this.app.settings[0]-1) ;
					repaint();
				
					break;
			
				case 1:
					this.app.settings[1] = -1*(this.app.settings[1]-1) ;
					repaint();
				
					break;
				case 2:
					// The key is decoded again to find the direction, and the value wraps at both
					// ends. With 3 over labels, 2+1 becomes 0 and 0-1 becomes 2.
					if (this.app.resources.valueFor(keyCode) == 5 ){
						this.app.settings[2]-- ;
					}
					else if (this.app.resources.valueFor(keyCode) == 6 ){
						this.app.settings[2]++ ;
					}
					if (this.app.settings[2] > CricketData.overLabels.length -1 ) this.app.settings[2] = 0;
					if (this.app.settings[2] < 0 )this.app.settings[2] =CricketData.overLabels.length - 1;
					repaint();
					
					break;		
				
				case 3:
					// Stepping back wraps below zero at once; stepping forward wraps at
					// matchLabels.length, so with 2 match labels 1+1 becomes 0.
					if (this.app.resources.valueFor(keyCode) == 5 ){
						this.app.settings[3]-- ;
						if (this.app.settings[3] < 0 ) this.app.settings[3] = CricketData.matchLabels.length-1; 
					}
					else {
						this.app.settings[3]++ ;
					}
					if (this.app.settings[3] >=  CricketData.matchLabels.length ) this.app.settings[3] = 0;
					repaint();
					
					break;

			}
			break;		
		}
		// This runs after every handled key, not only sound edits, so the player follows
		// settings[0]. menuMusicOn makes the looping track start only once per enable.
		if (this.app.settings[0]==0) {
			SoundPlayer.setEnabled(false);
			this.app.menuMusicOn = false;
		}else {
			SoundPlayer.setEnabled(true);
			if(!this.app.menuMusicOn) {
				this.app.menuMusicOn = true;
				SoundPlayer.play(2, -1);
			}
		}
	}
	/**
	 * Splits on '|' into this.options in order and stops when the array is full, dropping extra
	 * segments. For example, "A|B|C|D|E" into 2 slots gives A and B. Slots left over when there
	 * are fewer segments stay null.
	 */
	private void setOptions(String options) {
		int n = 0;
		while (options.length() > 0) {
			int index = options.indexOf("|");
			String str = (index == -1) ? options : options.substring(0, index);
			options = (index == -1) ? ("") : (options.substring(index + 1));
			this.options[n] = str;
			n++;
			if (n >= this.options.length) {
				break;
			}
		}
	}
	/**
	 * Called by the scheduler task added in show; each call only requests a repaint, and that
	 * repaint drives the sky scroll in drawFrame.
	 */
	public final void run() {
		repaint();
	}

	/**
	 * hidden is cleared last, after the canvas is current and the repaint task is scheduled, so
	 * keys are only acted on once the screen is live.
	 */
	public final void show() {
		this.app.display.setCurrent(this);
		this.app.scheduler.addTask(this, 50);
		this.hidden = false;
	}	

	/**
	 * closing is set first so no key slips in. The repaint task is removed before the next screen
	 * is shown, so this canvas stops being redrawn.
	 */
	private void exitWith(int frame) {
		this.closing = true;
		StringUtil.collectGarbage();
		this.app.scheduler.removeTask(this);
		this.app.showScreen(frame);
	}	
}
