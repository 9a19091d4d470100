/*
 * Runs a cricket match one delivery at a time on a full-screen canvas. A scheduler calls run()
 * periodically to advance a state machine, keyPressed() changes the same state from key input, and
 * paint() draws whichever scene the current state selects. Deliveries start in the close view: the
 * bowler aims and runs up, then the ball flies toward the batsman, who may strike it. A struck
 * ball that leaves the close view is handed to a top-down field view, where fielders chase it,
 * throw it in, and the batsmen run. The fields state, message, ball and stateStartTime are shared
 * by all three entry points. init() must finish before ready lets paint() or run() do anything.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CricketCanvas extends Canvas implements Runnable {
   private boolean ready = false;
   public boolean inputLocked;
   /**
    * Phase selector: 4 aiming and run-up, 2 ball travelling in the close view, 1 close-view result
    * banner, 20 field view after a hit, 10 field result banner, 3 innings scoreboard, 5 leaving
    * the canvas.
    */
   private int state;
   /**
    * Ball coordinates use index 0 for distance along the pitch, 1 for height and 2 for across, in
    * units that the field view scales at 2 pixels per 1000.
    */
   private Projectile ball;
   /**
    * Only its origin is used, as the point the delivery is aimed at.
    */
   private Projectile aimPoint;
   /**
    * Reference time for the ball's flight and for state timers; it is reset at every launch,
    * bounce, stroke and throw, so elapsed time passed to update counts from that event.
    */
   private long stateStartTime;
   /**
    * Delivery phase: -1 waiting, 0 run-up requested, 1 running up, 2 or -2 no ball, 3 release
    * accepted, 4 delivery animation playing.
    */
   private int swingPhase;
   /**
    * The computer bowler releases once the bowler's screen y drops to this value.
    */
   private int releasePoint;
   private SpriteAnimation bowlerSprite;
   private SpriteAnimation batsmanSprite;
   /**
    * Contact point of a stroke; index 0 is the along-pitch position. For a computer batsman,
    * lastPos[2] == 0 in run() means the stroke has not been triggered yet.
    */
   private int[] lastPos;
   /**
    * Set once the ball has been struck; it blocks a second contact and changes how bounces alter
    * the ball's angle.
    */
   private boolean ballInPlay;
   /**
    * Whether the planned computer stroke connects; false clears the contact point in run().
    */
   private boolean playerHit;
   private long shotStart;
   private boolean howzatShown;
   private long howzatTime;
   /**
    * Banner slide step; run() moves it from 2 up to 9, and paint() shows the banner only once it
    * is above 1.
    */
   private int fadeStep;
   /**
    * Screen x of the catcher, kept within 23 pixels either side of the screen centre.
    */
   private int catcherX;
   private Image catcherImage;
   private SpriteAnimation wicketSprite;
   private Image backgroundImage;
   private Image wicketImage;
   private Image bottomBarImage;
   private Image meterImage;
   private Image fieldTileImage;
   private Image fieldMessTileImage;
   private Image pitchImage;
   private Image pitchSideImage;
   private Image batsImage;
   private Image markerMaxImage;
   private Image markerMinImage;
   private Image fielderImage;
   private Image batsmanImage;
   String message;
   private String softKeyLeft;
   private String softKeyRight;
   /**
    * Positions of four worn-grass patches, relative to the field origin.
    */
   private int[][] fieldOffsets;
   /**
    * Counts 0 to 14 and wraps; it drives the pulse of the hint arrow.
    */
   private int arrowFrame;
   private App app;
   /**
    * Set to 1 by returnToMenu(); the next paint() draws a white outline and clears it.
    */
   int repaintFlag;
   /**
    * Only the constructor uses the generator; it is dropped afterwards.
    */
   Random random;
   /**
    * Run progress: -1 when no run is under way, otherwise a counter that paint() raises by 2 per
    * field frame until it reaches 52.
    */
   private int runProgress;
   /**
    * Runs completed since the current hit; its parity decides which end each mini batsman is drawn
    * at.
    */
   private int runs;
   /**
    * Nine fielders in field coordinates; each one's distance to the ball is refreshed while the
    * ball is loose.
    */
   private Player[] fielders;
   /**
    * Two fielders standing at the wickets who receive throws; throwBall() marks the receiver with
    * pose -1.
    */
   private Player[] sideFielders;
   private Player[] batsmen;
   private boolean paused;
   /**
    * Index of the closest fielder found so far; moveFielder() lowers it as it scans fielders in
    * order.
    */
   private int nearestFielder;
   /**
    * Time of the last pickup or completed run; it sets the computer's throw delay and the 290
    * guard in decideRun().
    */
   private long lastCatchTime;
   /**
    * randX and randY are the aim wobble, redrawn whenever randCounter passes 10.
    */
   private int randX;
   private int randY;
   private int randCounter;
   /**
    * Grows by 20 on each grid draw to pulse the selected cell's border.
    */
   private int flashPhase;
   /**
    * Selected aim cell 0 to 5: column is batZone % 3 and row is batZone / 3.
    */
   private int batZone;
   /**
    * Start time passed to the bowler sprite's drawByTime.
    */
   private long animTime;
   /**
    * Counts 0 to 10; it rotates the highlight arcs around moving players.
    */
   private int animFrame;
   /**
    * Index 0, 1 or 2 of the hint arrow, taken from getFieldZone() - 1.
    */
   int hintDirection;
   /**
    * Which end each batsman runs toward; it flips after every completed run.
    */
   private int batsmanSide;

   /**
    * Sets defaults only; images and the ball are created in init(). Input stays locked until
    * init() finishes.
    */
   public CricketCanvas(App app) {
      this.message = "";
      this.swingPhase = -1;
      this.releasePoint = 0;
      this.lastPos = new int[]{0, 0, 0};
      this.ballInPlay = false;
      this.shotStart = 0L;
      this.howzatShown = false;
      this.howzatTime = 0L;
      this.fadeStep = 0;
      // Catcher starts 5 pixels left of the screen centre; resetBall() restores the same value.
      this.catcherX = CricketData.screenSize[0] / 2 - 5;
      this.randCounter = 1000;
      this.runProgress = -1;
      this.runs = 0;
      this.nearestFielder = 0;
      this.animFrame = 0;
      // Nine fielders; resetFielders() later overwrites their positions from fieldLayouts.
      this.fielders = new Player[]{new Player(75000, 50000, 100, 35, 1, 0), new Player(65000, 70000, 100, 28, 1, 0), new Player(76000, 90000, 100, 31, 1, 0), new Player(45000, 20000, 100, 25, 1, 0), new Player(25000, 54000, 100, 40, 1, 0), new Player(20000, 72000, 100, 30, 1, 0), new Player(49000, 30000, 100, 29, 1, 0), new Player(35000, 100000, 100, 34, 1, 0), new Player(51000, 98000, 100, 25, 1, 0)};
      this.sideFielders = new Player[]{new Player(46000, 65000, 100, 30, 1, 1), new Player(45000, 87000, 100, 30, 1, 1)};
      this.batsmen = new Player[]{new Player(42000, 66000, 100, 30, 0, 1), new Player(46000, 86000, 100, 30, 0, 1)};
      this.batsmanSide = 0;
      this.paused = false;
      this.arrowFrame = 0;
      this.inputLocked = true;
      this.setFullScreenMode(true);
      this.ready = false;
      this.app = app;
      this.batZone = 1;
      this.fieldOffsets = new int[4][2];
      // Seeded from the clock so the patch layout differs between games.
      this.random = new Random(System.currentTimeMillis());

      // scatter a few worn patches over the field
      for(int index = 0; index < this.fieldOffsets.length; ++index) {
         // nextInt() % 140 lies between -139 and 139, so abs gives a patch offset from 0 to 139
         // pixels; the y offset likewise ranges 0 to 159.
         this.fieldOffsets[index][0] = Math.abs(this.random.nextInt() % 140);
         this.fieldOffsets[index][1] = Math.abs(this.random.nextInt() % 160);
      }

      // The generator is needed only for the patch offsets above and is released here.
      this.random = null;
   }

   /**
    * Loads sprites and images, creates the first ball and aim point, then enters state 4. Each try
    * block swallows its own failure, so a missing resource leaves its field null.
    */
   public final void init() {
      this.loadTeamSprites();

      try {
         this.backgroundImage = Image.createImage("/Res/pg.png");
         this.wicketSprite = new SpriteAnimation("wicket", 600, 4, 4, CricketData.wicketFrames);
         this.wicketImage = Image.createImage("/Res/wicket2.png");
         this.bottomBarImage = Image.createImage("/Res/lista.png");
         this.meterImage = Image.createImage("/Res/metr.png");
         this.batsImage = Image.createImage("/Res/gamebats.png");
         this.markerMaxImage = Image.createImage("/Res/mx.png");
         this.markerMinImage = Image.createImage("/Res/mn.png");
         Image.createImage("/Res/sd.png");
         Image.createImage("/Res/arrl.png");
         Image.createImage("/Res/arrup.png");
         Image.createImage("/Res/arrr.png");
      } catch (Exception e) {
      }

      // Kept as a separate block, so a failure in the first one does not stop the field images
      // from loading.
      try {
         this.fieldTileImage = Image.createImage("/Res/field.png");
         this.fieldMessTileImage = Image.createImage("/Res/fieldmess.png");
         this.pitchImage = Image.createImage("/Res/pitch.png");
         this.pitchSideImage = Image.createImage("/Res/pitchs.png");
         Image.createImage("/Res/sep.png");
      } catch (Exception e) {
      }

      this.ball = new Projectile(CricketData.centerOffset[1], 2000, CricketData.centerOffset[0] + 1200, 130, 2, 83);
      this.aimPoint = new Projectile(CricketData.centerPoint[1] - 1000, 5000, CricketData.centerPoint[0], 0, 0, 0);
      this.stateStartTime = System.currentTimeMillis();
      // State 4 waits for the bowler's aim and run-up.
      this.state = 4;
      this.softKeyRight = "PAUSE";
      // ready is raised only after every field is set, so paint() and run() never see a half-built
      // scene.
      this.ready = true;
      this.inputLocked = false;
   }

   /**
    * Switches to the field view with the ball handed over through app.fieldBall. Player images are
    * reloaded by team colour, the batsmen are put back at their creases, and the fielders are
    * reset to layout 0.
    */
   private void enterFieldView() {
      this.ball = this.app.fieldBall;
      this.ball.active = false;
      this.state = 20;
      this.runs = 0;
      int slot = 0;
      String batsmanColor;
      String bowlerColor;
      // playerRole 0 bats with team slot 0; otherwise the two teams swap.
      if (this.app.playerRole == 0) {
         batsmanColor = CricketData.teamColors[this.app.match.teamIds[0]];
         bowlerColor = CricketData.teamColors[this.app.match.teamIds[1]];
      } else {
         batsmanColor = CricketData.teamColors[this.app.match.teamIds[1]];
         bowlerColor = CricketData.teamColors[this.app.match.teamIds[0]];
      }

      // A missing colour falls back to the plain "pl" image name.
      if (batsmanColor == null) {
         batsmanColor = "";
      }

      if (bowlerColor == null) {
         bowlerColor = "";
      }

      this.fielderImage = Renderer.loadImage("pl" + bowlerColor);
      this.batsmanImage = Renderer.loadImage("pl" + batsmanColor);
      this.batsmen[0] = null;
      this.batsmen[1] = null;
      this.batsmen[0] = new Player(42000, 66000, 100, 30, 0, 1);
      this.batsmen[0].direction = 4;
      this.batsmen[1] = new Player(46000, 86000, 100, 30, 0, 1);
      this.batsmen[1].direction = 0;
      this.batsmanSide = 0;
      this.runProgress = -1;
      this.runs = 0;
      this.nearestFielder = 0;

      // The flight clock is shifted forward by the time spent since handover. For example,
      // flightStart 10000, handoverTime 11000 and now 11005 give 10005, so elapsed flight time
      // stays 1000, as it was at handover.
      this.stateStartTime = this.app.flightStart + (System.currentTimeMillis() - this.app.handoverTime);
      this.softKeyRight = "PAUSE";
      this.resetFielders();
   }

   /**
    * Builds the batsman, bowler and catcher images, recoloured with palette bytes read from
    * "<colour>.plt", "<colour>b.plt" and "<colour>cat.plt". A null colour uses the unrecoloured
    * images. Any failure is swallowed, so a sprite can stay null.
    */
   private void loadTeamSprites() {
      // Old sprites are dropped and garbage collected before loading, so only one set is held at a
      // time.
      System.gc();
      this.batsmanSprite = null;
      this.bowlerSprite = null;
      this.catcherImage = null;

      try {
         String batsmanColor;
         String bowlerColor;
         if (this.app.playerRole == 0) {
            batsmanColor = CricketData.teamColors[this.app.match.teamIds[0]];
            bowlerColor = CricketData.teamColors[this.app.match.teamIds[1]];
         } else {
            batsmanColor = CricketData.teamColors[this.app.match.teamIds[1]];
            bowlerColor = CricketData.teamColors[this.app.match.teamIds[0]];
         }

         Image image;
         if (batsmanColor != null) {
            InputStream paletteStream = this.getClass().getResourceAsStream("/Res/" + batsmanColor + ".plt");
            // Each palette file is read into a fixed-size buffer: 54 bytes for the batsman, 60 for
            // the bowler, 96 for the catcher.
            byte[] palette = new byte[54];
            paletteStream.read(palette, 0, 54);
            paletteStream.close();
            this.batsmanSprite = new SpriteAnimation();
            image = Utils.PaletteImage.load("butterfull", 0, palette);
            this.batsmanSprite.setFrames(image, 1000, 14, 14, CricketData.centreStrokeFrames);
         } else {
            this.batsmanSprite = new SpriteAnimation("butterfull", 1000, 14, 14, CricketData.centreStrokeFrames);
         }

         if (bowlerColor != null) {
            InputStream paletteStream = this.getClass().getResourceAsStream("/Res/" + bowlerColor + "b.plt");
            byte[] palette = new byte[60];
            paletteStream.read(palette, 0, 60);
            paletteStream.close();
            this.bowlerSprite = new SpriteAnimation();
            image = Utils.PaletteImage.load("baller", 0, palette);
            this.bowlerSprite.setFrames(image, 400, 4, 4, CricketData.runUpFrames);
            paletteStream = this.getClass().getResourceAsStream("/Res/" + bowlerColor + "cat.plt");
            palette = new byte[96];
            paletteStream.read(palette, 0, 96);
            paletteStream.close();
            this.catcherImage = Utils.PaletteImage.load("catcher", 0, palette);
         } else {
            this.bowlerSprite = new SpriteAnimation("baller", 400, 4, 4, CricketData.runUpFrames);
            this.catcherImage = Image.createImage("/Res/catcher.png");
         }

         // The run-up loops, and the bowler is parked off screen at x -100 until the run-up
         // positions it.
         this.bowlerSprite.looping = true;
         this.bowlerSprite.position[0] = -100;
      } catch (Exception e) {
      }

      System.gc();
   }

   /**
    * Key handling depends on state. Every key code is first mapped by app.resources.valueFor(),
    * and the cases below act on those mapped values. Nothing happens while input is locked.
    */
   protected final void keyPressed(int keyCode) {
      if (!this.inputLocked) {
         // Mapped value 2 or 8 leaves the game from any state except the scoreboard. endGame()
         // sets state 5, so the switch below does nothing more.
         if ((this.app.resources.valueFor(keyCode) == 2 || this.app.resources.valueFor(keyCode) == 8) && this.state != 3) {
            this.endGame(false);
         }

         outer:
         switch(this.state) {
         // Result banner: value 1 or 7 clears the wicket animation and sets up the next delivery.
         case 1:
            switch(this.app.resources.valueFor(keyCode)) {
            case 1:
            case 7:
               this.fadeStep = 0;
               this.resetBall();
               this.howzatShown = false;
               break outer;
            default:
               break outer;
            }
         case 2:
            // playerRole 0 is the player batting (strokes here). playerRole 1 is the player bowling
            // (aim and run-up in state 4).
            if (this.app.playerRole == 1) {
               break;
            }

            // Value 3 plays stroke 2, value 5 stroke 1 and value 6 stroke 3; hitBall() refuses a
            // stroke if one is already under way.
            switch(this.app.resources.valueFor(keyCode)) {
            case 3:
               this.hitBall(2);
               break outer;
            case 5:
               this.hitBall(1);
               break outer;
            case 6:
               this.hitBall(3);
               break outer;
            default:
               break outer;
            }
         // Scoreboard. After inning 1 the match moves to inning 2 and leaves to screen 2.
         // Otherwise inning becomes 1, roles swap, and sprites are rebuilt for the new sides.
         case 3:
            switch(this.app.resources.valueFor(keyCode)) {
            case 1:
               if (this.app.match.inning == 1) {
                  ++this.app.match.inning;
                  this.state = 5;
                  this.app.match.releaseImages();
                  this.returnToMenu(2);
               } else {
                  this.app.match.inning = 1;
                  this.app.playerRole = Math.abs(this.app.playerRole - 1);
                  // ready is held false while sprites reload, so run() and paint() skip those
                  // frames.
                  this.ready = false;
                  this.app.match.releaseImages();
                  System.gc();
                  this.loadTeamSprites();
                  this.ready = true;
                  this.resetBall();
                  return;
               }
            default:
               break outer;
            }
         case 4:
            // With playerRole 0 the computer bowls, so aiming keys are ignored.
            if (this.app.playerRole == 0) {
               break;
            }

            switch(this.app.resources.valueFor(keyCode)) {
            case 3:
               // Rows are 0 and 1. Value 3 moves from row 1 to row 0, and value 4 from row 0 to
               // row 1. For example, batZone 4 with value 3 becomes 1.
               if (this.batZone / 3 == 1) {
                  this.batZone -= 3;
               }
               break;
            case 4:
               if (this.batZone / 3 == 0) {
                  this.batZone += 3;
               }
               break;
            case 5:
               // Values 5 and 6 step the column down or up without wrapping: batZone 3 stays 3 on
               // value 5, and batZone 2 stays 2 on value 6.
               if (this.batZone % 3 != 0) {
                  --this.batZone;
               }
               break;
            case 6:
               if ((this.batZone + 1) % 3 != 0) {
                  ++this.batZone;
               }
               break;
            // The first press starts the run-up. A press during the run-up releases: a bowler y of
            // 130 to 145 gives a good delivery (3), anything else a no ball (2).
            case 7:
               if (this.swingPhase == -1) {
                  this.swingPhase = 0;
               }

               if (this.swingPhase == 1) {
                  if (this.bowlerSprite.position[1] >= 130 && this.bowlerSprite.position[1] <= 145) {
                     this.swingPhase = 3;
                  } else {
                     this.swingPhase = 2;
                  }
               }
            default:
               break outer;
            }
         default:
            break;
         // Field result banner: value 1 or 7 returns to aiming for the next delivery.
         case 10:
            switch(this.app.resources.valueFor(keyCode)) {
            case 1:
            case 7:
               this.fadeStep = 0;
               this.resetBall();
            default:
               return;
            }
         case 20:
            switch(this.app.resources.valueFor(keyCode)) {
            // Value 4 toggles pause; run() stops advancing while paused, but paint() keeps
            // drawing.
            case 4:
               if (this.paused) {
                  this.paused = false;
               } else {
                  this.paused = true;
               }
               break;
            case 7:
               // When the player bowls, the player fields: value 7 throws while a fielder holds
               // the ball (mode is that fielder's index). When batting, value 7 starts a run if
               // none is under way.
               if (this.app.playerRole == 1) {
                  if (this.ball.mode > -1) {
                     this.throwBall();
                  }
               } else if (this.runProgress == -1) {
                  this.runProgress = 1;
               }
            default:
               return;
            }
         }

      }
   }

   protected final void keyReleased(int keyCode) {
   }

   /**
    * Draws the scene for the current state, followed by the power meter, bottom bar and soft keys.
    * Field states also advance the ball and runners here, so those updates happen once per paint.
    */
   public final void paint(Graphics g) {
      if (this.repaintFlag == 1) {
         g.setColor(255, 255, 255);
         g.drawRect(0, 0, CricketData.screenSize[0], CricketData.screenSize[1]);
         this.repaintFlag = 0;
      }

      if (this.ready) {
         // Anchor values used below are MIDP Graphics flags: 20 is TOP|LEFT, 17 TOP|HCENTER, 6
         // VCENTER|LEFT, 36 BOTTOM|LEFT and 3 VCENTER|HCENTER.
         g.setClip(0, 0, CricketData.screenSize[0], CricketData.screenSize[1]);
         switch(this.state) {
         case 1:
            this.drawHud(g, true);
            g.setColor(8816262);
            // During the delivery animation (phase 4) the ellipse under the bowler moves 14 pixels
            // right to stay under the sprite.
            if (this.swingPhase == 4) {
               g.fillArc(this.bowlerSprite.position[0] + 14, this.bowlerSprite.position[1] + 32, 30, 8, 0, 360);
            } else {
               g.fillArc(this.bowlerSprite.position[0], this.bowlerSprite.position[1] + 32, 30, 8, 0, 360);
            }

            this.bowlerSprite.drawByTime(g, this.bowlerSprite.position[0], this.bowlerSprite.position[1], this.animTime);
            if (this.fadeStep > 1) {
               // The banner slides in from x 20 by (width - 20) * lookupChance(fadeStep) / 10000,
               // so it moves as fadeStep climbs toward 9.
               g.drawImage(this.batsImage, 20 + (CricketData.screenSize[0] - 20) * CricketData.lookupChance(this.fadeStep) / 10000, CricketData.screenSize[1] / 2, 6);
               g.setColor(16777215);
               Renderer.drawSelectableText(g, this.message, false, CricketData.screenSize[0] / 2 + (CricketData.screenSize[0] - 20) * CricketData.lookupChance(this.fadeStep) / 10000, CricketData.screenSize[1] / 2 - g.getFont().getHeight() / 2, 17, 16777215, 0);
            }

            // Soft keys and the input lock are reasserted every frame, because the end of paint()
            // clears softKeyLeft.
            this.softKeyLeft = "OK";
            this.softKeyRight = "PAUSE";
            this.inputLocked = false;
            break;
         case 2:
            this.drawHud(g, true);
            // The ball marker is drawn relative to centerOffset, the close view's origin.
            this.ball.drawMarker(g, this.ball.position[0] - CricketData.centerOffset[1], this.ball.position[1], this.ball.position[2] - CricketData.centerOffset[0]);
            g.setColor(8816262);
            if (this.swingPhase == 4) {
               g.fillArc(this.bowlerSprite.position[0] + 14, this.bowlerSprite.position[1] + 32, 30, 8, 0, 360);
            } else {
               g.fillArc(this.bowlerSprite.position[0], this.bowlerSprite.position[1] + 32, 30, 8, 0, 360);
            }

            this.bowlerSprite.drawByTime(g, this.bowlerSprite.position[0], this.bowlerSprite.position[1], this.animTime);
            // The hint arrow appears only while the player bats and settings[1] is 1.
            if (this.app.playerRole == 0 && this.app.settings[1] == 1) {
               // pulsing hint arrow showing where the ball is going
               int arrowX = CricketData.screenSize[0] - 14;
               int arrowY = CricketData.screenSize[1] - 40;
               g.setColor(255, 255, 0);
               // Pulse rises 0 to 7, then falls as 7 - arrowFrame % 7: frame 8 gives 6, 13 gives
               // 1, and 14 gives 7 before the wrap to 0.
               int pulse = this.arrowFrame;
               if (this.arrowFrame > 7) {
                  pulse = 7 - this.arrowFrame % 7;
               }

               if (this.arrowFrame < 14) {
                  ++this.arrowFrame;
               } else {
                  this.arrowFrame = 0;
               }

               // Zone 0 draws a left-pointing triangle, 1 an upward one and 2 a right-pointing
               // one.
               switch(this.hintDirection) {
               case 0:
                  g.fillTriangle(arrowX - 8 - pulse, arrowY + 9 + pulse / 2, arrowX - 18 - pulse - pulse / 2, arrowY, arrowX - 8 - pulse, arrowY - 9 - pulse / 2);
                  break;
               case 1:
                  g.fillTriangle(arrowX - 18 - pulse / 2, arrowY - pulse, arrowX - 9, arrowY - 10 - pulse - pulse / 2, arrowX + pulse / 2, arrowY - pulse);
                  break;
               case 2:
                  g.fillTriangle(arrowX - 10 + pulse, arrowY + 9 + pulse / 2, arrowX + pulse + pulse / 2, arrowY, arrowX - 10 + pulse, arrowY - 9 - pulse / 2);
               }
            }

            // The ball box is drawn last so it sits on top of the arrow and bowler.
            this.drawHud(g, false);
            break;
         case 3:
            this.drawIntro(g);
            this.app.match.drawScoreboard(g, this.app.playerRole);
            this.softKeyLeft = "OK";
            this.softKeyRight = null;
            this.inputLocked = false;
            break;
         // While waiting (phase -1) the aim grid is shown; after that the running bowler is drawn.
         case 4:
            this.drawHud(g, true);
            if (this.swingPhase == -1) {
               this.drawGrid(g);
               this.softKeyLeft = null;
               this.softKeyRight = "PAUSE";
            } else {
               g.setColor(8816262);
               if (this.swingPhase == 4) {
                  g.fillArc(this.bowlerSprite.position[0] + 14, this.bowlerSprite.position[1] + 32, 30, 8, 0, 360);
               } else {
                  g.fillArc(this.bowlerSprite.position[0], this.bowlerSprite.position[1] + 32, 30, 8, 0, 360);
               }

               this.bowlerSprite.drawByTime(g, this.bowlerSprite.position[0], this.bowlerSprite.position[1], this.animTime);
            }

            this.drawHud(g, false);
            break;
         case 20:
            // Drawing with drawBall() advances the flight. The field checks then run, and the code
            // falls through into the shared field drawing of state 10.
            this.drawBall(g, false);
            this.checkBoundary();
            this.checkThrowArrived();
         case 10:
            {
               if (this.animFrame < 10) {
                  ++this.animFrame;
               } else {
                  this.animFrame = 0;
               }

               // screen offset of the field so that the ball stays centred
               int baseX = -this.ball.position[2] * 2 / 1000 + CricketData.screenSize[0] / 2;
               // The field is drawn at 2 pixels per 1000 units, and the along-pitch axis is
               // flipped against bufferSize[1]. For example, ball position[2] 50000 puts baseX at
               // screen centre minus 100.
               int baseY = this.ball.position[0] * 2 / 1000 - CricketData.bufferSize[1] * 2 / 1000 + CricketData.screenSize[1] / 2;
               this.drawField(g, baseX, baseY);

               for(int index = 0; index < this.fielders.length; ++index) {
                  this.fielders[index].moving = false;
                  // In state 10 the fielders freeze and only their standing frame is drawn.
                  if (this.state != 10) {
                     this.moveFielder(index);
                  } else {
                     this.fielders[index].moving = false;
                  }

                  this.drawPlayer(g, false, true, baseX + this.fielders[index].pos[0] * 2 / 1000, baseY + CricketData.bufferSize[1] * 2 / 1000 - this.fielders[index].pos[1] * 2 / 1000, this.fielders[index].direction, this.fielders[index].frame, this.fielders[index].moving);
                  // Walk frames cycle 0 to 7, and a fielder who did not move is drawn in frame 0.
                  if (this.fielders[index].frame < 7) {
                     ++this.fielders[index].frame;
                  } else {
                     this.fielders[index].frame = 0;
                  }

                  if (!this.fielders[index].moving) {
                     this.fielders[index].frame = 0;
                  }
               }

               // Wicket fielders are always drawn standing.
               for(int index = 0; index < this.sideFielders.length; ++index) {
                  this.drawPlayer(g, false, true, baseX + this.sideFielders[index].pos[0] * 2 / 1000, baseY + CricketData.bufferSize[1] * 2 / 1000 - this.sideFielders[index].pos[1] * 2 / 1000, this.sideFielders[index].direction, 0, false);
               }

               for(int index = 0; index < this.batsmen.length; ++index) {
                  // While a run is under way each batsman moves 800 units per frame along the
                  // pitch. Batsman 0 goes up when batsmanSide is 0 and batsman 1 goes the other
                  // way, so the two cross.
                  if (this.runProgress > 0) {
                     if (index == 0) {
                        if (this.batsmanSide == 0) {
                           this.batsmen[index].pos[1] += 800;
                           this.batsmen[index].direction = 4;
                        } else {
                           this.batsmen[index].pos[1] -= 800;
                           this.batsmen[index].direction = 0;
                        }
                     } else if (this.batsmanSide == 1) {
                        this.batsmen[index].pos[1] += 800;
                        this.batsmen[index].direction = 4;
                     } else {
                        this.batsmen[index].pos[1] -= 800;
                        this.batsmen[index].direction = 0;
                     }

                     this.batsmen[index].moving = true;
                     if (this.batsmen[index].frame < 7) {
                        ++this.batsmen[index].frame;
                     } else {
                        this.batsmen[index].frame = 0;
                     }
                  } else {
                     this.batsmen[index].moving = false;
                     this.batsmen[index].frame = 0;
                  }

                  this.drawPlayer(g, true, true, baseX + this.batsmen[index].pos[0] * 2 / 1000, baseY + CricketData.bufferSize[1] * 2 / 1000 - this.batsmen[index].pos[1] * 2 / 1000, this.batsmen[index].direction, this.batsmen[index].frame, this.batsmen[index].moving);
               }

               int centerX = CricketData.screenSize[0] / 2;
               int centerY = CricketData.screenSize[1] / 2;
               g.setColor(10053171);
               g.fillArc(centerX - 1, centerY - 1, 3, 3, 0, 360);
               // The ball is always drawn at the screen centre. A dot marks its ground point, and
               // height lifts the ball by position[1] / 1000 pixels and enlarges it by position[1]
               // / 10000.
               int ballY = centerY - this.ball.position[1] / 1000;
               int ballWidth = 3 + this.ball.position[1] / 10000;
               int ballHeight = 3 + this.ball.position[1] / 10000;
               g.setColor(11283972);
               g.fillArc(centerX - ballWidth / 2, ballY - ballHeight / 2, ballWidth + 1, ballHeight + 1, 0, 360);
               g.setColor(0);
               g.drawArc(centerX - ballWidth / 2, ballY - ballHeight / 2, ballWidth, ballHeight, 0, 360);
               // place the pitch overview in the corner away from the ball's direction
               if (this.ball.yaw > 0 && this.ball.yaw <= 90) {
                  baseX = 3;
                  baseY = CricketData.screenSize[2] - 60 - 3 - 15 - 5;
               }

               if (this.ball.yaw > 90 && this.ball.yaw <= 180) {
                  baseX = CricketData.screenSize[0] - 20 - 3;
                  baseY = CricketData.screenSize[2] - 60 - 3 - 15 - 5;
               }

               if (this.ball.yaw > 180 && this.ball.yaw <= 270) {
                  baseX = CricketData.screenSize[0] - 20 - 3;
                  baseY = 3;
               }

               if (this.ball.yaw > 270 && this.ball.yaw <= 360) {
                  baseX = 3;
                  baseY = 3;
               }

               // The pitch overview box is 20 by 61 pixels, framed one pixel outside the image.
               g.setColor(16777215);
               g.drawRect(baseX - 1, baseY - 1, 20, 61);
               g.drawImage(this.pitchSideImage, baseX, baseY, 20);
               if (this.state != 10) {
                  // When the player bowls, the computer batsmen decide on a run whenever no throw
                  // is in flight (mode not -1).
                  if (this.runProgress == -1 && this.ball.mode != -1 && this.app.playerRole == 1) {
                     this.runProgress = this.decideRun();
                  }

                  // When the player bats, a computer fielder holding the ball throws after a
                  // random delay since the pickup, drawn from throwDelay.
                  if (this.ball.mode > -1 && this.app.playerRole == 0 && (int)(System.currentTimeMillis() - this.lastCatchTime) > CricketData.randomInRange(CricketData.throwDelay[0], CricketData.throwDelay[1])) {
                     this.throwBall();
                  }
               }

               // A run starting at 1 and rising by 2 passes 52 at 53, so it takes 26 frames.
               if (this.runProgress > 0) {
                  this.runProgress += 2;
               }

               int runnerOffset;
               // runs - runs/2 - runs/2 is 1 exactly when runs is odd, so after an odd number of
               // runs the mini batsmen are drawn from the opposite ends.
               if (this.runs - this.runs / 2 - this.runs / 2 == 1) {
                  runnerOffset = 52 - this.runProgress;
               } else {
                  runnerOffset = this.runProgress;
               }

               // Mini batsmen in the overview box, at the top and bottom ends, offset toward each
               // other by the run's progress.
               this.drawPlayer(g, true, false, baseX + 20 - 6, baseY + 6 - 5 + runnerOffset, this.batsmen[0].direction, this.batsmen[0].frame, this.batsmen[0].moving);
               this.drawPlayer(g, true, false, baseX, baseY + 60 - 4 - 1 - runnerOffset, this.batsmen[1].direction, this.batsmen[1].frame, this.batsmen[1].moving);
               // A finished run flips batsmanSide and restarts the catch timer. decideRun
               // refuses a new run for 290 after this.
               if (this.runProgress >= 52) {
                  this.runProgress = -1;
                  ++this.runs;
                  this.lastCatchTime = System.currentTimeMillis();
                  if (this.batsmanSide == 0) {
                     ++this.batsmanSide;
                  } else {
                     this.batsmanSide = 0;
                  }
               }

               g.setColor(0);
               this.inputLocked = false;
               // message is compared by reference throughout, so every reset must assign the
               // literal "". Any result set during field play freezes the view into state 10, and
               // the banner's clock starts on that first frame.
               if (this.message != "" && this.state != 10) {
                  this.state = 10;
                  this.stateStartTime = System.currentTimeMillis();
                  this.inputLocked = true;
               }

               // The field banner slides in just as in state 1, using the fadeStep that run()
               // advances.
               if (this.state == 10) {
                  if (this.fadeStep > 1) {
                     g.drawImage(this.batsImage, 20 + (CricketData.screenSize[0] - 20) * CricketData.lookupChance(this.fadeStep) / 10000, CricketData.screenSize[1] / 2, 6);
                     g.setColor(16777215);
                     Renderer.drawSelectableText(g, this.message, false, CricketData.screenSize[0] / 2 + (CricketData.screenSize[0] - 20) * CricketData.lookupChance(this.fadeStep) / 10000, CricketData.screenSize[1] / 2 - g.getFont().getHeight() / 2, 17, 16777215, 0);
                  }

                  this.softKeyLeft = "OK";
                  this.softKeyRight = "PAUSE";
                  if (System.currentTimeMillis() - this.stateStartTime > 3000L) {
                     // After 3000 the banner confirms itself with a synthetic key code. It
                     // advances only if valueFor maps that code to 1 or 7.
                     this.keyPressed(-22);
                  }
               }
               break;
            }
         default:
            break;
         }

         // Only the close-view states draw the power meter.
         if (this.state != 10 && this.state != 20 && this.state != 3) {
            this.drawPowerMeter(g);
         }

         // The bar is anchored by its bottom-left corner at the screen's bottom edge.
         g.drawImage(this.bottomBarImage, 0, CricketData.screenSize[1], 36);
         Renderer.drawSoftKeys(g, this.softKeyLeft, this.softKeyRight);
         // Cleared after every frame, so each state must set its left soft key again on each
         // paint.
         this.softKeyLeft = null;
         this.inputLocked = false;
      }
   }

   /**
    * Draws one walking figure from the batting or fielding image. walkFrames[direction][frame]
    * supplies the four values passed to drawClippedImage.
    */
   private void drawPlayer(Graphics g, boolean batting, boolean highlight, int x, int y, int direction, int frame, boolean moving) {
      // A fielder whose facing was never set keeps -2; it is drawn as direction 0.
      if (direction < 0) {
         direction = 0;
      }

      // Walking uses frames 0 to 3 and standing uses frame 0. Moving players marked for highlight
      // get two opposite 90-degree arcs that turn 30 degrees every two animFrame steps.
      int frameIndex = frame % 4;
      if (!moving) {
         frameIndex = 0;
      } else if (highlight) {
         g.setColor(255, 255, 0);
         g.drawArc(x - 1, y - 1, 9, 9, 0 + this.animFrame / 2 * 30, 90);
         g.drawArc(x - 1, y - 1, 9, 9, 180 + this.animFrame / 2 * 30, 90);
      }

      if (batting) {
         Renderer.drawClippedImage(g, this.batsmanImage, x, y, CricketData.walkFrames[direction][frameIndex][0], CricketData.walkFrames[direction][frameIndex][1], CricketData.walkFrames[direction][frameIndex][2], CricketData.walkFrames[direction][frameIndex][3]);
      } else {
         Renderer.drawClippedImage(g, this.fielderImage, x, y, CricketData.walkFrames[direction][frameIndex][0], CricketData.walkFrames[direction][frameIndex][1], CricketData.walkFrames[direction][frameIndex][2], CricketData.walkFrames[direction][frameIndex][3]);
      }

   }

   /**
    * Shows how far the bowler has run up as a bar 120 pixels tall whose top is at y 44. Red lines
    * mark the release band from y 130 to 145.
    */
   private void drawPowerMeter(Graphics g) {
      // Fill is 2 pixels for each pixel the bowler is above leftPanel[1], capped at 120. At bowler
      // y 130 the fill's top meets the upper marker line exactly.
      int rise = 0 + CricketData.leftPanel[1] - this.bowlerSprite.position[1];
      int fill;
      if ((fill = rise * 2) > 120) {
         fill = 120;
      }

      g.setColor(0);
      g.fillRect(4, 44, this.meterImage.getWidth() * 2, 120);
      g.setColor(16777215);
      g.drawLine(3, 44, 3, 164);
      g.drawLine(4 + this.meterImage.getWidth() * 2, 44, 4 + this.meterImage.getWidth() * 2, 164);
      g.drawLine(3, 43, this.meterImage.getWidth() * 2 + 4, 43);
      g.drawLine(4, 164, this.meterImage.getWidth() * 2 + 4, 164);
      g.drawImage(this.markerMaxImage, 16, 164 - 2 * (CricketData.leftPanel[1] - 130), 6);
      g.drawImage(this.markerMinImage, 16, 164 - 2 * (CricketData.leftPanel[1] - 145), 6);
      if (this.swingPhase != -1) {
         // The clip shows only the filled height of the meter image, drawn twice side by side to
         // cover the bar's doubled width.
         g.setClip(4, 164 - fill, this.meterImage.getWidth() * 2, fill);
         g.drawImage(this.meterImage, 4, 164, 36);
         g.drawImage(this.meterImage, 4 + this.meterImage.getWidth(), 164, 36);
         g.setClip(0, 0, CricketData.screenSize[0], CricketData.screenSize[1]);
      }

      g.setColor(255, 0, 0);
      g.fillRect(4, 164 - 2 * (CricketData.leftPanel[1] - 130) - 1, this.meterImage.getWidth() * 2, 2);
      g.fillRect(4, 164 - 2 * (CricketData.leftPanel[1] - 145) - 1, this.meterImage.getWidth() * 2, 2);
   }

   /**
    * Draws a 3-by-2 aim grid in perspective and pulses the border of the batZone cell.
    */
   private void drawGrid(Graphics g) {
      // grid corners in perspective: [x|y][column][row]
      int[][][] points = new int[2][4][3];
      int inset = 0;

      int column;
      int row;
      // Rows are built bottom first with the inset growing 3 per row, so row 2 (y 96) is widest
      // and row 0 (y 80) narrowest. Row 2 spaces columns 26 apart at 0, 26, 52, 78; row 0 spaces
      // them 22 apart at 6, 28, 50, 72.
      for(row = 2; row >= 0; --row) {
         for(column = 0; column < 4; ++column) {
            points[0][column][row] = CricketData.halfWidthOffset + inset + column * ((78 - 2 * inset) / 3);
            points[1][column][row] = 80 + row * 8;
         }

         inset += 3;
      }

      g.setColor(16776960);

      int inner;
      // Here the outer index walks the four columns and joins each column's corners between
      // adjacent rows.
      for(row = 0; row < 4; ++row) {
         for(inner = 0; inner < 2; ++inner) {
            g.drawLine(points[0][row][inner], points[1][row][inner], points[0][row][inner + 1], points[1][row][inner + 1]);
         }
      }

      // Draws the three row lines, each across the three cells.
      for(row = 0; row < 3; ++row) {
         for(inner = 0; inner < 3; ++inner) {
            g.drawLine(points[0][inner][row], points[1][inner][row], points[0][inner + 1][row], points[1][inner + 1][row]);
         }
      }

      // Red rises from 0 to 255 over one 256 step of flashPhase, then falls over the next, so the
      // border pulses.
      if (this.flashPhase / 256 % 2 == 0) {
         g.setColor(Math.abs(this.flashPhase % 256), 0, 0);
      } else {
         g.setColor(255 - Math.abs(this.flashPhase % 256), 0, 0);
      }

      this.flashPhase += 20;
      // Cell batZone spans columns batZone % 3 to +1 and grid rows batZone / 3 to +1; the four
      // lines trace its border.
      g.drawLine(points[0][this.batZone % 3][this.batZone / 3], points[1][this.batZone % 3][this.batZone / 3], points[0][this.batZone % 3 + 1][this.batZone / 3], points[1][this.batZone % 3 + 1][this.batZone / 3]);
      g.drawLine(points[0][this.batZone % 3][this.batZone / 3 + 1], points[1][this.batZone % 3][this.batZone / 3 + 1], points[0][this.batZone % 3 + 1][this.batZone / 3 + 1], points[1][this.batZone % 3 + 1][this.batZone / 3 + 1]);
      g.drawLine(points[0][this.batZone % 3][this.batZone / 3], points[1][this.batZone % 3][this.batZone / 3], points[0][this.batZone % 3][this.batZone / 3 + 1], points[1][this.batZone % 3][this.batZone / 3 + 1]);
      g.drawLine(points[0][this.batZone % 3 + 1][this.batZone / 3], points[1][this.batZone % 3 + 1][this.batZone / 3], points[0][this.batZone % 3 + 1][this.batZone / 3 + 1], points[1][this.batZone % 3 + 1][this.batZone / 3 + 1]);
   }

   /**
    * Prepares the next delivery: clears the result, returns to state 4 with fresh ball and aim
    * objects, and recentres the catcher.
    */
   private void resetBall() {
      // Assigned the literal "", which the reference checks against message rely on.
      this.message = "";
      this.swingPhase = -1;
      this.shotStart = 0L;
      this.state = 4;
      // Action 0 lets hitBall() accept a new stroke from the player.
      this.batsmanSprite.action = 0;
      this.ball = null;
      this.aimPoint = null;
      this.ball = new Projectile(CricketData.centerOffset[1], 2000, CricketData.centerOffset[0] + 1200, 130, 2, 83);
      this.aimPoint = new Projectile(CricketData.centerPoint[1] - 1000, 5000, CricketData.centerPoint[0], 0, 0, 0);
      this.ballInPlay = false;
      // Zeroing lastPos[2] re-arms the computer batsman's trigger in run().
      this.lastPos[0] = 0;
      this.lastPos[1] = 0;
      this.lastPos[2] = 0;
      this.catcherX = CricketData.screenSize[0] / 2 - 5;
      this.stateStartTime = System.currentTimeMillis();
      this.animTime = 0L;
   }

   /**
    * With scene set, draws the close-view backdrop: catcher, wicket, batsman and their ground
    * ellipses. Otherwise draws only the ball box at the right edge.
    */
   private void drawHud(Graphics g, boolean scene) {
      if (scene) {
         g.drawImage(this.backgroundImage, 0, 0, 20);
         g.setColor(8816262);
         g.fillArc(this.catcherX - this.catcherImage.getWidth() / 2 - 2, 51, 30, 10, 0, 360);
         g.drawImage(this.catcherImage, this.catcherX, 25, 17);
         // The wicket animation plays from howzatTime only in the banner after a "Howzat!";
         // otherwise it is drawn at time 0.
         if (this.state == 1 && this.howzatShown) {
            this.wicketSprite.drawByTime(g, CricketData.screenSize[0] / 2 - 9, 52, this.howzatTime);
         } else {
            this.wicketSprite.drawByTime(g, CricketData.screenSize[0] / 2 - 9, 52, 0L);
         }

         g.drawImage(this.wicketImage, CricketData.screenSize[0] / 2, 135, 17);
         g.setColor(8816262);
         g.fillArc(CricketData.labelPosition[0] + 5, CricketData.labelPosition[1] + 25, 26, 8, 0, 360);
         this.batsmanSprite.drawByTime(g, CricketData.labelPosition[0], CricketData.labelPosition[1], this.shotStart);
      } else {
         this.app.match.drawBallBox(g, CricketData.screenSize[0] - Scoreboard.leftBadge.getWidth(), 0);
      }
   }

   /**
    * Backdrop for the scoreboard: background and wicket without players.
    */
   private void drawIntro(Graphics g) {
      g.drawImage(this.backgroundImage, 0, 0, 20);
      this.wicketSprite.drawByTime(g, CricketData.screenSize[0] / 2 - 9, 52, 0L);
      g.drawImage(this.wicketImage, CricketData.screenSize[0] / 2, 135, 17);
   }

   /**
    * Turns the line from the ball's origin to the aim point into yaw and pitch in degrees, then
    * adds a speed-dependent lift to the pitch.
    */
   private void aimBall() {
      // Yaw and pitch are first formed as sines scaled by 10000, matching sineTable. The aim point
      // is aimPoint.origin.
      int flatDist = CricketData.isqrt((this.aimPoint.origin[0] - this.ball.origin[0]) * (this.aimPoint.origin[0] - this.ball.origin[0]) + (this.aimPoint.origin[2] - this.ball.origin[2]) * (this.aimPoint.origin[2] - this.ball.origin[2]));
      // Example: an along-pitch gap of 3000 and an across gap of 4000 give flatDist 5000 and a
      // scaled yaw of 6000.
      this.ball.yaw = 10000 * (this.aimPoint.origin[0] - this.ball.origin[0]) / flatDist;
      int riseDist = CricketData.isqrt((this.aimPoint.origin[0] - this.ball.origin[0]) * (this.aimPoint.origin[0] - this.ball.origin[0]) + this.ball.origin[1] * this.ball.origin[1]);
      this.ball.pitch = 10000 * this.ball.origin[1] / riseDist;

      // convert the scaled sines to angles in degrees
      int index;
      // Each scaled sine becomes the index of the table entry that brackets it or equals it.
      for(index = 1; index < CricketData.sineTable.length; ++index) {
         if (this.ball.yaw > CricketData.sineTable[index - 1] && this.ball.yaw < CricketData.sineTable[index]) {
            this.ball.yaw = index;
         }

         if (this.ball.pitch > CricketData.sineTable[index - 1] && this.ball.pitch < CricketData.sineTable[index]) {
            this.ball.pitch = index;
         }

         if (this.ball.yaw == CricketData.sineTable[index]) {
            this.ball.yaw = index;
         }

         if (this.ball.pitch == CricketData.sineTable[index]) {
            this.ball.pitch = index;
         }
      }

      // When the aim point lies at a smaller across value than the ball, the yaw is mirrored to
      // 180 - yaw.
      if (this.aimPoint.origin[2] < this.ball.origin[2]) {
         this.ball.yaw = 180 - this.ball.yaw;
      }

      int lift = 7;
      // Lift by speed, with integer division: 120 gives 5, 135 gives 4, 150 gives 3; 90 to 100
      // give 9. The 70 to 90 rule runs last, so 70 gives 10, 75 gives 9, 80 gives 8 and 90 gives
      // 6. Other speeds keep 7.
      if (this.ball.speed >= 120) {
         lift = 4 + (100 - 200 * (this.ball.speed - 120) / 30) / 100;
      }

      if (this.ball.speed >= 90 && this.ball.speed <= 100) {
         lift = 9;
      }

      if (this.ball.speed >= 70 && this.ball.speed <= 90) {
         lift = 9 + (100 - 400 * (this.ball.speed - 70) / 20) / 100;
      }

      // Pitch is turned downward as 360 - pitch + lift. If that reaches 360 the angle wraps to
      // lift - pitch: pitch 5 with lift 7 gives 2, while pitch 20 gives 347.
      if (360 - this.ball.pitch + lift >= 360) {
         this.ball.pitch = -this.ball.pitch + lift;
      } else {
         this.ball.pitch = 360 - this.ball.pitch + lift;
      }

      this.stateStartTime = System.currentTimeMillis();
      // settings[0] set to 1 enables sound.
      if (this.app.settings[0] == 1) {
         SoundPlayer.play(1, 1);
      }

   }

   /**
    * Starts stroke 1, 2 or 3 on the batsman sprite and records the ball's position at the moment
    * of the swing.
    */
   private void hitBall(int shot) {
      // The player can start a stroke only from idle; the computer's strokes are always accepted.
      if (this.batsmanSprite.action == 0 || this.app.playerRole != 0) {
         // For the computer, shotStart is set in run() before this call.
         if (this.app.playerRole == 0) {
            this.shotStart = System.currentTimeMillis();
         }

         this.batsmanSprite.action = shot;
         if (shot == 1) {
            this.batsmanSprite.frames = CricketData.leftStrokeFrames;
            this.batsmanSprite.frameCount = 12;
            this.batsmanSprite.duration = 1000;
         }

         if (shot == 2) {
            this.batsmanSprite.frames = CricketData.centreStrokeFrames;
            this.batsmanSprite.frameCount = 14;
            this.batsmanSprite.duration = 1100;
         }

         if (shot == 3) {
            this.batsmanSprite.frames = CricketData.rightStrokeFrames;
            this.batsmanSprite.frameCount = 15;
            this.batsmanSprite.duration = 1250;
         }

         // Advances the ball to where it is at the swing's start, measured from its launch time.
         this.ball.update((int)(this.shotStart - this.stateStartTime));
         if (this.app.playerRole == 0) {
            this.lastPos[0] = this.ball.position[0];
         }

         // A ball below ground at the swing is lifted back up by randomInRange(100, 300).
         this.ball.position[1] = this.ball.position[1] < 0 ? this.ball.position[1] + CricketData.randomInRange(100, 300) : this.ball.position[1];
         // Recording height and across for the computer marks the stroke as triggered, which the
         // lastPos[2] == 0 test in run() reads.
         if (this.app.playerRole == 1) {
            this.lastPos[1] = this.ball.position[1];
            this.lastPos[2] = this.ball.position[2];
         }

      }
   }

   /**
    * Advances the ball in the close view, bouncing it off the ground and setting "No runs" when it
    * stops or passes the batsman unhit.
    */
   private void updateBall() {
      if (this.ball.speed == 0) {
         this.message = "No runs";
      } else {
         // An unhit ball that passes centerOffset[1] + fieldSize[1] along the pitch ends the
         // delivery with no runs.
         if (this.ball.position[0] > CricketData.centerOffset[1] + CricketData.fieldSize[1] && !this.ballInPlay) {
            this.message = "No runs";
         }

         // bounce off the ground
         if (this.ball.position[1] < 0) {
            // On a bounce the pitch angle is recomputed from elapsed flight time; an unstruck ball
            // gets 20 more, and a struck one loses a third.
            this.ball.pitch = this.ball.findAngleIndex((int)(System.currentTimeMillis() - this.stateStartTime));
            if (!this.ballInPlay) {
               this.ball.pitch += 20;
            } else {
               this.ball.pitch -= this.ball.pitch / 3;
            }

            // Each bounce removes a third of the speed, and speed below 5 becomes 0. Example: 90,
            // 60, 40, 27, 18, 12, 8, 6, 4, then 0.
            this.ball.speed -= this.ball.speed / 3;
            if (this.ball.speed < 5) {
               this.ball.speed = 0;
            }

            // active marks that the ball has touched the ground; checkBoundary() uses it to tell
            // four from six, and moveFielder() to tell a catch from a pickup.
            this.ball.active = true;
            // The flight restarts from the bounce point at ground level.
            this.stateStartTime = System.currentTimeMillis();
            this.ball.origin[0] = this.ball.position[0];
            this.ball.origin[1] = 0;
            this.ball.origin[2] = this.ball.position[2];
         }

         this.ball.update((int)(System.currentTimeMillis() - this.stateStartTime));
      }
   }

   /**
    * Plans the computer batsman's stroke: the along-pitch trigger point in lastPos[0], the stroke
    * in action, and whether it connects.
    */
   private void planComputerShot() {
      int offset = 0;
      this.lastPos[0] = CricketData.centerPoint[1] - 2600;
      // Offset scales the bowl speed within the stage's range to 0 through 500. For example, a
      // range of 70 to 130 and speed 100 give 250, shifting the random trigger window deeper.
      offset = 500 * (this.ball.speed - CricketData.minBowlSpeeds[this.app.match.stage]) / (CricketData.maxBowlSpeeds[this.app.match.stage] - CricketData.minBowlSpeeds[this.app.match.stage]);
      int jitter = CricketData.randomInRange(0 + offset, 500 + offset);
      this.lastPos[0] -= jitter;
      // Unless the aim is within 500 of the far bound, the aim's depth adds up to 50 * 1300 / 100
      // = 650 to the trigger point.
      if (this.aimPoint.origin[0] <= CricketData.aimBounds[3] - 500) {
         offset = 50 * (this.aimPoint.origin[0] - CricketData.aimBounds[2]) / (CricketData.aimBounds[3] - CricketData.aimBounds[2]);
      } else {
         offset = 0;
      }

      this.lastPos[0] += offset * 1300 / 100;
      this.batsmanSprite.action = this.getFieldZone();
      // The trigger is pulled earlier by the stroke's lead frames, scaled by stage; run() adds the
      // same amount back at the trigger.
      this.lastPos[0] -= (CricketData.contactFrames[this.batsmanSprite.action - 1] - 3) * (1000 + 1500 * this.app.match.stage);
      // A miss happens when the draw exceeds 1 + stage, so higher stages miss less often.
      if (CricketData.randomInRange(0, 4) > 1 + this.app.match.stage) {
         this.playerHit = false;
      } else {
         this.playerHit = true;
      }
   }

   /**
    * Maps the aim's across position to zone 1, 2 or 3.
    */
   private int getFieldZone() {
      int zone = 1;

      // The bands start at centerOffset[0] + 600 and are (fieldSize[0] - 1020) / 3 wide. Counting
      // down leaves the lowest band that contains the aim, so an aim in the second band gives 2,
      // and an aim beyond all bands keeps 1.
      for(int candidate = 3; candidate > 0; --candidate) {
         if (this.aimPoint.origin[2] < CricketData.centerOffset[0] + 600 + candidate * (CricketData.fieldSize[0] - 1020) / 3) {
            zone = candidate;
         }
      }

      return zone;
   }

   /**
    * Ends the innings once the delivery counter reaches format * 6 + 1 (7 for format 1) or outs
    * reach 4. It then shows the scoreboard and swaps sprite memory for scoreboard images.
    */
   private void checkInningsEnd() {
      if (this.app.match.overs[this.app.match.inning] >= this.app.match.format * 6 + 1 || this.app.match.outs[this.app.match.inning] >= 4) {
         this.inputLocked = true;
         this.state = 3;
         this.releaseSprites();
         if (this.app.match.inning != 0) {
            this.app.match.loadImages(this.app.playerRole, false);
         } else {
            this.app.match.loadInningImages(this.app.playerRole);
         }
      }

   }

   private void drawField(Graphics g, int baseX, int baseY) {
      g.setColor(0, 0, 0);

      int x;
      int y;
      // Tiles are laid from a grid anchored to the field origin, so the grass scrolls with the
      // ball; they cover the screen plus one tile.
      for(x = baseX - (CricketData.screenSize[0] / 2 + 10); x < CricketData.screenSize[0] + this.fieldTileImage.getWidth(); x += this.fieldTileImage.getWidth()) {
         for(y = baseY - (CricketData.screenSize[1] / 2 + 10); y < CricketData.screenSize[1] + this.fieldTileImage.getHeight(); y += this.fieldTileImage.getHeight()) {
            g.drawImage(this.fieldTileImage, x, y, 20);
         }
      }

      for(x = 0; x < this.fieldOffsets.length; ++x) {
         g.drawImage(this.fieldMessTileImage, baseX + this.fieldOffsets[x][0], baseY + this.fieldOffsets[x][1], 20);
      }

      // The pitch is centred at the field's midpoint, and the white ellipse spans the field at the
      // same 2 pixels per 1000 scale.
      g.drawImage(this.pitchImage, baseX + CricketData.bufferSize[0] / 1000, baseY + CricketData.bufferSize[1] / 1000 + 1, 3);
      g.setColor(16777215);
      g.drawArc(baseX, baseY, CricketData.bufferSize[0] * 2 / 1000, CricketData.bufferSize[1] * 2 / 1000, 0, 360);
   }

   /**
    * Puts every fielder at layout 0's position; layout 0 is also stored as the current layout.
    */
   private void resetFielders() {
      this.app.fieldLayout = 0;

      for(int index = 0; index < this.fielders.length; ++index) {
         this.fielders[index].pos[0] = CricketData.fieldLayouts[this.app.fieldLayout][index][0];
         this.fielders[index].pos[1] = CricketData.fieldLayouts[this.app.fieldLayout][index][1];
      }

   }

   /**
    * Field-view flight step. A bounce always takes off a third of the angle and of the speed, the
    * rule updateBall() uses for a struck ball.
    */
   private void drawBall(Graphics g, boolean drawMarker) {
      if (this.ball.speed != 0) {
         if (this.ball.position[1] < 0) {
            this.ball.pitch = this.ball.findAngleIndex((int)(System.currentTimeMillis() - this.stateStartTime));
            this.ball.pitch -= this.ball.pitch / 3;
            this.ball.speed -= this.ball.speed / 3;
            if (this.ball.speed < 5) {
               this.ball.speed = 0;
            }

            this.ball.active = true;
            this.stateStartTime = System.currentTimeMillis();
            this.ball.origin[0] = this.ball.position[0];
            this.ball.origin[1] = 0;
            this.ball.origin[2] = this.ball.position[2];
         }

         this.ball.update((int)(System.currentTimeMillis() - this.stateStartTime));
         if (drawMarker) {
            this.ball.drawMarker(g, this.ball.position[0] - CricketData.centerOffset[1], this.ball.position[1], this.ball.position[2] - CricketData.centerOffset[0]);
         }

      }
   }

   /**
    * Throws the ball from the fielder holding it to the wicket fielder at the nearer end. It sets
    * yaw from the direction, a pitch that grows with distance, and the holder's throw speed.
    */
   private void throwBall() {
      int heading;
      int dx;
      if (this.ball.mode != -2) {
         // throw the ball from the fielder holding it to the nearer wicket
         int[] target = new int[]{0, 0};
         // The ball's along-pitch position compared with half the field length picks the end.
         if (this.ball.position[0] < CricketData.bufferSize[1] / 2) {
            target[0] = this.sideFielders[0].pos[0];
            target[1] = this.sideFielders[0].pos[1];
            // pose -1 marks the receiver for findReceiver(), and direction turns the receiver to
            // face the throw.
            this.sideFielders[0].pose = -1;
            this.sideFielders[0].direction = 0;
         } else {
            target[0] = this.sideFielders[1].pos[0];
            target[1] = this.sideFielders[1].pos[1];
            this.sideFielders[1].direction = 4;
            this.sideFielders[1].pose = -1;
         }

         heading = 0;
         // dx is the across offset and dy the along offset from the receiver to the ball.
         dx = this.ball.position[2] - target[0];
         int dy = this.ball.position[0] - target[1];
         int dist = distance(target, this.ball.position);
         // The sine of the angle is scaled by 10000 to match sineTable; a linear search finds the
         // first entry that is not smaller.
         int sine = Math.abs(dx) * 10000 / dist;

         int angle;
         for(angle = 0; angle < CricketData.sineTable.length && CricketData.sineTable[angle] < sine; ++angle) {
         }

         // Steps back one degree when the lower neighbour is closer, so the angle rounds to the
         // nearest entry.
         if (angle > 0 && angle < 91 && CricketData.sineTable[angle] - sine > sine - CricketData.sineTable[angle - 1]) {
            --angle;
         }

         // The quadrant from the signs of dx and dy turns the 0 to 90 angle into a 0 to 360
         // heading.
         if (dx < 0) {
            if (dy < 0) {
               heading = 90 - angle;
            } else {
               heading = 270 + angle;
            }
         } else if (dy < 0) {
            heading = 90 + angle;
         } else {
            heading = 270 - angle;
         }

         this.ball.yaw = heading;
         // Loft grows with distance and is capped at 45: a 60000 throw gives 22.
         this.ball.pitch = 45 * dist / 120000;
         if (this.ball.pitch > 45) {
            this.ball.pitch = 45;
         }

         // mode holds the holder's index here; -1 then marks a throw in flight.
         this.ball.speed = this.fielders[this.ball.mode].throwSpeed;
         this.ball.mode = -1;
         this.stateStartTime = System.currentTimeMillis();
         if (this.app.settings[0] == 1) {
            SoundPlayer.play(1, 1);
         }
      }

   }

   // ground distance between a player position (x, y) and a ball position (y, height, x)
   private static int distance(int[] player, int[] ballPos) {
      // Squares are formed in long because offsets near 100000 square past the int range.
      long result = 0L;
      long[] from = new long[]{0L, 0L};
      long[] to = new long[]{0L, 0L, 0L};
      from[0] = (long)player[0];
      from[1] = (long)player[1];
      to[0] = (long)ballPos[0];
      to[1] = (long)ballPos[1];
      to[2] = (long)ballPos[2];
      result = CricketData.isqrt((from[0] - to[2]) * (from[0] - to[2]) + (from[1] - to[0]) * (from[1] - to[0]));
      return (int)result;
   }

   private void checkBoundary() {
      // Only a moving ball can cross the boundary.
      if (this.ball.speed != 0) {
         // the boundary is an ellipse: sum of distances to both foci
         if (CricketData.isqrt((this.ball.position[0] / 1000 - CricketData.boundaryFocusA[1]) * (this.ball.position[0] / 1000 - CricketData.boundaryFocusA[1]) + (this.ball.position[2] / 1000 - CricketData.boundaryFocusA[0]) * (this.ball.position[2] / 1000 - CricketData.boundaryFocusA[0])) + CricketData.isqrt((this.ball.position[0] / 1000 - CricketData.boundaryFocusB[1]) * (this.ball.position[0] / 1000 - CricketData.boundaryFocusB[1]) + (this.ball.position[2] / 1000 - CricketData.boundaryFocusB[0]) * (this.ball.position[2] / 1000 - CricketData.boundaryFocusB[0])) > CricketData.boundaryFocusA[1] + CricketData.boundaryFocusB[1] + 5) {
            // Crossing sets a result, which makes paint() switch to state 10. A ball that has
            // bounced scores four; one still in the air scores six.
            this.ball.speed = 0;
            if (this.ball.active) {
               this.message = "FOUR!";
               this.app.match.runs[this.app.match.inning] += 4;
            } else {
               this.message = "SIX!";
               this.app.match.runs[this.app.match.inning] += 6;
            }
         }

      }
   }

   /**
    * While a throw is in flight, detects when the ball passes within 1000 of the receiver along
    * the throw's main axis. Then it usually ends the play at the receiver.
    */
   private void checkThrowArrived() {
      if (this.ball.mode == -1) {
         int receiver = this.findReceiver();
         // The yaw quarter picks the axis to test: around 0 across increasing, around 90 along
         // increasing, around 180 across decreasing, around 270 along decreasing.
         if ((this.ball.yaw > 315 || this.ball.yaw <= 45) && this.sideFielders[receiver].pos[0] - 1000 < this.ball.position[2]) {
            this.ball.mode = -2;
         }

         if (this.ball.yaw > 45 && this.ball.yaw <= 135 && this.sideFielders[receiver].pos[1] - 1000 < this.ball.position[0]) {
            this.ball.mode = -2;
         }

         if (this.ball.yaw > 135 && this.ball.yaw <= 225 && this.sideFielders[receiver].pos[0] + 1000 > this.ball.position[2]) {
            this.ball.mode = -2;
         }

         if (this.ball.yaw > 225 && this.ball.yaw <= 315 && this.sideFielders[receiver].pos[1] + 1000 > this.ball.position[0]) {
            this.ball.mode = -2;
         }

         // On arrival the receiver leaves the -1 mark, and mode -2 lets moveFielder() chase the
         // ball again if the take fails.
         if (this.ball.mode == -2) {
            this.sideFielders[receiver].pose = 0;
         }

         // Five draws in six end the play: a run under way means the batsman is out; otherwise the
         // completed runs are scored.
         if (this.ball.mode == -2 && CricketData.randomInRange(0, 6) != 0) {
            this.ball.speed = 0;
            this.ball.position[0] = this.sideFielders[receiver].pos[1];
            this.ball.position[2] = this.sideFielders[receiver].pos[0];
            if (this.runProgress != -1) {
               ++this.app.match.outs[this.app.match.inning];
               this.message = "Out";
            } else {
               this.app.match.runs[this.app.match.inning] += this.runs;
               this.message = Integer.toString(this.runs) + " run(s)";
            }

         }
      }
   }

   private int findReceiver() {
      int index;
      // This returns the side fielder that throwBall marked with pose -1 as receiver. It relies on
      // that mark being present.
      for(index = 0; index < this.sideFielders.length && this.sideFielders[index].pose != -1; ++index) {
      }

      // The index of the first side fielder whose pose is -1.
      return index;
   }

   /**
    * Moves one fielder while the ball is loose (mode -2). A fielder close enough picks up or
    * catches the ball; others near it run toward its current or projected spot.
    */
   private void moveFielder(int index) {
      if (this.ball.mode == -2) {
         int heldHeight = this.ball.position[1];
         // The distance is stored on the fielder so decideRun() can read the nearest fielder's
         // distance.
         int dist = distance(this.fielders[index].pos, this.ball.position);
         int startY = this.fielders[index].pos[1];
         int startX = this.fielders[index].pos[0];
         this.fielders[index].distance = dist;
         if (this.fielders[this.nearestFielder].distance > dist) {
            this.nearestFielder = index;
         }

         // only fielders close to the ball, or the nearest one, chase it
         if (dist <= 25000 || index == this.nearestFielder) {
            // The ball position is saved because the projection below moves it; it is restored
            // after the fielder steps.
            int[] saved = new int[]{0, 0, 0};
            saved[0] = this.ball.position[0];
            saved[1] = this.ball.position[1];
            saved[2] = this.ball.position[2];
            int reach;
            // Reach is 5 times getPace(). A fielder within reach + 2000 of a ball below height
            // 3000 takes it.
            if ((reach = 50 * this.fielders[index].getPace() / 10) + 2000 >= dist && this.ball.position[1] < 3000) {
               this.fielders[index].pos[1] = this.ball.position[0];
               this.fielders[index].pos[0] = this.ball.position[2];
               this.ball.speed = 0;
               this.ball.position[1] = 1000;
               this.ball.origin[0] = this.ball.position[0];
               this.ball.origin[1] = this.ball.position[1];
               this.ball.origin[2] = this.ball.position[2];
               // mode now holds the fielder's index, which throwBall() and the run and throw rules
               // read.
               this.ball.mode = index;
               this.lastCatchTime = System.currentTimeMillis();
               // One draw in randomInRange(0, 5) marks the ball as bounced, so even a take from
               // the air is then not a catch.
               if (CricketData.randomInRange(0, 5) == 0) {
                  this.ball.active = true;
               }

               if (!this.ball.active) {
                  this.message = "Caught";
                  ++this.app.match.outs[this.app.match.inning];
               }

               return;
            }

            // run towards where the ball will be shortly
            if (this.ball.position[1] - 3000 > 0) {
               // A ball higher than 3000 is projected 900 ahead in flight time so the fielder runs
               // to where it will be.
               this.ball.update((int)(System.currentTimeMillis() + 900L - this.stateStartTime));
               dist = distance(this.fielders[index].pos, this.ball.position);
            }

            this.ball.position[1] = heldHeight;
            int dx = this.ball.position[2] - this.fielders[index].pos[0];
            int dy = this.ball.position[0] - this.fielders[index].pos[1];
            // The step is reach split along dx and dy. Example: dx 3000, dy 4000, dist 5000 and
            // reach 500 give steps 300 and 400.
            int stepX = dx * reach / dist;
            int stepY = dy * reach / dist;
            // When the smaller step is under half the larger, the fielder faces straight: 0 up, 4
            // down, 2 right, 6 left. Otherwise it faces a diagonal 1, 3, 5 or 7. The example steps
            // 300 and 400 give ratio 75, so the facing is 3.
            int facing = -2;
            boolean diagonal = false;
            if (Math.abs(stepX) < Math.abs(stepY)) {
               if (Math.abs(100 * stepX / stepY) < 50) {
                  if (stepY > 0) {
                     facing = 0;
                  } else {
                     facing = 4;
                  }
               } else {
                  diagonal = true;
               }
            } else if (Math.abs(100 * stepY / stepX) < 50) {
               if (stepX > 0) {
                  facing = 2;
               } else {
                  facing = 6;
               }
            } else {
               diagonal = true;
            }

            if (diagonal) {
               if (stepX < 0 && stepY < 0) {
                  facing = 5;
               }

               if (stepX > 0 && stepY > 0) {
                  facing = 3;
               }

               if (stepX > 0 && stepY < 0) {
                  facing = 1;
               }

               if (stepX < 0 && stepY > 0) {
                  facing = 7;
               }
            }

            this.fielders[index].direction = facing;
            // Pose is 0 or 1 from the step ratio's sign and the dominant axis, plus 4 when the
            // ratio is beyond 50. The example's ratio 75 gives pose 4.
            int ratio = 0;
            if (Math.abs(stepX) < Math.abs(stepY)) {
               ratio = 100 * stepX / stepY;
            } else {
               ratio = 100 * stepY / stepX;
            }

            if (ratio > 0) {
               if (ratio < 50 && Math.abs(stepY) > Math.abs(stepX)) {
                  this.fielders[index].pose = 1;
               } else {
                  this.fielders[index].pose = 0;
               }
            } else if (Math.abs(ratio) < 50 && Math.abs(stepX) > Math.abs(stepY)) {
               this.fielders[index].pose = 0;
            } else {
               this.fielders[index].pose = 1;
            }

            if (Math.abs(ratio) > 50) {
               this.fielders[index].pose += 4;
            }

            this.fielders[index].pos[0] += stepX;
            this.fielders[index].pos[1] += stepY;
            int movedY = startY - this.fielders[index].pos[1];
            int movedX = startX - this.fielders[index].pos[0];
            // A net move of 1 unit or less on each axis counts as standing still.
            if (Math.abs(movedX) <= 1 && Math.abs(movedY) <= 1) {
               this.fielders[index].moving = false;
            } else {
               this.fielders[index].moving = true;
            }

            this.ball.position[0] = saved[0];
            this.ball.position[1] = saved[1];
            this.ball.position[2] = saved[2];
         }
      }

   }

   /**
    * Returns 1 to start a computer run or -1 to stay.
    */
   private int decideRun() {
      // A run is always taken while the nearest fielder is more than 15000 away and no result is
      // set.
      if (this.fielders[this.nearestFielder].distance > 15000 && this.message == "") {
         return 1;
      } else if (System.currentTimeMillis() - this.lastCatchTime < 290L) {
         return -1;
      } else {
         // A fielder holding the ball doubles the clearance needed.
         int factor = 1;
         if (this.ball.mode > -1) {
            factor = 2;
         }

         // A slow, low ball is never run on, and a fast, lofted one always is. Mixed cases run
         // when the ball is at least 25000 (times the factor) from the wicket fielder at its end.
         if (this.ball.speed < 60 && this.ball.pitch < 15) {
            return -1;
         } else if (this.ball.speed >= 60 && this.ball.pitch >= 15) {
            return 1;
         } else {
            int dist;
            if (this.ball.position[0] < CricketData.bufferSize[1] / 2) {
               dist = distance(this.sideFielders[0].pos, this.ball.position);
            } else {
               dist = distance(this.sideFielders[1].pos, this.ball.position);
            }

            if (dist >= 25000 * factor) {
               return 1;
            } else {
               return -1;
            }
         }
      }
   }

   /**
    * Scheduler tick: requests a repaint, then advances the current state unless not ready or
    * paused.
    */
   public final void run() {
      if (this.ready) {
         if (!this.paused) {
            this.repaint();
            switch(this.state) {
            case 1:
            case 10:
               // Banners start sliding from step 2 and stop at 9.
               if (this.fadeStep == 0) {
                  this.fadeStep = 2;
               }

               if (this.fadeStep < 9) {
                  ++this.fadeStep;
               }
               break;
            case 2:
               // The catcher follows the ball's screen x only in the direction the ball is
               // heading, as its yaw shows, clamped to 23 pixels around the centre.
               if (this.ball.screenPos[0] > this.catcherX && this.ball.yaw < 90 || this.ball.screenPos[0] < this.catcherX && this.ball.yaw >= 90 && this.ball.yaw < 180) {
                  this.catcherX = this.ball.screenPos[0];
               }

               if (this.catcherX > CricketData.screenSize[0] / 2 + 23) {
                  this.catcherX = CricketData.screenSize[0] / 2 + 23;
               }

               if (this.catcherX < CricketData.screenSize[0] / 2 - 23) {
                  this.catcherX = CricketData.screenSize[0] / 2 - 23;
               }

               // The computer batsman acts once the ball reaches its trigger point; the player's
               // stroke is checked on every tick.
               if (this.lastPos[0] <= this.ball.position[0] && this.app.playerRole == 1 || this.app.playerRole == 0) {
                  if (this.lastPos[2] == 0 && this.app.playerRole == 1) {
                     // shotStart is backdated by 10 * overshoot / ball.getSpeed(), so the stroke
                     // animation matches where the ball already is.
                     this.shotStart = System.currentTimeMillis() - (long)(10 * (this.ball.position[0] - this.lastPos[0]) / this.ball.getSpeed());
                     // This restores the frame lead that planComputerShot subtracted from
                     // lastPos[0]. The earlier trigger point starts the animation, and the real
                     // contact point is then used by the window test below.
                     this.lastPos[0] += (CricketData.contactFrames[this.batsmanSprite.action - 1] - 3) * (1000 + 1500 * this.app.match.stage);
                     this.hitBall(this.batsmanSprite.action);
                  }

                  // When planComputerShot planned a miss, the contact point is cleared so the
                  // window test below finds no shot.
                  if (!this.playerHit && this.app.playerRole == 1 && this.lastPos[0] != 0) {
                     this.lastPos[0] = 0;
                  }

                  boolean struck = false;
                  if (this.batsmanSprite.action > 0) {
                     // A player stroke connects when the ball is within the 5200 before
                     // centerPoint[1] and the sprite frame is within two of the stroke's contact
                     // frame.
                     if (this.app.playerRole == 0 && !this.ballInPlay && this.ball.position[0] > CricketData.centerPoint[1] - 5200 && this.ball.position[0] < CricketData.centerPoint[1] && this.batsmanSprite.frame > CricketData.contactFrames[this.batsmanSprite.action - 1] - 3 && this.batsmanSprite.frame < CricketData.contactFrames[this.batsmanSprite.action - 1] + 3) {
                        struck = true;
                        this.lastPos[0] = this.ball.position[0];
                        this.lastPos[1] = this.ball.position[1];
                        this.lastPos[2] = this.ball.position[2];
                     }

                     // The computer's stroke uses the stored contact point instead of the live
                     // ball, with the same frame window.
                     if (struck || !this.ballInPlay && this.lastPos[0] > CricketData.centerPoint[1] - 5200 && this.lastPos[0] < CricketData.centerPoint[1] && this.batsmanSprite.frame > CricketData.contactFrames[this.batsmanSprite.action - 1] - 3 && this.batsmanSprite.frame < CricketData.contactFrames[this.batsmanSprite.action - 1] + 3) {
                        int power;
                        // Power follows the distance to the nearer edge of the 5200 window. The
                        // middle (2600 from each edge) gives full speed, and a point 1300 from an
                        // edge gives half the range above the minimum. The computer uses its
                        // stage's speeds, the player stage 2's.
                        if (this.lastPos[0] - (CricketData.centerPoint[1] - 5200) > CricketData.centerPoint[1] - this.lastPos[0]) {
                           power = CricketData.minShotSpeeds[this.app.playerRole == 1 ? this.app.match.stage : 2] + 100 * (CricketData.centerPoint[1] - this.lastPos[0]) / 2600 * (CricketData.maxShotSpeeds[this.app.playerRole == 1 ? this.app.match.stage : 2] - CricketData.minShotSpeeds[this.app.playerRole == 1 ? this.app.match.stage : 2]) / 100;
                        } else {
                           power = CricketData.minShotSpeeds[this.app.playerRole == 1 ? this.app.match.stage : 2] + 100 * (this.lastPos[0] - (CricketData.centerPoint[1] - 5200)) / 2600 * (CricketData.maxShotSpeeds[this.app.playerRole == 1 ? this.app.match.stage : 2] - CricketData.minShotSpeeds[this.app.playerRole == 1 ? this.app.match.stage : 2]) / 100;
                        }

                        this.ball.speed = power;
                        // Loft grows toward the window's far end: 2600 from centerPoint[1] gives
                        // 45 degrees.
                        int angle = 100 * (CricketData.centerPoint[1] - this.lastPos[0]) / 5200 * 90 / 100;
                        this.ball.pitch = angle;
                        // Loft of 35 to 55 adjusts speed by 10 - 4 * |45 - pitch|: +10 at 45, -10
                        // at 40, -30 at 35.
                        if (this.ball.pitch >= 35 && this.ball.pitch <= 55) {
                           this.ball.speed += 10 - Math.abs(45 - this.ball.pitch) * 40 / 10;
                        }

                        // Strokes 1, 2 and 3 start from headings 120, 180 and 240. The contact
                        // point adds up to 180 more (90 at the middle), and the result wraps past
                        // 360.
                        switch(this.batsmanSprite.action) {
                        case 1:
                           angle = 120;
                           break;
                        case 2:
                           angle = 180;
                           break;
                        case 3:
                           angle = 240;
                           break;
                        default:
                           break;
                        }

                        this.ball.yaw = angle + 100 * (CricketData.centerPoint[1] - this.lastPos[0]) / 5200 * 180 / 100;
                        if (this.ball.yaw > 360) {
                           this.ball.yaw -= 360;
                        }

                        // Headings up to 180 cost a third of the speed.
                        if (this.ball.yaw <= 180) {
                           this.ball.speed -= this.ball.speed / 3;
                        }

                        // The flight restarts from the contact point.
                        this.stateStartTime = System.currentTimeMillis();
                        this.ball.origin[0] = this.ball.position[0];
                        this.ball.origin[1] = this.ball.position[1];
                        this.ball.origin[2] = this.ball.position[2];
                        if (this.app.settings[0] == 1) {
                           SoundPlayer.play(0, 1);
                        }

                        this.ballInPlay = true;
                     }
                  }
               }

               // Runs every tick in state 2, whether or not the ball was struck.
               this.updateBall();
               // ball has left the close view: switch to the field view
               if (this.batsmanSprite.action > 0 && this.ballInPlay && (this.ball.position[0] < CricketData.centerPoint[1] - 10000 || this.ball.position[0] > CricketData.centerPoint[1] + 10000 || this.ball.position[2] < CricketData.centerPoint[0] - 3000 || this.ball.position[2] > CricketData.centerPoint[0] + 3000)) {
                  // The ball and its timing go to app so enterFieldView() can continue the same
                  // flight, and the hit counts as one delivery.
                  this.batsmanSprite.action = -1;
                  this.app.fieldBall = this.ball;
                  this.app.flightStart = this.stateStartTime;
                  this.app.handoverTime = System.currentTimeMillis();
                  ++this.app.match.overs[this.app.match.inning];
                  this.enterFieldView();
                  return;
               }

               // A stroke narrows the random range from 3 to 2, changing how often the draw hits
               // 1.
               int howzatRange = 3;
               if (this.batsmanSprite.action > 0) {
                  --howzatRange;
               }

               // A ball within 2000 beyond centerPoint[1] and 375 either side of the field's
               // middle can hit the wicket. That scores an out, and the wicket animation starts 20
               // later.
               if (CricketData.randomInRange(0, howzatRange) == 1 && this.ball.position[0] > CricketData.centerPoint[1] && this.ball.position[0] < CricketData.centerPoint[1] + 2000 && this.ball.position[2] > CricketData.centerOffset[0] + CricketData.fieldSize[0] / 2 - 375 && this.ball.position[2] < CricketData.centerOffset[0] + CricketData.fieldSize[0] / 2 + 375) {
                  this.message = "Howzat!";
                  this.howzatShown = true;
                  this.howzatTime = System.currentTimeMillis() + 20L;
                  ++this.app.match.outs[this.app.match.inning];
               }

               // Any result ends the delivery in the banner state; each result except a no ball
               // counts toward the delivery total.
               if (this.message != "") {
                  if (this.message != "No ball") {
                     ++this.app.match.overs[this.app.match.inning];
                  }

                  this.state = 1;
                  this.stateStartTime = System.currentTimeMillis();
                  return;
               }
               break;
            case 4:
               // Before the run-up the aim point is set and wobbled on every tick.
               if (this.swingPhase == -1) {
                  int aimWidth = CricketData.aimBounds[1] - CricketData.aimBounds[0];
                  int aimDepth = CricketData.aimBounds[3] - CricketData.aimBounds[2];
                  if (this.app.playerRole == 1) {
                     int cellWidth = aimWidth / 3;
                     // The player's cell sets the aim: row 0 at the far bound, row 1 at the near
                     // one, and the across value at the cell's centre. For example, a width of 900
                     // and batZone 4 put it 450 past aimBounds[0].
                     this.aimPoint.origin[0] = CricketData.aimBounds[3] - this.batZone / 3 * aimDepth;
                     this.aimPoint.origin[2] = CricketData.aimBounds[0] + cellWidth / 2 + this.batZone % 3 * cellWidth;
                  }

                  // wobble the aim point
                  if (this.randCounter > 10) {
                     // Every eleventh tick a fresh wobble of 200 to 250 either way is drawn; in
                     // between the wobble flips sign each tick.
                     this.randX = CricketData.randomInRange(-50, 50);
                     if (this.randX < 0) {
                        this.randX -= 200;
                     } else {
                        this.randX += 200;
                     }

                     this.randY = CricketData.randomInRange(-50, 50);
                     if (this.randY < 0) {
                        this.randY -= 200;
                     } else {
                        this.randY += 200;
                     }

                     this.randCounter = 0;
                  } else {
                     this.randX = (this.randX + 20) * -1;
                     this.randY = (this.randX + 20) * -1;
                     ++this.randCounter;
                  }

                  // The wobbled aim is then clamped into aimBounds.
                  this.aimPoint.origin[0] += this.randX;
                  this.aimPoint.origin[2] += this.randY;
                  if (this.aimPoint.origin[0] < CricketData.aimBounds[2]) {
                     this.aimPoint.origin[0] = CricketData.aimBounds[2];
                  }

                  if (this.aimPoint.origin[0] > CricketData.aimBounds[3]) {
                     this.aimPoint.origin[0] = CricketData.aimBounds[3];
                  }

                  if (this.aimPoint.origin[2] < CricketData.aimBounds[0]) {
                     this.aimPoint.origin[2] = CricketData.aimBounds[0];
                  }

                  if (this.aimPoint.origin[2] > CricketData.aimBounds[1]) {
                     this.aimPoint.origin[2] = CricketData.aimBounds[1];
                  }

                  if (this.app.playerRole == 0) {
                     // When the computer bowls, batZone is derived from its aim: the column from
                     // the across band, and the row from whether the along value is even.
                     for(int zone = 3; zone > 0; --zone) {
                        if (this.aimPoint.origin[2] < CricketData.centerOffset[0] + 600 + zone * (CricketData.fieldSize[0] - 1020) / 3) {
                           this.batZone = zone - 1;
                        }
                     }

                     if (this.aimPoint.origin[0] % 2 == 0) {
                        this.batZone = this.batZone % 3 + 3;
                     }
                  }
               }

               // The computer bowler starts its run-up 2000 after the state began.
               if (this.app.playerRole == 0 && System.currentTimeMillis() - this.stateStartTime > 2000L) {
                  this.swingPhase = 0;
               }

               // Starts the looping run-up and its clock. A computer bowler also picks its release
               // height, from 128 to 147, which can fall outside the 130 to 145 band.
               if (this.swingPhase == 0) {
                  this.bowlerSprite.frames = CricketData.runUpFrames;
                  this.bowlerSprite.frameCount = 4;
                  this.bowlerSprite.duration = 400;
                  this.bowlerSprite.looping = true;
                  this.stateStartTime = System.currentTimeMillis();
                  this.animTime = this.stateStartTime;
                  this.swingPhase = 1;
                  if (this.app.playerRole == 0) {
                     this.releasePoint = CricketData.randomInRange(128, 147);
                  }
               }

               if (this.swingPhase == 1) {
                  // Example: 400 into the run-up the bowler is 5 pixels right of leftPanel[0] and
                  // at leftPanel[1] - 6.
                  int elapsed = (int)(System.currentTimeMillis() - this.stateStartTime);
                  this.bowlerSprite.position[0] = CricketData.leftPanel[0] + elapsed / 80;
                  // The run-up moves 1 pixel up every 25 and 1 right every 80, starting 10 below
                  // leftPanel. Dropping under 125 without a release is a no-ball (-2).
                  this.bowlerSprite.position[1] = CricketData.leftPanel[1] + (10 - elapsed / 25) / 1;
                  if (this.bowlerSprite.position[1] < 125) {
                     this.swingPhase = -2;
                  }
               }

               // The computer releases when the bowler's y reaches its chosen height, judged by
               // the same band as the player's key press.
               if (this.app.playerRole == 0 && this.swingPhase == 1 && this.releasePoint >= this.bowlerSprite.position[1]) {
                  if (this.bowlerSprite.position[1] >= 130 && this.bowlerSprite.position[1] <= 145) {
                     this.swingPhase = 3;
                  } else {
                     this.swingPhase = 2;
                  }
               }

               // A no ball adds one run and one extra and plays the no-ball animation. The message
               // then moves the game to the banner below.
               if (this.swingPhase == 2 || this.swingPhase == -2) {
                  ++this.app.match.runs[this.app.match.inning];
                  ++this.app.match.extras[this.app.match.inning];
                  this.message = "No ball";
                  this.bowlerSprite.frames = CricketData.noBallFrames;
                  this.bowlerSprite.frameCount = 6;
                  this.bowlerSprite.duration = 400;
                  this.bowlerSprite.looping = false;
                  this.stateStartTime = System.currentTimeMillis();
                  this.animTime = this.stateStartTime;
               }

               // A good release plays the delivery animation once and waits in phase 4.
               if (this.swingPhase == 3) {
                  this.bowlerSprite.frames = CricketData.bowlFrames;
                  this.bowlerSprite.frameCount = 9;
                  this.bowlerSprite.duration = 600;
                  this.bowlerSprite.looping = false;
                  this.stateStartTime = System.currentTimeMillis();
                  this.animTime = this.stateStartTime;
                  this.swingPhase = 4;
               }

               if (this.swingPhase == 4 && this.bowlerSprite.frame >= 6) {
                  // Bowl speed rises as the release is higher in the band. y 145 gives the stage
                  // minimum, y 130 the maximum, and y 137 gives 10 * 8 / 15 = 5, half the range.
                  this.ball.speed = CricketData.minBowlSpeeds[this.app.match.stage] + 10 * (this.bowlerSprite.position[1] - 145) * -1 / 15 * (CricketData.maxBowlSpeeds[this.app.match.stage] - CricketData.minBowlSpeeds[this.app.match.stage]) / 10;
                  this.batsmanSprite.action = 0;
                  this.batsmanSprite.frame = 0;
                  this.ballInPlay = false;
                  this.aimBall();
                  if (this.app.playerRole == 0) {
                     this.hintDirection = this.getFieldZone() - 1;
                     this.arrowFrame = 0;
                  } else {
                     // The computer batsman plans its stroke as the ball leaves; the player gets a
                     // hint arrow instead.
                     this.planComputerShot();
                  }

                  this.state = 2;
               }

               // Checked on every aiming tick, so the innings ends before another delivery starts.
               this.checkInningsEnd();
               if (this.message != "") {
                  this.state = 1;
                  this.stateStartTime = System.currentTimeMillis();
                  this.inputLocked = true;
                  return;
               }
               break;
            default:
               break;
            }
         }

      }
   }

   /**
    * Shows this canvas and registers run() with the scheduler at period 50.
    */
   public final void start() {
      this.app.display.setCurrent(this);
      this.app.scheduler.addTask(this, 50);
   }

   /**
    * Frees the close-view sprites before scoreboard images are loaded.
    */
   private void releaseSprites() {
      this.bowlerSprite = null;
      this.batsmanSprite = null;
      this.catcherImage = null;
      System.gc();
   }

   /**
    * Drops the scene's objects, stops the scheduled ticks and shows the given screen; repaintFlag
    * makes the next paint draw the outline.
    */
   private void returnToMenu(int screen) {
      this.repaintFlag = 1;
      this.ball = null;
      this.aimPoint = null;
      this.batsmanSprite = null;
      this.bowlerSprite = null;
      this.catcherImage = null;
      this.backgroundImage = null;
      StringUtil.collectGarbage();
      this.app.scheduler.removeTask(this);
      this.app.showScreen(screen);
   }

   /**
    * quit true shows screen -1; otherwise the game returns to screen 2.
    */
   public final void endGame(boolean quit) {
      this.state = 5;
      if (quit) {
         this.returnToMenu(-1);
      } else {
         this.returnToMenu(2);
      }

   }
}
