import javax.microedition.lcdui.Graphics;

public final class Projectile
{
    public int[] screenPos = {0, 0};
    public int[] origin = {0, 0, 0};
    public int[] position = {0, 0, 0};
    public int speed = 0;
    public int pitch = 0;
    public int yaw = 0;
    public int mode = -2;
    public boolean active = false;

    public Projectile(int ox, int oy, int oz, int s, int p, int y)
    {
        this.origin[0] = ox;
        this.origin[1] = oy;
        this.origin[2] = oz;

        speed = s;
        pitch = p;
        yaw = y;

    } // constructor

    /**
     * The shadow is drawn first so the ball covers it, then the outline, the body and a highlight
     * over the top-left quarter.
     */
    private static void drawBall(Graphics g, int x, int y, int w, int h, int shadow)
    {
        // the shadow uses the colour set by the caller
        g.fillArc(x, y + shadow, w, h / 2, 0, 360);

        g.setColor(0);
        g.fillRoundRect(x, y, w, h, w - 1, h - 1);
        g.setColor(11283972);
        g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, w - 2 - 1, h - 2 - 1);
        g.setColor(14510854);
        g.fillRoundRect(x + 1, y + 1, w / 2, h / 2, w / 2 - 1, h / 2 - 1);
    }

    public final void drawMarker(Graphics g, int time, int numPoint, int yaw)
    {
        int w, h; // circle bounding box width and height
        int shadow;

        // figure out screen position

        int[] maxTimes =
        {
            71, 32, 17
        };

        // -----------------------------------------------------------------------------------------
        // calculate y
        int y = time / maxTimes[0];
        // Always lies between 0 and 200 and climbs towards 200 as y grows; y = 200 gives
        // 40000*200/80000 = 100.
        long baseY = (y * y * 200) / (y * y + 200 * 200);
        // now we know where to draw in our normalised coordinates

        // figure out how 'big' the ball should be (ie how far away it is)
        // simple interpolation here
        int scale = 1000 * (CricketData.pitchScale - (int) baseY) * (CricketData.rightPanelWidth / 2) / CricketData.pitchScale / (CricketData.rightPanelWidth / 2);

        // height of the ball above the road, scaled by distance
        int roadY = scale * (numPoint / maxTimes[1]) / 1000;
        screenPos[1] = CricketData.titlePosition[1] - ((int) baseY + roadY);

        // figure out a rough position for the x-coordinate too
        int dirX = (int) baseY - (CricketData.titlePosition[1] - CricketData.leftPanel[1]);
        screenPos[0] = CricketData.leftPanel[0] + (dirX * (100 * (CricketData.buttonSize[0] - CricketData.leftPanel[0])) / (CricketData.leftPanel[1] - CricketData.buttonSize[1])) / 100;
        screenPos[0] += scale * (yaw / maxTimes[2]) / 1000;

        // figure out the on-screen size of the ball
        w = scale * 10 / 1000;
        h = scale * 10 / 1000;

        // 5000 draws a cross on the road instead of a ball; adding roadY cancels the height, so
        // the cross sits at road level under the ball.
        if (numPoint == 5000)
        {
            g.setColor(0);
            g.drawRect(screenPos[0] - 4, screenPos[1] + roadY - 4, 8, 8);
            g.drawLine(screenPos[0] - 5, screenPos[1] + roadY, screenPos[0] + 5, screenPos[1] + roadY);

            g.drawLine(screenPos[0], screenPos[1] + roadY - 5, screenPos[0], screenPos[1] + roadY + 5);
            return;
        }

        // The shadow offset equals the height, which puts it back on the road.
        shadow = roadY;
        g.setColor(10053171);
        drawBall(g, screenPos[0], screenPos[1], w, h, shadow);

    }

    public final void update(int numPoint)
    {
        // find the future location of the ball
        // 1. get the distance and height on the path at the given time
        // 2. split the distance along the yaw direction
        // 3. offset the point from the origin
        if (this.speed > 1)
        {

            int[] pt = getPoint(numPoint);
            int[] orientation = getOffset(pt[0]);
            this.position[0] = origin[0] + orientation[0];
            this.position[1] = pt[1];
            this.position[2] = origin[2] + orientation[1];
        }
        // This runs after the flight step, so mode 1 always pins the position to the origin
        // whatever the speed.
        if (this.mode == 1)
        {
            this.position[0] = origin[0];
            this.position[1] = origin[1];
            this.position[2] = origin[2];
        }

    } // update

    private int[] getOffset(int numPoint)
    {
        int[] coord = {0, 0};

        int x = CricketData.sin(yaw) * numPoint / 10000;
        int y = CricketData.cos(yaw) * numPoint / 10000;
        coord[0] = x;
        coord[1] = y;
        return coord;
    }

    private int[] getPoint(int time)
    {
        int[] pos = {0, 0};
        long x = 0, y = 0;

        int speed = this.getSpeed();

        x = (long) speed * time * CricketData.cos(pitch);
        y = ((long) speed * time * CricketData.sin(pitch)
                - (981 * ((long) time * (long) time)) / 2);
        y = y / 1000;

        // round to the nearest unit
        int numPoint = (int) (((x / (10 * 1000)) + 5) / 10);

        int pointY = (int) (((y / 10) + 5) / 10);
        pointY += origin[1];
        pos[0] = numPoint;
        pos[1] = pointY;

        return pos;
    }

    public final int getSpeed()
    {
        // Integer scaling truncates, so 36 gives 100 but 1 gives 2.
        return (int) (speed * 1000 * 10 / 3600);
    }

    public final int findAngleIndex(int time)
    {
        int[] point = getPoint(time);
        int[] point2 = getPoint(time - 1);
        int v = CricketData.isqrt((point[0] - point2[0]) * (point[0] - point2[0])
                + (point2[1] - point[1]) * (point2[1] - point[1]));
        int sin45 = 10000 * (point2[1] - point[1]) / v;
        int i;
        // 7071 is sin(45) scaled by 10000
        if (sin45 > 7071)
        {
            // If no entry is smaller, the loop ends with i at 44.
            for (i = 90; i > 44; i--)
            {
                if (CricketData.sineTable[i] < sin45)
                {
                    break;
                }
            }
        } else
        {
            // If no entry is greater, the loop ends with i at 46.
            for (i = 0; i <= 45; i++)
            {
                if (CricketData.sineTable[i] > sin45)
                {
                    break;
                }
            }
        }

        return i;
    }

} // class Projectile
