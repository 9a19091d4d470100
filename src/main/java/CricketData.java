/*
 * Holds the game's shared constants (screen and panel geometry, playfield coordinates in a 90000
 * by 150000 buffer, menu strings, three-entry minimum and maximum speed arrays, frame tables and
 * team data) plus small integer maths helpers. Many layout values are computed from earlier ones
 * at class load, so changing screenSize, leftPanel, buttonSize, fieldSize or bufferSize shifts
 * every field derived from them. Static fields initialise in textual order, so each derived field
 * must stay below the fields it reads. Trigonometry works in whole degrees, with results scaled by
 * 10000 and taken from one quarter-wave sine table. randomInRange also sets pitchVariant once,
 * when the class loads.
 */
import java.util.Random;

public final class CricketData {
    public static final String[] names = {
        "odpal", "swist", "menu"
    };

    /**
     * Twenty {key, value} rows, the shape KeyValueTable.valueFor scans. All keys are distinct, but
     * values repeat: -6 and 6 both give 4, so several keys share one value.
     */
    public static final int[][] pairs = {
            {-6, 4}, {-1, 3}, {-2, 5}, {-5, 6}, {-22, 1}, {-21, 2}, {53, 7}, {-20, 7},
            {52, 5}, {54, 6}, {50, 3}, {56, 4}, {6, 4}, {1, 3}, {2, 5}, {5, 6},
            {22, 1}, {21, 2}, {20, 7}, {-23, 8}
    };

    /**
     * Four entries, as many as the pieces joined into labels.
     */
    public static final int[] settings = {1, 1, 1, 0};
    public static final int[] sizes = {2, 2};

    /**
     * The third entry is 204 - (2 * 2 + 19) = 181, so it follows sizes[1]. sizes has to stay
     * declared above this line, because a static initialiser cannot read a later field by its
     * simple name.
     */
    public static final int[] screenSize = {176, 204, 204 - (sizes[1] * 2 + 19)};

    public static final String[] menuItems = {"Rules", "Controls", "Game Play", "About"};
    /**
     * One string built from four pieces. Each piece but the last carries a trailing '|' into
     * capitalize, so the pipes are what separate the labels.
     */
    public static final String labels = StringUtil.capitalize("Sounds|") +
                                        StringUtil.capitalize("Hints|") +
                                        StringUtil.capitalize("No. of overs|") +
                                        StringUtil.capitalize("Level");
    public static final String[] onOffLabels = {" off", " on"};
    public static final String[] overLabels = {" 2", " 3", " 4"};
    public static final String[] matchLabels = {" Pub Cricket", " County Cricket", " International Cricket"};

    public static final int[] fieldSize = {3620, 22560};
    public static final int[] bufferSize = {90000, 150000};

    /**
     * Centres the field in the buffer: {45000 - 1810, 75000 - 11280} = {43190, 63720}.
     */
    public static final int[] centerOffset = {bufferSize[0] / 2 - fieldSize[0] / 2, bufferSize[1] / 2 - fieldSize[1] / 2};
    /**
     * This is {45000, 75000 + 11280 - 2440} = {45000, 83840}. aimBounds[3] works out to the
     * same 83840.
     */
    public static final int[] centerPoint = {bufferSize[0] / 2, bufferSize[1] / 2 + fieldSize[1] / 2 - 2440};
    /**
     * The two foci of the boundary ellipse, in units of 1000. 90000 / 2 / 1000 = 45, and both use
     * the same x.
     */
    public static final int[] boundaryFocusA = {bufferSize[0] / 2 / 1000, 13};
    /**
     * Shares A's first value of 45, so the two foci differ only in the second value, by 137 - 13 =
     * 124.
     */
    public static final int[] boundaryFocusB = {bufferSize[0] / 2 / 1000, 137};

