import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A field player. The user's selected player (GameEngine.selectedPlayer) moves only through move;
 * every other player runs update: the CPU holder dribbles toward the goal its team attacks, passes
 * when pressed and shoots in range, the CPU's selected player chases the ball, and the rest keep
 * their formation spot shifted after the ball. The sprite sheet holds one row per direction and
 * one column per frame: 0 standing, 1 and 2 running.
 */
public class Player extends DistanceCalc {

    /**
     * How near the ball must be to be taken.
     */
    public static final int REACH = 8;

    public int action = 2;
    public int frame = 0;
    public boolean selected = false;
    public boolean active = true;
    /**
     * Index of the teammate a CPU holder passes to.
     */
    public int target = 0;
    /**
     * Kit index whose palette GameEngine.loadPlayerImage caches: 0-7 outfield kits, 8 and 9
     * keepers.
     */
    public int imageIndex = 0;
    /**
     * Formation line 1-3, from the back.
     */
    public int line = 1;

    public Player() {
        this.width = 12;
        this.height = 16;
    }

    public final void init(int x, int y, int code, int index, int team, int line) {
        setCenter(x, y);
        this.homeX = x;
        this.homeY = y;
        // The home tactics (slot 8: attack, standard, defence) move the home spots 40 toward
        // the goal the team attacks or back, from this kick-off on.
        if (code == 3) {
            this.homeY += (1 - GameData.getSavedValue(8)) * 40 * (GameEngine.homeSide == 3 ? 1 : -1);
        }
        this.kind = code;
        this.playerIndex = index;
        this.imageIndex = team;
        this.line = line;
        this.speed = SPEEDS[0];
        this.state = 2;
        this.action = 2;
        this.frame = 0;
        this.selected = false;
        GameEngine.loadPlayerImage(team, code);
    }

    public final void step(int direction) {
        this.x += DIR_OFFSETS[direction][0] * this.speed;
        this.y += DIR_OFFSETS[direction][1] * this.speed;
    }

    /**
     * The user's player: -1 stands, any other direction faces and steps that way.
     */
    public final void move(int dir) {
        if (dir < 0) {
            this.state = 2;
            return;
        }
        this.direction = dir;
        this.state = 3;
        step(dir);
        applyMovement();
    }

    /**
     * y of the goal line this player's team attacks: the homeSide team lines up in the top half.
     */
    private int attackedGoalY() {
        return this.kind == GameEngine.homeSide ? 520 : 30;
    }

    public void update() {
        if (this.playerIndex == GameEngine.selectedPlayer) {
            return;
        }
        if (ball.owner == this.playerIndex) {
            if (this.kind == 2) {
                int goalY = attackedGoalY();
                if (chebyshevDistance(this, 175, goalY) < 140) {
                    int aimX = 150 + GameEngine.randomInt(50);
                    this.direction = directionTo(aimX, goalY);
                    shoot(aimX, goalY + (goalY - 275) / 4);
                } else if (isPressed() && GameEngine.randomInt(15) == 0 || GameEngine.randomInt(150) == 0) {
                    this.target = choosePassTarget();
                    passTo(GameEngine.players[this.target]);
                } else if (GameEngine.randomInt(3) > 0) {
                    // dribbling goes at two thirds of a run, so a chaser can catch up
                    moveToward(175, goalY);
                }
            }
        } else if (this.playerIndex == GameEngine.selectedPlayerAway) {
            moveToward(ball.getCenterX(), ball.getCenterY());
            if (ball.owner >= 0 && GameEngine.players[ball.owner].kind != this.kind
                    && chebyshevDistance(this, ball) <= REACH && GameEngine.randomInt(30) == 0) {
                ball.take(this.playerIndex);
            }
        } else {
            // The spot follows the ball a quarter of the way across, and along the pitch a sixth
            // of the way per line (defenders least).
            wander(this.homeX + (ball.getCenterX() - 175) / 4,
                    this.homeY + (ball.getCenterY() - 275) * this.line / 6);
        }
        applyMovement();
    }

