/**
 * Moves a goalkeeper within a box in front of the goal on its own half, chosen by whether its y is
 * below 275. Each update stores its Chebyshev distance to the ball (behavior) in
 * GameEngine.ballDistances and does nothing more beyond 100. While the ball is loose or held by
 * another kind, it chases a ball inside either goal box; otherwise, for a ball between x 74 and
 * 276, it follows the ball's x along y 75 or 475. Holding the ball, it shifts it 10 pixels toward
 * y 275 and then passes directly for kind 2, or sets GameEngine.passTarget and state 9 otherwise.
 */
public final class Goalkeeper extends Player {

    public final void init(int x, int y, int teamIdx, int playerIdx,
            int side) {
        setCenter(x, y);
        this.kind = teamIdx;
        this.playerIndex = playerIdx;
        if (teamIdx == 2) {
            this.speed = SPEEDS[GameData.getSavedValue(0)];
        } else {
            this.speed = SPEEDS[2];
        }
        this.active = false;
        this.imageIndex = 8 + (teamIdx == 2 ? 1 : 0);
        GameEngine.loadPlayerImage(this.imageIndex,
                this.imageIndex);
    }

    public final void update() {
        int distToBall = chebyshevDistance(this, behavior);
        GameEngine.ballDistances[playerIndex] = distToBall;
        if (distToBall > 100) {
            return;
        }
        if (behavior.owner == -1 || GameEngine.players[behavior.owner].kind != this.kind) {
            if (isValidPosition(behavior.getCenterX(), behavior.getCenterY())) {
                moveToward(behavior.getCenterX(), behavior.getCenterY());
            } else if (behavior.getCenterX() < 276
                    && behavior.getCenterX() > 74) {
                if (this.y < 275) {
                    if (!moveToward(behavior.getCenterX(), 75)) {
                        this.state = 3;
                    }
                } else if (!moveToward(behavior.getCenterX(), 475)) {
                    this.state = 3;
                }
            } else {
                if (this.y < 275) {
                    if (moveToward(175, 80)) {
                        this.direction = directionBetween(getCenterX(), getCenterY(),
                                behavior.getCenterX(), behavior.getCenterY());
                    }
                } else if (moveToward(175, 470)) {
                    this.direction = directionBetween(getCenterX(), getCenterY(),
                            behavior.getCenterX(), behavior.getCenterY());
                }
            }
        }
        if (behavior.owner == playerIndex) {
            int bestIdx = choosePassTarget();
            behavior.y += (behavior.y < 275) ? 10 : -10;
            if (this.kind == 2) {
                passTo(GameEngine.players[bestIdx]);
            } else {
                GameEngine.passTarget = bestIdx;
                GameEngine.state = 9;
            }
        }
        applyMovement();
        
    }

    private static boolean isValidPosition(int x, int y) {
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