    public static final int[] leftPanel = {2, 170};
    /**
     * Mirrors leftPanel across the screen width: {176 - 2, 170} = {174, 170}.
     */
    public static final int[] rightPanel = {screenSize[0] - leftPanel[0], leftPanel[1]};
    public static final int[] buttonSize = {34, 60};
    /**
     * {176 - 34, 60} = {142, 60}.
     */
    public static final int[] buttonPanel = {screenSize[0] - buttonSize[0], buttonSize[1]};
    /**
     * This and the next three are plain differences of the values above: panelGap 34 - 2 = 32,
     * rowGap 170 - 60 = 110, rightPanelWidth 174 - 2 = 172, buttonGap 142 - 34 = 108.
     */
    public static final int panelGap = buttonSize[0] - leftPanel[0];
    public static final int rowGap = leftPanel[1] - buttonSize[1];
    public static final int rightPanelWidth = rightPanel[0] - leftPanel[0];
    public static final int buttonGap = buttonPanel[0] - buttonSize[0];
    /**
     * Scaling by 100 before the division keeps two decimals of the 110 / 32 ratio in integer
     * maths. 11000 / 32 = 343, times 172 / 2 = 86 gives 29498, and dividing by 100 gives 294.
     */
    public static final int pitchScale = (100 * rowGap / panelGap) * (rightPanelWidth / 2) / 100;
    /**
     * 176 / 2 - 39 = 49.
     */
    public static final int halfWidthOffset = screenSize[0] / 2 - 39;
    /**
     * {34 + 108 / 2 + 8 - 15, 60 - 16} = {81, 44}.
     */
    public static final int[] labelPosition = {buttonSize[0] + buttonGap / 2 + 8 - 15, buttonSize[1] - 16};
    /**
     * {88 - 86, 170 + 13} = {2, 183}.
     */
    public static final int[] titlePosition = {screenSize[0] / 2 - 86, leftPanel[1] + 13};

    /**
     * Each of the four speed arrays has three entries. At every index the minimum is at or below
     * the matching maximum, for example 70 against 80 for shots and 50 against 110 for bowling at
     * index 0.
     */
    public static final int[] maxShotSpeeds = {80, 90, 110};
    public static final int[] minBowlSpeeds = {50, 60, 70};
    public static final int[] maxBowlSpeeds = {110, 120, 130};
    public static final int[] minShotSpeeds = {70, 70, 80};
    /**
     * Evaluates to {43190 + 1010, 43190 + 3620 - 710, 63720 + 22560 - 4440, 83840} = {44200,
     * 46100, 81840, 83840}. The first pair lies inside the field's first-axis span of 43190 to
     * 46810.
     */
    public static final int[] aimBounds = {centerOffset[0] + 510 + 500, centerOffset[0] + fieldSize[0] - 510 - 200,
                          centerOffset[1] + fieldSize[1] - 2440 - 2000, centerOffset[1] + fieldSize[1] - 2440};
    public static final int[] throwDelay = {200, 500};

    private static final int[] colors = {2803710, 16777215};

    /**
     * Twelve rows of six values. Rows 6 to 11 match rows 0 to 5 in every column but the third.
     * TossScreen draws row 0 for heads and row 6 for tails, and steps coinTimer through 0 to 11.
     */
    public static final int[][] coinFrames = {
        {0, 0, 0, 0, 56, 60},
        {2, 0, 56, 0, 50, 60},
        {12, 0, 107, 0, 32, 60},
        {26, 0, 140, 0, 4, 60},
        {12, 0, 144, 0, 33, 60},
        {2, 0, 177, 0, 50, 60},
        {0, 0, 228, 0, 56, 60},
        {2, 0, 284, 0, 50, 60},
        {12, 0, 335, 0, 32, 60},
        {26, 0, 368, 0, 4, 60},
        {12, 0, 372, 0, 33, 60},
        {2, 0, 405, 0, 50, 60}
    };

    public static final int[][] flagFrames = {
        {0, 0, 0, 0, 46, 32},
        {0, 0, 47, 0, 46, 32},
        {0, 0, 94, 0, 44, 32},
        {0, 0, 138, 0, 42, 32},
        {0, 0, 181, 0, 42, 32},
        {0, 0, 223, 0, 44, 32},
        {0, 0, 267, 0, 46, 32}
    };