    /**
     * True when an opponent is close to this player.
     */
    private boolean isPressed() {
        for (int i = 0; i < 22; i++) {
            if (GameEngine.players[i].kind != this.kind
                    && chebyshevDistance(this, GameEngine.players[i]) < 24) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the ball, a high fast shot in the facing direction; without it, next to an opponent
     * holding the ball, a tackle that takes it.
     */
    public final void kick() {
        if (ball.owner == this.playerIndex) {
            shoot(getCenterX() + DIR_OFFSETS[this.direction][0] * 250,
                    getCenterY() + DIR_OFFSETS[this.direction][1] * 250);
        } else if (ball.owner >= 0 && GameEngine.players[ball.owner].kind != this.kind
                && chebyshevDistance(this, GameEngine.players[ball.owner]) <= 2 * REACH) {
            ball.take(this.playerIndex);
        }
    }

    private void shoot(int x, int y) {
        ball.launch(x, y, 9, 3);
        ball.action = 5;
    }

    /**
     * The ball flies low to p's centre.
     */
    public final void passTo(Player p) {
        this.direction = directionTo(p.getCenterX(), p.getCenterY());
        ball.launch(p.getCenterX(), p.getCenterY(), 6, 1);
        ball.receiver = p;
    }

    public final boolean runTo(int x, int y) {
        return moveToward(x, y);
    }

    public final void takeBall() {
        if (ball.owner < 0 && distanceToBall() <= REACH) {
            ball.setOwner(this.playerIndex);
        }
    }

    /**
     * The nearest teammate more than 16 away, keepers choosing among the outfield players too:
     * 0-9 for code 3, 10-19 for code 2.
     */
    public final int choosePassTarget() {
        int first = this.kind == 3 ? 0 : 10;
        int best = first == this.playerIndex ? first + 1 : first;
        int bestDistance = 10000;
        for (int i = first; i < first + 10; i++) {
            int dist = chebyshevDistance(this, GameEngine.players[i]);
            if (i != this.playerIndex && dist > 16 && dist < bestDistance) {
                bestDistance = dist;
                best = i;
            }
        }
        return best;
    }

    public final int distanceToBall() {
        return chebyshevDistance(this, ball);
    }

    /**
     * Steps the run frames 1 and 2 every third update while moving; standing shows frame 0.
     */
    public final void animate() {
        if (this.state != 3) {
            this.frame = 0;
        } else if (++this.timer >= 3) {
            this.timer = 0;
            this.frame = this.frame == 1 ? 2 : 1;
        }
    }

    public final void applyMovement() {
        clampPosition();
    }

    /**
     * Keeps the box inside the touchlines and goal lines.
     */
    public void clampPosition() {
        if (this.x < 10) {
            this.x = 10;
        }
        if (this.x + this.width > 340) {
            this.x = 340 - this.width;
        }
        if (this.y < 30) {
            this.y = 30;
        }
        if (this.y + this.height > 520) {
            this.y = 520 - this.height;
        }
    }

    /**
     * True in the states whose frames GameEngine.paint counts into the replay ring.
     */
    public static boolean recording() {
        int s = GameEngine.state;
        return s == 1 || s == 9 || s == 12 || s == 17;
    }

    /**
     * Writes rows 0-4 (x, y, direction, frame, action) of this frame's replay slot.
     */
    public static void record(int column, DistanceCalc o, int frame, int action) {
        int row = GameEngine.frameOffset;
        GameEngine.replayData[row][column] = o.x;
        GameEngine.replayData[row + 1][column] = o.y;
        GameEngine.replayData[row + 2][column] = o.direction;
        GameEngine.replayData[row + 3][column] = frame;
        GameEngine.replayData[row + 4][column] = action;
    }

    /**
     * Draws o's shadow on the ground and, lift pixels above it, the cell at column and row of a
     * sheet of o-sized cells, when o is on screen.
     */
    public static void paintSprite(Graphics g, DistanceCalc o, Image sheet, int column, int row, int lift) {
        if (!o.isOnScreen()) {
            return;
        }
        int sx = o.x - GameEngine.camX;
        int sy = o.y - GameEngine.camY;
        g.drawImage(GameEngine.shadowImage, sx + o.width / 2, sy + o.height,
                Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(sx, sy - lift, o.width, o.height);
        g.drawImage(sheet, sx - column * o.width, sy - lift - row * o.height,
                Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    public final void paint(Graphics g) {
        if (recording()) {
            record(this.playerIndex, this, this.frame, this.action);
        }
        paintSprite(g, this, GameEngine.playerImages[GameEngine.teamSlot[this.imageIndex]],
                this.frame, this.direction, 0);
    }

    /**
     * A marker over a selected player (yellow for the home team, red for the CPU) and a ring
     * around the receiver being chosen in state 9.
     */
    public final void paintOverlay(Graphics g) {
        if (!isOnScreen()) {
            return;
        }
        int sx = this.x - GameEngine.camX + this.width / 2;
        int sy = this.y - GameEngine.camY;
        if (this.playerIndex == GameEngine.selectedPlayer
                || this.playerIndex == GameEngine.selectedPlayerAway) {
            g.setColor(this.kind == 3 ? 0xFFFF00 : 0xFF3030);
            g.fillTriangle(sx - 3, sy - 6, sx + 3, sy - 6, sx, sy - 2);
        }
        if (GameEngine.state == 9 && this.playerIndex == GameEngine.passTarget) {
            g.setColor(0x00FFFF);
            g.drawArc(sx - 9, sy + this.height - 5, 18, 8, 0, 360);
        }
    }
}
