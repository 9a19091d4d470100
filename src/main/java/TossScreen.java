/*
 * Runs the pre-match screen as a state machine held in state. In state 0 the player picks their
 * own team and then the opponent; state 1 picks heads or tails; state 2 spins the coin and shows
 * the result; state 3 lets the toss winner pick batting or bowling; state 4 shows the role given
 * to the loser; state 5 marks the screen as left. keyPressed moves between states and writes the
 * picks into app.match and app.playerRole, while paint draws whichever state is current. show()
 * must run before the first paint, because it creates playerSprites and registers run with
 * app.scheduler; each run call repaints and advances the flag and coin counters. finish drops this
 * screen's resources and hands control to app.showScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TossScreen extends BaseScreen implements Runnable {
    private int state;
    private String headline = "";
    private String subtitle = "";
    private SpriteAnimation coin;
    /**
     * The coin frame drawn in state 1. run steps it toward targetFrame and wraps it after 11.
     */
    private int coinTimer;
    private int targetFrame;
    /**
     * Start of the toss for the state 2 timing. It is set when OK is pressed and again by
     * randomizeChoice.
     */
    private long startTime;
    /**
     * Start of the current coin cycle; paint advances it one coin duration at a time.
     */
    private long lastTime;
    /**
     * Stays 0 until the result first shows, then holds that moment; the WINNER or LOSER headline
     * lasts 2000 ms from it.
     */
    private long resultTime;
    /**
     * Reused for each pick: a team index in state 0, the coin side (0 heads, 1 tails) in state 1,
     * the toss result in state 2, and the role (0 batsman, 1 bowler) in states 3 and 4.
     */
    private int choice;
    private Image batImage;
    private Image ballImage;
    private SpriteAnimation[] playerSprites;
    /**
     * Tick counters for the two flag sprites, each wrapping within 0 to 13.
     */
    private int[] animFrames = new int[2];
    /**
     * Turned off when the toss starts and turned back on only for the winner, so the arrows stay
     * hidden in state 4, where the role cannot be toggled.
     */
    private boolean showFooter = true;

    public TossScreen(App application) {
        super(application);
        setFullScreenMode(true);
        state = 0;
        batImage = Renderer.loadImage("bt");
        ballImage = Renderer.loadImage("bl");
        startTime = System.currentTimeMillis() - 1000;
        lastTime = 0;
        choice = 0;
        // playerRole holds the player's call through the toss, then the role.
        app.playerRole = 0;
        app.newMatch();
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        drawFrame(g, false);

        g.drawImage(app.cricketFrames[3], CricketData.screenSize[0]  / 2, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(app.ball, 60, 6, Graphics.TOP | Graphics.LEFT);

        // Cleared on every paint, so states that set neither one, such as 0, draw empty labels at
        // the end of paint.
        headline = "";
        subtitle = "";

        switch (state) {
            case 0:
                Renderer.drawSelectableLabel(g, "YOUR TEAM:", false, 70, 52, Graphics.TOP | Graphics.LEFT);
                int team;

                // While teamIds[0] is -1 the player is still picking their own team, so the live
                // choice is shown. After that the stored team is shown here and choice drives the
                // opponent row.
                if (app.match.teamIds[0] == -1) {
                    team = choice;
                } else {
                    team = app.match.teamIds[0];
                }

                if (playerSprites[0] != null) {
                    // animFrames runs 0..13, so halving gives frames 0..6, the seven rows of
                    // flagFrames.
                    playerSprites[0].drawFrame(g, playerSprites[0].position[0], playerSprites[0].position[1], animFrames[0] / 2);
                    // The team code sits 20 to the right of the flag, with its top half a font
                    // height above the sprite's y.
                    Renderer.drawSelectableLabel(g, CricketData.teamCodes[team], false, playerSprites[0].position[0] + playerSprites[0].frameWidth + 20,
                                       playerSprites[0].position[1] - g.getFont().getHeight()/2, Graphics.TOP | Graphics.LEFT);
                }

                if (app.match.teamIds[0] != -1) {
                    if (playerSprites[1] != null) {
                        Renderer.drawSelectableLabel(g, "OPPOSING TEAM:", false, 70, 112, Graphics.TOP | Graphics.LEFT);
                        playerSprites[1].drawFrame(g, playerSprites[1].position[0], playerSprites[1].position[1], animFrames[1] / 2);
                        Renderer.drawSelectableLabel(g, CricketData.teamCodes[choice], false, playerSprites[1].position[0] + playerSprites[1].frameWidth + 20,
                                           playerSprites[1].position[1] - g.getFont().getHeight()/2, Graphics.TOP | Graphics.LEFT);
                    }
                }

                Renderer.drawSoftKeys(g, "OK", "BACK");
                break;

            case 1:

                // The coin is built on the first paint of state 1, and the flag sprites are
                // dropped at the same moment because team picking is over.
                if (coin == null) {
                    playerSprites = null;
                    setupCoin();
                }

                headline = "PICK COIN SIDE:";
                if (choice == 0) {
                    subtitle = "Heads";
                } else {
                    subtitle = "Tails";
                }

                coin.drawFrame(g, coin.position[0], coin.position[1], coinTimer);
                Renderer.drawSoftKeys(g, "OK", "BACK");

                break;

            case 2:
                int delay;

                // If the player's call matches the result, the spin lasts three coin durations;
                // otherwise it lasts two and a half.
                if (app.playerRole == choice) {
                    delay = coin.duration * 3;
                } else {
                    delay = coin.duration * 2 + coin.duration / 2;
                }

                showFooter = false;

                // The coin spins until delay has passed since startTime; after that the result
                // frame holds.
                if (delay >= (System.currentTimeMillis() - startTime)) {
                    subtitle = "TOSS-UP";

                    // Moves lastTime forward by exactly one duration for each finished cycle. With
                    // lastTime 1000, duration 800 and now 1850, lastTime becomes 1850 - 50 = 1800.
                    if (coin.duration <= (System.currentTimeMillis() - lastTime)) {
                        lastTime = System.currentTimeMillis() -
                                   (System.currentTimeMillis() - lastTime - coin.duration);
                    }

                    coin.drawByTime(g, coin.position[0], coin.position[1], lastTime);
                } else {
                    // Result frame: 0 for heads and 6 for tails, the two coinFrames rows whose
                    // other columns match.
                    int frame = choice;

                    if (choice == 1) {
                        frame = 6;
                    }

                    coin.drawFrame(g, coin.position[0], coin.position[1], frame);

                    // Set once, on the first paint after the spin, so the 2000 ms window counts
                    // from when the result appeared.
                    if (resultTime == 0) {
                        resultTime = System.currentTimeMillis();
                    }

                    if ((System.currentTimeMillis() - resultTime) < 2000) {
                        if (app.playerRole == choice) {
                            headline = "WINNER!";
                        } else {
                            headline = "LOSER!";
                        }

                        g.setColor(0xffffff);
                    } else {
                        if (app.playerRole == choice) {
                            // The winner keeps choice, so the role offered first has the same
                            // index as the toss result.
                            state = 3;
                            showFooter = true;
                        } else {
                            // A toss loser gets a random role, stored in playerRole just like a
                            // chosen one.
                            randomizeChoice();
                            app.playerRole = choice;
                            state = 4;
                        }
                    }
                }

                break;

            case 3:

            case 4:
                headline = "YOU START AS:";

                if (choice == 0) {
                    subtitle = "Batsman";
                } else {
                    subtitle = "Bowler";
                }

                if (state == 3) {
                    headline = "STARTING ROLE:";
                }

                if (choice == 0) {
                    g.drawImage(batImage, 70 + (CricketData.screenSize[0] - 70) / 2, CricketData.screenSize[1] / 2 + 10, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(ballImage, 70 + (CricketData.screenSize[0] - 70) / 2, CricketData.screenSize[1] / 2 + 10, Graphics.VCENTER | Graphics.HCENTER);
                }

                Renderer.drawSoftKeys(g, "OK", "BACK");
                break;

            default:
        }

        Renderer.drawSelectableLabel(g, headline, false, 70 + (CricketData.screenSize[0] - 70) / 2, 62, Graphics.TOP | Graphics.HCENTER);
        Renderer.drawSelectableLabel(g, subtitle, false, 70 + (CricketData.screenSize[0] - 70) / 2, 152, Graphics.TOP | Graphics.HCENTER);

        if (showFooter) {
            g.drawImage(app.arrows, CricketData.screenSize[0] / 2, CricketData.screenSize[1] - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Keys are dropped while hidden is set; run clears it on every tick.
        if (hidden) {
            return;
        }

        // Key value 2 leaves for screen 2 from any state. state is set to 5 first, so the switch
        // below matches nothing after finish has run.
        if (app.resources.valueFor(keyCode) == 2) {
            state = 5;
            finish(2);
        }

        switch (state) {
            case 0:
                switch (app.resources.valueFor(keyCode)) {
                    case 1:
                    case 7:
                        // The first OK stores the player's team and moves choice to another team
                        // (1 if the player took 0, else 0). The second OK stores the opponent and
                        // moves on to the coin pick with heads preselected.
                        if (app.match.teamIds[0] == -1) {
                            app.match.teamIds[0] = choice;

                            if (app.match.teamIds[0] == 0) {
                                choice = 1;
                            } else {
                                choice = 0;
                            }
                        } else {
                            app.match.teamIds[1] = choice;
                            state = 1;
                            choice = 0;
                        }
                        break;
                    case 5:
                        // Left steps down, skipping the player's own team and wrapping from 0 to
                        // 8. With own team 3 and choice 4, the first check moves choice to 3, the
                        // step takes it to 2, and the last check does not fire. With own team 8
                        // and choice 0, choice wraps to 8 and the last check gives 7.
                        if (app.match.teamIds[0] == (choice - 1)) {
                            choice--;
                        }

                        if (choice <= 0) {
                            choice = CricketData.teamCodes.length - 1;
                        } else {
                            choice--;
                        }

                        if (app.match.teamIds[0] == choice) {
                            choice--;
                        }
                        break;
                    case 6:
                        // Right mirrors this upward, wrapping from 8 to 0. With own team 0 and
                        // choice 8, choice wraps to 0 and the last check lifts it to 1.
                        if (app.match.teamIds[0] == (choice + 1)) {
                            choice++;
                        }

                        if (choice >= CricketData.teamCodes.length - 1) {
                            choice = 0;
                        } else {
                            choice++;
                        }

                        if (app.match.teamIds[0] == choice) {
                            choice++;
                        }
                        break;
                    default:
                }
                // Rebuilt after every key in state 0, so the sprite in play always shows the flag
                // of the current choice.
                setupPlayerSprite();
                return;
            case 1:
                switch (app.resources.valueFor(keyCode)) {
                    case 1:
                    case 7:
                        // The call is saved in playerRole before randomizeChoice overwrites choice
                        // with the toss result.
                        app.playerRole = choice;
                        randomizeChoice();
                        startTime = System.currentTimeMillis();
                        lastTime = startTime;
                        state = 2;
                        break;
                    case 5:
                    case 6:
                        // Each toggle puts coinTimer half a turn from targetFrame. Going to tails
                        // it counts 0 up to 6; going to heads it counts 6 through 11 and round to
                        // 0. Either way takes six run ticks.
                        if (choice == 0) {
                            choice = 1;
                            coinTimer = 0;
                            targetFrame = 6;
                        } else {
                            choice = 0;
                            coinTimer = 6;
                            targetFrame = 0;
                        }
                        break;
                    default:
                }
                return;
            case 3:
                switch (app.resources.valueFor(keyCode)) {
                    case 5:
                    case 6:
                        if (choice == 0) {
                            choice = 1;
                        } else {
                            choice = 0;
                        }

                        // The toggle updates playerRole too. A toggle key then falls into state 4
                        // and matches nothing there.
                        app.playerRole = choice;
                        break;
                    default:
                }
                // fall through: OK also confirms the role here

            case 4:
                switch (app.resources.valueFor(keyCode)) {
                    case 1:
                    case 7:
                        state = 5;
                        // A bowler (choice 1) gets firstSlot 1 and secondSlot 0; a batsman gets
                        // the reverse.
                        app.match.inning = 0;

                        if (choice == 1) {
                            app.match.firstSlot = 1;
                            app.match.secondSlot = 0;
                        } else {
                            app.match.firstSlot = 0;
                            app.match.secondSlot = 1;
                        }

                        finish(3);
                        break;
                    default:
                }
                break;
            default:
        }
    }

    public final void run() {
        repaint();
        hidden = false;

        // Both counters wrap at 13, but show starts the second at 6, so the two flags animate out
        // of step.
        if (++animFrames[0] > 13) {
            animFrames[0] = 0;
        }

        if (++animFrames[1] > 13) {
            animFrames[1] = 0;
        }

        // Moves one frame per tick until coinTimer reaches targetFrame, wrapping from 11 to 0.
        if (targetFrame != coinTimer) {
            coinTimer++;

            if (coinTimer > 11) {
                coinTimer = 0;
            }
        }
    }

    public final void show() {
        animFrames[0] = 0;
        animFrames[1] = 6;
        // Allocated here rather than in the constructor, which is why show must come before paint.
        playerSprites = new SpriteAnimation[2];
        setupPlayerSprite();
        app.display.setCurrent(this);
        app.scheduler.addTask(this, 50);
    }

    private void setupPlayerSprite() {
        int index;

        // Writes slot 0 while the player's own team is unpicked and slot 1 afterwards, at y 92 or
        // 152. The asset name is "f" plus the team index, for example "f4".
        if (app.match.teamIds[0] != -1) {
            index = 1;
        } else {
            index = 0;
        }

        playerSprites[index] = new SpriteAnimation("f" + String.valueOf(choice), 1000, 7, 7, CricketData.flagFrames);
        playerSprites[index].position[0] = 70;
        playerSprites[index].position[1] = 92 + index * 60;
    }

    private void setupCoin() {
        coin = new SpriteAnimation("coin", 800, 12, 12, CricketData.coinFrames);
        // Centres the coin on x 123 (70 + 106 / 2) and then moves it 10 further left.
        coin.position[0] = 70 + (CricketData.screenSize[0] - 70) / 2 - coin.frameWidth / 2 - 10;
        coin.position[1] = 118;
    }

    private void finish(int next) {
        // Drops the screen's images and sprites before StringUtil.collectGarbage runs. It then
        // takes this screen off app.scheduler, undoing show's addTask, before the next screen is
        // shown.
        coin = null;
        ballImage = null;
        batImage = null;
        playerSprites = null;
        StringUtil.collectGarbage();
        app.scheduler.removeTask(this);
        app.showScreen(next);
    }

    private void randomizeChoice() {
        // Returns 0 or 1, and 2 only when nextInt() returns Integer.MAX_VALUE. startTime is reset
        // so the state 2 timings count from now.
        choice = CricketData.randomInRange(0, 2);
        startTime = System.currentTimeMillis();
    }
}