    /**
     * Twelve rows. Each row's third value is the previous row's third plus fifth (0 + 27 = 27, 27
     * + 25 = 52), so those spans run on with no gaps or overlaps.
     */
    public static final int[][] leftStrokeFrames = {
        {0, 0, 0, 0, 27, 64},
        {0, 0, 27, 0, 25, 64},
        {0, 0, 52, 0, 21, 64},
        {0, 0, 73, 0, 22, 64},
        {0, 0, 95, 0, 28, 64},
        {0, 0, 123, 0, 38, 64},
        {0, 0, 161, 0, 28, 64},
        {0, 0, 189, 0, 37, 64},
        {0, 0, 226, 0, 34, 64},
        {0, 0, 260, 0, 32, 64},
        {0, 0, 292, 0, 28, 64},
        {0, 0, 320, 0, 27, 64}
    };

    /**
     * Fourteen rows. Rows 0 to 3 equal leftStrokeFrames rows 0 to 3, and rows 8 to 13 equal its
     * rows 6 to 11; only rows 4 to 7 use third values from 347 up.
     */
    public static final int[][] centreStrokeFrames = {
        {0, 0, 0, 0, 27, 64},
        {0, 0, 27, 0, 25, 64},
        {0, 0, 52, 0, 21, 64},
        {0, 0, 73, 0, 22, 64},
        {0, 0, 347, 0, 18, 64},
        {0, 0, 365, 0, 20, 64},
        {0, 0, 390, 0, 25, 64},
        {0, 0, 411, 0, 21, 64},
        {0, 0, 161, 0, 28, 64},
        {0, 0, 189, 0, 37, 64},
        {0, 0, 226, 0, 34, 64},
        {0, 0, 260, 0, 32, 64},
        {0, 0, 292, 0, 28, 64},
        {0, 0, 320, 0, 27, 64}
    };

    /**
     * Fifteen rows. Row 0 and rows 4 to 14 repeat leftStrokeFrames rows 0 and 1 to 11, with three
     * new rows (third values 432, 470 and 503) inserted after the first.
     */
    public static final int[][] rightStrokeFrames = {
        {0, 0, 0, 0, 27, 64},
        {0, 0, 432, 0, 38, 64},
        {0, 0, 470, 0, 33, 64},
        {0, 0, 503, 0, 29, 64},
        {0, 0, 27, 0, 25, 64},
        {0, 0, 52, 0, 21, 64},
        {0, 0, 73, 0, 22, 64},
        {0, 0, 95, 0, 28, 64},
        {0, 0, 123, 0, 38, 64},
        {0, 0, 161, 0, 28, 64},
        {0, 0, 189, 0, 37, 64},
        {0, 0, 226, 0, 34, 64},
        {0, 0, 260, 0, 32, 64},
        {0, 0, 292, 0, 28, 64},
        {0, 0, 320, 0, 27, 64}
    };

    /**
     * Third values continue where runUpFrames stops: 99 + 30 = 129 opens this table, and each
     * later row adds the previous fifth value (129 + 41 = 170, 170 + 48 = 218).
     */
    public static final int[][] bowlFrames = {
        {0, 0, 129, 0, 41, 90},
        {0, 0, 170, 0, 48, 90},
        {0, 0, 218, 0, 45, 90},
        {0, 0, 263, 0, 38, 90},
        {0, 0, 301, 0, 28, 90},
        {0, 0, 329, 0, 31, 90},
        {0, 0, 360, 0, 42, 90},
        {0, 0, 402, 0, 42, 90},
        {0, 0, 444, 0, 41, 90}
    };

    /**
     * Six rows: bowlFrames rows 0 to 3, then its rows 2 and 1 again, so the sequence runs forward
     * and then back.
     */
    public static final int[][] noBallFrames = {
        {0, 0, 129, 0, 41, 90},
        {0, 0, 170, 0, 48, 90},
        {0, 0, 218, 0, 45, 90},
        {0, 0, 263, 0, 38, 90},
        {0, 0, 218, 0, 45, 90},
        {0, 0, 170, 0, 48, 90}
    };

    public static final int[][] runUpFrames = {
        {0, 0, 0, 0, 35, 90},
        {0, 0, 35, 0, 32, 90},
        {0, 0, 67, 0, 32, 90},
        {0, 0, 99, 0, 30, 90}
    };

