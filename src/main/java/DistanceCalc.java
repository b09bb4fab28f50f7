/*
 * Shared base for moving field objects: a top-left box with width and height, a compass direction,
 * speed, state and kind, plus static geometry helpers. Distances are Chebyshev, the larger of the
 * two axis gaps between centres, and directions are indexes 0 to 7 clockwise from north.
 * moveToward turns the object toward a target, calls step with the chosen direction (empty here,
 * so any movement comes from an override), then snaps onto the target on any overshot axis. wander
 * feeds moveToward random nearby targets.
 */
import java.util.Random;

public class DistanceCalc {
	public int x = 0;
	public int y = 0;
	public int centerX = 0;
	public int centerY = 0;
	public int targetX = 0;
	public int targetY = 0;
	public int homeX = 0;
	public int homeY = 0;
	
	private int wanderX = 0;
	private int wanderY = 0;

	public int width = 0;
	public int height = 0;

	public int direction = 0;
	public int speed = 0;
	public int timer = 0;
	public int kind = 0;
	public int playerIndex = 0;

	/**
	 * moveToward sets 2 on arrival and 3 while still moving.
	 */
	public int state = 2;

	
	/**
	   * Compass directions, clockwise from north.
	   */
	public static final int DIR_N = 0;
	public static final int DIR_NE = 1;
	public static final int DIR_E = 2;
	public static final int DIR_SE = 3;
	public static final int DIR_S = 4;
	public static final int DIR_SW = 5;
	public static final int DIR_W = 6;
	public static final int DIR_NW = 7;
	
	/**
	   * Offsets around a point, one per direction, clockwise from north.
	   */
	public static final int[][] RING_OFFSETS = { { 0x0, -0x3 }, { 0x2, -0x2 },
	    { 0x3, 0x0 }, { 0x2, 0x2 }, { 0x0, 0x3 }, { -0x2, 0x2 }, { -0x3, 0x0 },
	    { -0x2, -0x2 } };

	/**
	   * Unit vectors for the eight compass directions, indexed
	   * clockwise from north (0) to northwest (7).
	   */
	public static final int[][] DIR_OFFSETS = { { 0x0, -0x1 }, { 0x1, -0x1 },
	    { 0x1, 0x0 }, { 0x1, 0x1 }, { 0x0, 0x1 }, { -0x1, 0x1 }, { -0x1, 0x0 },
	    { -0x1, -0x1 } };
	  
	/**
	   * Maps each direction to its opposite (e.g. north to south).
	   */
	public static final int[] OPPOSITE_DIRS = {0x4, 0x5, 0x6, 0x7, 0x0, 0x1, 0x2, 0x3};
	/**
	 * Goalkeeper.init indexes this by the saved speed setting 0 to 2 for team 2, and uses index 2
	 * for the others.
	 */
	public static final int[] SPEEDS = { 0x3, 0x5, 0x6 };
	
	
	
	private static final Random random = new Random();
	
	
	
	/**
	 * Takes the absolute value of a random int modulo maxVal, so -17 with maxVal 5 gives 2. A
	 * maxVal of 0 throws ArithmeticException.
	 */
	public static int nextRandom(int maxVal) {

		return absValue(random.nextInt()) % maxVal;

	}
  
	
	/**
	 * Assigned at class load, and again by GameEngine's static block once its ball exists (its
	 * new Ball() loads this class while ball is still null).
	 */
	public static Ball ball = GameEngine.ball;
	
	/**
	   * Computes the Chebyshev (chessboard/king-move) distance between
	   * two game objects. Returns the max of the X- and Y-axis
	   * distances, which corresponds to the number of single-step king
	   * moves needed to traverse the shortest path between them.
	   */
	  public static final int chebyshevDistance(DistanceCalc e1,
	            DistanceCalc e2) {
	        int obj1CenterX, obj1CenterY, obj2CenterX, obj2CenterY;

	        // Integer halving truncates, so a width of 5 puts the centre 2 pixels in from x.
	        obj1CenterX = e1.x + (e1.width / 2);
	        obj1CenterY = e1.y + (e1.height / 2);
	        obj2CenterX = e2.x + (e2.width / 2);
	        obj2CenterY = e2.y + (e2.height / 2);

	        return maxOf(absValue(obj1CenterX - obj2CenterX),
	                absValue(obj1CenterY - obj2CenterY));
	    }

