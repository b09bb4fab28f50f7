/**
 * Moves a goalkeeper within a box in front of the goal on its own half, chosen by whether its y is
 * below 275. Each update stores its Chebyshev distance to the ball in
 * GameEngine.ballDistances and does nothing more beyond 100. While the ball is loose or held by
 * another kind, it chases a ball inside either goal box; otherwise, for a ball between x 74 and
 * 276, it follows the ball's x along y 75 or 475. Holding the ball, it shifts it 10 pixels toward
 * y 275 and then passes directly for kind 2, or sets GameEngine.passTarget and state 9 otherwise.
 */
public final class Goalkeeper extends Player {

    public final void init(int x, int y, int code, int index,
            int side) {
        setCenter(x, y);
        this.kind = code;
        this.playerIndex = index;
        if (code == 2) {
            this.speed = SPEEDS[GameData.getSavedValue(0)];
        } else {
            this.speed = SPEEDS[2];
        }
        this.active = false;
        this.imageIndex = 8 + (code == 2 ? 1 : 0);
        GameEngine.loadPlayerImage(this.imageIndex,
                this.imageIndex);
    }

    public final void update() {
        int distToBall = chebyshevDistance(this, ball);
        GameEngine.ballDistances[playerIndex] = distToBall;
        if (distToBall > 100) {
            return;
        }
        if (ball.owner == -1 || GameEngine.players[ball.owner].kind != this.kind) {
            if (isInGoalBox(ball.getCenterX(), ball.getCenterY())) {
                moveToward(ball.getCenterX(), ball.getCenterY());
            } else if (ball.getCenterX() < 276
                    && ball.getCenterX() > 74) {
                if (this.y < 275) {
                    if (!moveToward(ball.getCenterX(), 75)) {
                        this.state = 3;
                    }
                } else if (!moveToward(ball.getCenterX(), 475)) {
                    this.state = 3;
                }
            } else {
                if (this.y < 275) {
                    if (moveToward(175, 80)) {
                        this.direction = directionBetween(getCenterX(), getCenterY(),
                                ball.getCenterX(), ball.getCenterY());
                    }
                } else if (moveToward(175, 470)) {
                    this.direction = directionBetween(getCenterX(), getCenterY(),
                            ball.getCenterX(), ball.getCenterY());
                }
            }
        }
        if (ball.owner == playerIndex) {
            int bestIdx = choosePassTarget();
            ball.y += (ball.y < 275) ? 10 : -10;
            if (this.kind == 2) {
                passTo(GameEngine.players[bestIdx]);
            } else {
                GameEngine.passTarget = bestIdx;
                GameEngine.state = 9;
            }
        }
        applyMovement();
        
    }

    private static boolean isInGoalBox(int x, int y) {
        if (x > 276) {
            return false;
        }
        if (x < 74) {
            return false;
        }
        if (y < 275) {
            if (y < 20) {
                return false;
            } else if (y > 100) {
                return false;
            }
        } else {
            if (y < 450) {
                return false;
            } else if (y > 530) {
                return false;
            }
        }

        return true;
    }

    public final void clampPosition() {
        if (this.x + this.width > 276) {
            this.x = 276 - this.width;
        }
        if (this.x < 74) {
            this.x = 74;
        }
        if (this.y < 275) {
            if (this.y < 30) {
                this.y = 30;
            }
            if (this.y + this.height > 90) {
                this.y = 90 - this.height;
            }
        } else {
            if (this.y < 460) {
                this.y = 460;
            }
            if (this.y + this.height > 520) {
                this.y = 520 - this.height;
            }
        }
    }
}