    private static final int[][] bannerFrames = {
        {0, 0, 0, 0, 195, 33},
        {0, 0, 195, 0, 196, 33},
        {0, 0, 391, 0, 196, 33},
        {0, 0, 587, 0, 194, 33}
    };

    public static final int[][] crackFrames = {
        {0, 0, 0, 0, 16, 48},
        {0, 0, 16, 0, 26, 48},
        {0, 0, 42, 0, 39, 48},
        {0, 0, 81, 0, 48, 48}
    };

    public static final int[][] wicketFrames = {
        {0, 0, 0, 0, 18, 33},
        {0, 0, 18, 0, 19, 33},
        {1, 0, 37, 0, 16, 33},
        {2, 0, 53, 0, 15, 33}
    };

    /**
     * In this table and in tinyFrames, rows 0 and 2 are identical, so only rows 1 and 3 add new
     * values.
     */
    private static final int[][] smallFrames = {
        {0, 0, 13, 0, 14, 16},
        {0, 0, 27, 0, 13, 16},
        {0, 0, 13, 0, 14, 16},
        {0, 0, 0, 0, 13, 16}
    };

    private static final int[][] tinyFrames = {
        {0, 0, 18, 0, 13, 22},
        {0, 0, 31, 0, 18, 22},
        {0, 0, 18, 0, 13, 22},
        {0, 0, 0, 0, 18, 22}
    };

    /**
     * Eight groups of four rows, with four values per row rather than the six used above. In every
     * group, rows 0 and 2 are identical.
     */
    public static final int[][][] walkFrames = {
        {{0, 10, 7, 7}, {0, 0, 6, 9}, {0, 10, 7, 7}, {0, 18, 6, 10}},
        {{7, 10, 6, 7},  {6, 0, 8, 9}, {7, 10, 6, 7},  {6, 18, 10, 10}},
        {{13, 10, 5, 7}, {15, 0, 9, 9}, {13, 10, 5, 7}, {16, 18, 8, 10}},
        {{18, 10, 6, 7}, {24, 0, 9, 9}, {18, 10, 6, 7}, {24, 18, 8, 10}},
        {{24, 10, 7, 7}, {33, 0, 6, 9}, {24, 10, 7, 7}, {33, 18, 7, 10}},
        {{31, 10, 6, 7}, {39, 0, 9, 9}, {31, 10, 6, 7}, {40, 18, 9, 10}},
        {{37, 10, 5, 7}, {48, 0, 8, 9}, {37, 10, 5, 7}, {49, 18, 9, 10}},
        {{42, 10, 6, 7}, {57, 0, 9, 9}, {42, 10, 6, 7}, {58, 18, 8, 10}}
    };

    /**
     * Nine rows, one per teamCodes entry. Each row's third value is 46 times its row index.
     */
    public static final int[][] teamFlagFrames = {
        {0, 0, 0, 0, 46, 31},
        {0, 0, 46, 0, 46, 31},
        {0, 0, 92, 0, 46, 31},
        {0, 0, 138, 0, 46, 31},
        {0, 0, 184, 0, 46, 31},
        {0, 0, 230, 0, 46, 31},
        {0, 0, 276, 0, 46, 31},
        {0, 0, 322, 0, 46, 31},
        {0, 0, 368, 0, 46, 31}
    };

    /**
     * All three team arrays hold nine entries. Where teamColors repeats a name ("green" at 2, 4
     * and 8; "dred" at 3 and 7), teamColorValues repeats a number at the same indexes. teamColors
     * holds null at index 1, so readers of it must handle null.
     */
    public static final String[] teamCodes = {"AUS", "ENG", "IND", "NZL", "PAK", "RSA", "LKA", "W. IN", "BGD"};
    public static final String[] teamColors = {"dblue", null, "green", "dred", "green", "lblue", "yel", "dred", "green"};
    public static final int[] teamColorValues = {240, 16711680, 6291295, 11930122, 6291295, 10017263, 15596065, 11930122, 6291295};

    /**
     * Fixed once when the class loads. It falls in 0 to 3, and 3 occurs only in the single case
     * noted at randomInRange.
     */
    public static final int pitchVariant = randomInRange(0, 3);
    public static final int[] contactFrames = {6, 7, 9};
    private static final String[] zoneNames = {"OUTFIELD","SILLY","OFF-SIDE","ON-SIDE"};