	  /**
	   * Computes the Chebyshev (chessboard/king-move) distance between
	   * a game object's center and an X,Y coordinate pair.
	   */
	  public static final int chebyshevDistance(DistanceCalc e1,
		      int e2X, int e2Y) {

		    int e1CenterX, e1CenterY;

		    e1CenterX = e1.x + (e1.width / 2);
		    e1CenterY = e1.y + (e1.height / 2);

		    return maxOf(absValue(e1CenterX - e2X),
		        absValue(e1CenterY - e2Y));
		  }

	  /**
	   * Computes the Chebyshev (chessboard/king-move) distance between
	   * two points.
	   */
	  private static int chebyshevDistance(int p1X, int p1Y, int p2X,
		      int p2Y) {

		    return maxOf(absValue(p1X - p2X), absValue(p1Y - p2Y));
		  }
	
	  /**
	   * Boolean collision detection between two rectangular game
	   * objects on both the X and Y axes. Returns 'true' if the X and
	   * Y distances between both objects' centers is less than or
	   * equal to the sum of the objects' widths or heights,
	   * respectively.
	   */
	  public static final boolean overlaps(DistanceCalc e1,
		      DistanceCalc e2) {
		    // With widths 10 and 12, centres up to 22 apart on x still count as overlapping on
		    // that axis.
		    if ((absValue(e1.getCenterX() - e2.getCenterX()) <= e1.width
		            + e2.width)
		            && (absValue(e1.getCenterY() - e2.getCenterY()) <= e1.height
		                    + e2.height)) {
		      return true;
		    }
		    return false;
		  }
	
	  
	  
	  
	  
	public void step(int direction) {
		}
	
	public final boolean isOnScreen() {
	     // Tests the box against a 176 by 208 view whose top-left is camX, camY. Touching edges
	     // count as visible.
	     if (this.x + this.width >= GameEngine.camX && this.y + this.height >= GameEngine.camY
	         && this.x <= GameEngine.camX + 176
	         && this.y <= GameEngine.camY + 208) {
	       return true;
	     }
	     return false;
	   }

	  /**
	   * Centers an entity at the specified X,Y coordinates (rather
	   * than its top-left corner).
	   */
	  public final void setCenter(int x, int y) {
	    this.x = x - (this.width / 2);
		this.y = y - (this.height / 2);
	    this.centerX = x;
	    this.centerY = y;
	    this.targetX = x;
	    this.targetY = y;
	  }

	  /**
	   * Get the horizontal-axis 'center point' of a game object (X +
	   * width / 2). The Y-axis companion to this method is 'getCenterY()'.
	   */
	  public final int getCenterX() {
	    return this.x + (this.width / 2);
	  }

	  /**
	   * Get the vertical-axis 'center point' of a game object (Y +
	   * height / 2). The X-axis companion to this method is
	   * 'getCenterX()'.
	   */
	  public final int getCenterY() {
	    return this.y + (this.height / 2);
	  }
  
	  public final int directionTo(int targetX, int targetY) {
	        return directionBetween(getCenterX(), getCenterY(), targetX,
	                targetY);
	    }
	  
