import javax.microedition.lcdui.Graphics;

/**
 * The ball. Held, it sits at the holder's feet. Kicked, it flies toward a point for
 * flightPath.length updates, raised lift pixels above its shadow, then rolls on more slowly and
 * stops. A loose low ball that reaches a player, keepers 20 and 21 included, becomes his.
 */
public final class Ball extends DistanceCalc {

    /**
     * Height above the ground at each step of a flight, scaled by liftSpeed / 4.
     */
    public static final int[] flightPath = { 2, 4, 6, 8, 10, 12, 13, 14, 15, 16, 16, 15, 14, 13,
            12, 10, 8, 6, 4, 2 };

    /**
     * Height of the ball above its shadow.
     */
    public static int lift = 0;

    /**
     * Height scale of the current flight: 1 for a low pass, 3 for a shot.
     */
    public static int liftSpeed = 0;

    /**
     * Index of the holder in GameEngine.players, or -1 while loose.
     */
    public int owner = -1;

    public int lastTouch = -1;

    public int flightStep = flightPath.length;

    public int frame = 0;

    /**
     * 5 after a shot.
     */
    public int action = 0;

    private int aimX = 0;
    private int aimY = 0;

    /**
     * The player a pass is meant for, followed while the ball moves; null for a shot.
     */
    public Player receiver = null;

    public Ball() {
        this.width = 6;
        this.height = 6;
    }

    public final void step(int direction) {
        this.x += DIR_OFFSETS[direction][0] * this.speed;
        this.y += DIR_OFFSETS[direction][1] * this.speed;
    }

    public final void setOwner(int i) {
        this.owner = i;
        if (i >= 0) {
            this.lastTouch = i;
            this.action = 0;
            stop();
        }
    }

    /**
     * The ball becomes player i's, with the touch sound.
     */
    public final void take(int i) {
        setOwner(i);
        SoundPlayer.playSound(3);
    }

    /**
     * Sends the ball from its holder toward x, y at the given speed and height scale.
     */
    public final void launch(int x, int y, int speed, int height) {
        if (this.owner >= 0) {
            this.lastTouch = this.owner;
        }
        this.owner = -1;
        this.aimX = x;
        this.aimY = y;
        this.receiver = null;
        this.direction = directionTo(x, y);
        this.speed = speed;
        liftSpeed = height;
        this.flightStep = 0;
        this.action = 0;
        SoundPlayer.playSound(1);
    }

    public final void update() {
        if (this.owner >= 0) {
            // at the holder's feet, and inside the lines, which a restart's flight waits for
            Player p = GameEngine.players[this.owner];
            setCenter(Math.min(Math.max(p.getCenterX() + DIR_OFFSETS[p.direction][0] * 6, 13), 337),
                    Math.min(Math.max(p.y + p.height - 2 + DIR_OFFSETS[p.direction][1] * 2, 33), 517));
            if (p.state == 3) {
                this.frame = (this.frame + 1) % 4;
            }
            return;
        }
        if (this.speed > 0) {
            if (this.receiver != null) {
                this.aimX = this.receiver.getCenterX();
                this.aimY = this.receiver.getCenterY();
            }
            if (moveToward(this.aimX, this.aimY)) {
                stop();
            } else if (this.flightStep < flightPath.length) {
                lift = flightPath[this.flightStep] * liftSpeed / 4;
                this.flightStep++;
            } else {
                lift = 0;
                // rolling slows by one every fourth update
                if (++this.timer % 4 == 0) {
                    this.speed--;
                }
            }
            this.frame = (this.frame + 1) % 4;
        }
        if (lift >= 12) {
            return;
        }
        for (int i = 0; i < 22; i++) {
            if ((i != this.lastTouch || !isInFlight())
                    && chebyshevDistance(this, GameEngine.players[i]) <= Player.REACH) {
                take(i);
                return;
            }
        }
    }

    private boolean isInFlight() {
        return this.flightStep < flightPath.length;
    }

    public final void resetAt(int x, int y) {
        setCenter(x, y);
        this.owner = -1;
        stop();
    }

    public final void moveTo(int x, int y) {
        setCenter(x, y);
    }

    public final void stop() {
        this.speed = 0;
        this.flightStep = flightPath.length;
        lift = 0;
    }

    public final boolean isInAir() {
        return lift > 0;
    }

    public final void paint(Graphics g) {
        if (Player.recording()) {
            Player.record(22, this, this.frame, this.action);
            GameEngine.replayData[GameEngine.frameOffset + 5][22] = lift;
            GameEngine.replayData[GameEngine.frameOffset + 6][22] = liftSpeed;
        }
        Player.paintSprite(g, this, GameEngine.ballsImage, this.frame, 0, lift);
    }
}