    /**
     * A single layout of nine points. Every pair falls inside bufferSize, that is within 0 to
     * 90000 and 0 to 150000.
     */
    public static final int[][][] fieldLayouts = {
        { {65000, 45000}, {60000, 72000}, {45000, 100000}, {45000, 30000}, {29000, 50000},
          {24000, 78000}, {59000, 40000}, {35000, 85000}, {59000, 82000} }
    };

    // Sine of 0..90 degrees, scaled by 10000.
    protected static int[] sineTable = new int[]{0,175,349,523,697,871,1045,1219,1392,1564,1736,1908,2079,2249,2419,
                                  2588,2756,2923,3090,3256,3420,3583,3746,3907,4076,4226,4383,4540,
                                  4694,4848,5000,5150,5299,5446,5592,5736,5878,6018,6157,6293,6428,
                                  6560,6691,6820,6946,7071,7193,7313,7431,7547,7660,7771,7880,7986,
                                  8090,8191,8290,8387,8480,8572,8660,8746,8829,8910,8988,9063,9135,
                                  9205,9272,9336,9397,9455,9510,9563,9613,9659,9703,9744,9781,9816,
                                  9848,9877,9903,9925,9945,9962,9976,9986,9994,9998,10000};

    /**
     * Ten values falling from 10000 to 0.
     */
    protected static int[] chanceTable = new int[]{10000,7000,5267,3950,2802,1730,695,440,120,0};

    // Random value between min and max, scaled from the full range of nextInt().
    public static int randomInRange(int min, int max) {
        // An empty or reversed range returns 0 itself, not min: randomInRange(5, 5) is 0.
        if (min >= max) {
            return 0;
        }

        Random r = new Random(System.currentTimeMillis());
        // Subtracting Integer.MIN_VALUE in long maps the signed int onto 0 to 4294967295, and the
        // long multiply cannot overflow. With nextInt() = 0 and the range (0, 3), o = 2147483648,
        // and 6442450944 / 4294967295 = 1. The result reaches max only when nextInt() returns
        // Integer.MAX_VALUE.
        long o = r.nextInt() - (long)Integer.MIN_VALUE;
        return min + (int)(o * (max - min) / 4294967295L);
    }

    // Integer square root, found two bits at a time.
    public static int isqrt(long x) {
        int r = 0;
        // Sixteen passes, each settling one result bit from bit 15 down and subtracting its share
        // from x. Trace for 10: nothing fits until i = 2, where t = 4 gives r = 1 and x = 6. At i
        // = 0, r doubles to 2, t = 5 fits, and the result is 3.
        for (int i = 30; i >= 0; i -= 2) {
            r += r;
            // Shift binds looser than addition, so t is (2r + 1) << i.
            int t = r + r + 1 << i;
            if (x >= t) {
                r++;
                x -= (long) t;
            }
        }
        return r;
    }

    // Sine of an angle in degrees, scaled by 10000.
    public static int sin(int angle) {
        int result = 0;
        // Angles outside 0 to 359 match no branch and return 0, so callers must normalise first.
        // For example, sin(210) = -sineTable[30] = -5000, while sin(360) = 0.
        if (0 <= angle && angle <= 90)
            result = sineTable[angle];
        else if (90 < angle && angle < 180)
            result = sineTable[180 - angle];
        else if (180 <= angle && angle < 270)
            result = -sineTable[angle - 180];
        else if (270 <= angle && angle < 360)
            result = -sineTable[360 - angle];

        return result;
    }

    /**
     * index must be 0 to 9; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static int lookupChance(int index) {
        return chanceTable[index];
    }

    /**
     * Correct only for angles from -360 up, because Java's % keeps the sign: -400 gives -40.
     */
    private static int normalizeAngle(int angle) {
        return (360 + angle) % 360;
    }

    /**
     * Uses cos(a) = sin(90 - a) and works for any angle up to 450. cos(180) becomes sin(270) =
     * -10000. Above 450, 90 - angle drops below -360 and sin returns 0.
     */
    public static int cos(int angle) {
        return sin(normalizeAngle(90 - angle));
    }
}