	  /**
	   * Computes the nearest compass-bearing (0 - 7 along the eight
	   * cardinal and ordinal compass points) from the source point to
	   * the destination point.
	   */
	  public static final int directionBetween(int fromX, int fromY,
	            int toX, int toY) {
	       

	        // east or west of source
	        if (toY - fromY == 0) {
	            if (toX - fromX > 0) {
	                return DIR_E;
	            }
	            // Coinciding points also land here and report west. The zero-dy test above keeps
	            // the ratio below from dividing by zero.
	            return DIR_W;
	        }

	        // north or south of source
	        if (toX - fromX == 0) {
	            if (toY - fromY > 0) {
	                return DIR_S;
	            }
	            return DIR_N;
	        }

	        // ratio is 100 times abs(dx) divided by abs(dy). Strictly between 80 and 120 gives a
	        // diagonal, below 80 gives north or south, and 80, 120 or more gives east or west. For
	        // dx 3 and dy -4 the ratio is 75, so the result is north.
	        int ratio = absValue(100 * (toX - fromX))
	                / absValue(toY - fromY);

	        if (ratio > 80 && ratio < 120) {
	            if (toX - fromX > 0 && toY - fromY < 0) {
	                return DIR_NE;
	            }
	            if (toX - fromX > 0 && toY - fromY > 0) {
	                return DIR_SE;
	            }
	            if (toX - fromX < 0 && toY - fromY > 0) {
	                return DIR_SW;
	            }
	            return DIR_NW;
	        }

	        if (ratio < 80) {
	            if (toY - fromY > 0) {
	                return DIR_S;
	            }
	            return DIR_N;
	        }

	        if (toX - fromX > 0) {
	            return DIR_E;
	        }
	        return DIR_W;
	    }
	  /**
	   * Approach a linear target within two pixels (on both X and Y axes).
	   */
	  public final boolean moveToward(int targetX, int targetY) {
	    int signXBefore, signYBefore, signXAfter, signYAfter, targetDir;
	    // Arrival means within 2 pixels on both axes, and it is the only case that returns true.
	    if (absValue(this.getCenterX() - targetX) <= 2 && absValue(this.getCenterY() - targetY) <= 2) {
	      this.state = 2;
	      return true;
	    }
	    targetDir = directionBetween(this.getCenterX(), this.getCenterY(), targetX,targetY);

	    // Kind 3 always runs the turning rules, and kind 2 does unless GameEngine.state is 1. Any
	    // object runs them when its direction differs from the bearing to the target.
	    if ((this.kind == 3  || (this.kind == 2 && GameEngine.state != 1)) || targetDir != this.direction) {
	      // A one-step gap, including 7 against 0, turns only when GameEngine.randomInt(20)
	      // returns 0. A two-step gap across north (0 and 6, or 7 and 1) turns to the direction
	      // between them. Other two-step gaps are averaged, so 2 and 4 give 3, and wider gaps turn
	      // straight to the bearing.
	      if ((targetDir == 0 && this.direction == 7) || (targetDir == 7 && this.direction == 0) || targetDir + 1 == this.direction || targetDir - 1 == this.direction) {

	        if (GameEngine.randomInt(20) == 0) {
	          this.direction = targetDir;
	        }
	      } else if ((targetDir == 0 && this.direction == 6) || (targetDir == 6 && this.direction == 0)) {

	        this.direction = 7;
	      } else if ((targetDir == 7 && this.direction == 1) || (targetDir == 1 && this.direction == 7)) {

	        this.direction = 0;
	      } else if (this.direction == targetDir + 2 || this.direction == targetDir - 2) {

	        this.direction = (this.direction + targetDir) / 2;
	      } else {
	        this.direction = targetDir;
	      }
	    }
	    this.state = 3;
	    // The sign of the offset to the target is taken on each axis before and after step. If a
	    // sign flips, the target was passed: a centre x of 98 moving to 103 with target 100 goes
	    // from -1 to 1, so x is set exactly to 100.
	    signXBefore = (this.getCenterX() - targetX > 0) ? 1 : -1;
	    signYBefore = (this.getCenterY() - targetY > 0) ? 1 : -1;
	    
	    step(direction);

	    signXAfter = (this.getCenterX() - targetX > 0) ? 1 : -1;
	    signYAfter = (this.getCenterY() - targetY > 0) ? 1 : -1;

	    // snap to the target on an axis that was overshot
	    if (signXBefore == -signXAfter) {
	      this.setCenter(targetX, this.getCenterY());
	    }
	    if (signYBefore == -signYAfter) {
	      this.setCenter(this.getCenterX(), targetY);
	    }
	    // Every moving step returns false, even when a snap just landed on the target.
	    return false;
	  }
	  
		
	  /**
	   * Perform a random wandering behavior around the given origin.
	   * Keeps approaching the current wander target while it lies
	   * within 30 pixels of the origin; otherwise picks a new random
	   * target within 30 pixels of the origin, clamped to the field.
	   */
	  public final boolean wander(int originX, int originY) {
	    // The current target is kept while it lies under 30 from the origin by Chebyshev distance.
	    // The initial 0,0 target, a target clamped farther away, or a moved origin forces a new
	    // pick.
	    if (chebyshevDistance(this.wanderX, this.wanderY, originX, originY) < 30) {
	      return this.moveToward(this.wanderX, this.wanderY);
	    }
	    // The candidate spans origin-30 to origin+29. x is raised to 20 when 20 or less, and
	    // lowered so the right edge stays within 340. y is kept between 30 and 520 minus height,
	    // so origin 15 with a draw of 0 gives x 20.
	    this.wanderX = (nextRandom(60) - 30) + originX;

	    if (this.wanderX + this.width > 340) {
	        this.wanderX = 340 - this.width;
	    } else if (this.wanderX - 10 <= 10) {
	        this.wanderX = 20;
	    }
	    this.wanderY = (nextRandom(60) - 30) + originY;
	    if (this.wanderY + this.height > 520) {
	        this.wanderY = 520 - this.height;
	    } else if (this.wanderY < 30) {
	        this.wanderY = 30;
	    }
	    return this.moveToward(this.wanderX, this.wanderY);
	  }
	  
	  public static final int absValue(int i) {
	    return Math.abs(i);
	  }

	  public static final int maxOf(int i, int j) {
	    return Math.max(i, j);
	  }
}
