/*
 * Plays the real game in the emulator, one test per job. Every test goes through the shared Game
 * helper. Each one reaches a screen with toMenu, fastStart or openPlayFrom, changes engine statics
 * inside Game.frozen so that no frame sees half a change, then sends key codes and waits on or
 * asserts GameEngine, MenuScreen and GameData statics read by reflection. All tests share one
 * MIDlet per JVM, so their order matters: test 1 can see LogoScreen only because nothing has
 * launched before it. Later tests put back any setting they change, such as sound and the mode
 * slot.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.nokia.mid.sound.Sound;

/**
 * One test per job of the game, each played through GameMidlet as the emulator runs it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
	/**
	 * Negative codes go straight to DisplayHolder's key handlers for the soft keys, fire and the
	 * four directions. Digit and '*' keys are sent as their character codes instead.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/**
	 * Side is "home" or "away", which selects homeScore or awayScore. A wrong name comes back from
	 * Game.get as a RuntimeException.
	 */
	static int score(String side) {
		return ((Integer) Game.get(GameEngine.class, side + "Score")).intValue();
	}

	/**
	 * The page number of the one menu screen instance, compared against the page numbers that menu
	 * presses should reach.
	 */
	static int menuState() {
		return ((Integer) Game.get(GameMidlet.menuScreen, "state")).intValue();
	}

	/**
	 * Tests tell which sound was last loaded by the length of its data array.
	 */
	static Sound sound() {
		return (Sound) Game.get(SoundPlayer.class, "sound");
	}

	/** Open play with the home selected player p holding the ball and everyone else far away. */
	static Player openPlay(int p) {
		// Inside frozen, with the message queue emptied and state 1 set, p is made the user's
		// player, centred mid-pitch and given the ball.
		Game.openPlayFrom(() -> {
			GameEngine.selectedPlayer = p;
			GameEngine.players[p].setCenter(175, 275);
			GameEngine.players[p].direction = 2;
			GameEngine.ball.setOwner(p);
			// setOwner only stops the ball. This update runs the holder branch, which places the
			// ball at his feet at once rather than on the loop's next frame.
			GameEngine.ball.update();
			for (int i = 0; i < 20; i++) {
				if (i != p) {
					// Outfield players 0-19 other than p go to x 30 + 10i, home at y 100 and away
					// at y 450. For example, player 12 lands at (150, 450), 175 from p in
					// Chebyshev terms, far beyond REACH. The keepers, 20 and 21, stay where they
					// are.
					GameEngine.players[i].setCenter(30 + i * 10, i < 10 ? 100 : 450);
				}
			}
		});
		return GameEngine.players[p];
	}

	/**
	 * Must run first: only the first launch shows LogoScreen, and every later test finds the menu
	 * or a match already running.
	 */
	@Test
	@Order(1)
	void splashShowsLogosAndStartThenAKeyOpensTheMenu() {
		Game.launch();
		assertTrue(Game.screen() instanceof LogoScreen);
		Game.waitFor(() -> ((Integer) Game.get(Game.screen(), "frameCount")) >= 5, 10000);
		assertNotNull(Game.get(Game.screen(), "logoImage"));
		// A 16-byte sound array identifies the intro sound.
		assertEquals(16, sound().data.length, "the intro sound was asked for");
		Game.press(FIRE);
		Game.waitFor(() -> Game.screen() == GameMidlet.menuScreen && GameMidlet.gameScreen != null, 2000);

		// a phone that names no platform loads the MIDlet too
		ClassLoader fresh = new ClassLoader(GameMidlet.class.getClassLoader()) {
			// Only GameMidlet is defined again from its own class file, so its static
			// initialisation runs a second time under this loader. Every other class is still
			// delegated to the parent.
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("GameMidlet")) {
					return super.loadClass(name, resolve);
				}
				try (DataInputStream in = new DataInputStream(getResourceAsStream("GameMidlet.class"))) {
					// available() is used as the whole size of the resource stream.
					byte[] code = new byte[in.available()];
					in.readFully(code);
					return defineClass(name, code, 0, code.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		String platform = System.clearProperty("microedition.platform");
		try {
			// Initialising the class with the platform property cleared checks that static setup
			// does not throw when no platform is named.
			assertDoesNotThrow(() -> Class.forName("GameMidlet", true, fresh));
		} finally {
			System.setProperty("microedition.platform", platform);
		}
	}

	@Test
	@Order(2)
	void menuMovesOneRowPerPressWrapsAndSelectsOnce() {
		// toMenu leaves the cursor on row 1.
		Game.toMenu();
		Game.press(DOWN);
		assertEquals(2, MenuScreen.cursor);
		Game.press(UP);
		Game.press(UP);
		// From row 2, one UP reaches row 1 and the next wraps to row 7. Row 0 is skipped while
		// there is no Continue.
		assertEquals(7, MenuScreen.cursor, "wraps past the first visible item");
		Game.press(DOWN);
		assertEquals(1, MenuScreen.cursor);
		assertEquals(7, ((String[]) Game.get(MenuScreen.class, "menuItems")).length, "no Continue yet");
		// The cursor is set directly; one FIRE must open page 3 and reset the cursor, not also
		// pick that page's first entry.
		MenuScreen.cursor = 3;
		Game.press(FIRE);
		assertEquals(3, menuState(), "one press selects the Profile page only");
		assertEquals(0, MenuScreen.cursor);
	}

	@Test
	@Order(3)
	void fastStartPlaysARandomModeFourMatch() {
		// fastStart presses DOWN then FIRE from row 1 and waits for state 9, the kick-off.
		Game.fastStart();
		assertEquals(4, GameEngine.mode);
		assertNotEquals(GameEngine.homeNameIdx, GameEngine.awayNameIdx);
		assertNotEquals(Game.get(GameEngine.class, "homeTeam"), Game.get(GameEngine.class, "awayTeam"));
		assertEquals(60, Game.get(GameEngine.class, "timeLimitSec"));
		if (((Integer) Game.get(GameEngine.class, "kickSide")).intValue() == 3) {
			assertTrue(Game.queued(15), "kick-off message");
		}
		// The kick-off may need a message dismissed as well as the pass itself, so up to five FIRE
		// presses are tried, about 20 frames apart.
		for (int i = 0; i < 5 && GameEngine.state != 1; i++) {
			Game.press(FIRE);
			Game.frames(20);
		}
		assertEquals(1, GameEngine.state, "play runs after the kick-off pass");
		// About 10 frames, around 400 ms, must move the clock on.
		long t = GameEngine.getElapsedMillis();
		Game.frames(10);
		assertTrue(GameEngine.getElapsedMillis() > t, "the clock runs");
	}

	@Test
	@Order(4)
	void newGameMatchUsesTheProfile() {
		Game.toMenu();
		// Each profile slot gets a value the others do not use, so each engine field below can
		// only match the slot that feeds it.
		GameData.setCurrentValue(3, 0);
		GameData.setCurrentValue(6, 5);
		GameData.setCurrentValue(7, 3);
		GameData.setCurrentValue(9, 2);
		GameData.setCurrentValue(10, 9);
		GameData.setCurrentValue(11, 6);
		GameData.setCurrentValue(4, 1);
		Game.press(FIRE);
		assertSame(GameMidlet.gameScreen, Game.screen());
		assertEquals(3, GameEngine.mode);
		assertEquals(5, GameEngine.homeNameIdx);
		assertEquals(9, GameEngine.awayNameIdx);
		assertEquals(3, Game.get(GameEngine.class, "homeTeam"));
		assertEquals(6, Game.get(GameEngine.class, "awayTeam"));
		assertEquals(2, Game.get(GameEngine.class, "formationHome"));
		assertEquals(120, Game.get(GameEngine.class, "timeLimitSec"));
		assertEquals(3, GameEngine.players[0].imageIndex);
		assertEquals(6, GameEngine.players[10].imageIndex);
	}

	@Test
	@Order(5)
	void championshipWinStartsTheNextRoundAgainstANewOpponent() {
		Game.toMenu();
		// Slot 3 set to 1 makes New game start a championship, mode 1.
		GameData.setCurrentValue(3, 1);
		Game.press(FIRE);
		assertEquals(1, GameEngine.mode);
		assertEquals(0, GameEngine.cupRound);
		assertTrue(Game.queued(23) && Game.queued(32), "group stage and the match banner");
		int first = GameEngine.awayNameIdx;
		// A win is forced: home leads 2-0 in the second half with the elapsed time far past any
		// limit. checkTimeUp is then called reflectively, and that should end the match in state 6
		// with message 21.
		Game.frozen(() -> {
			Game.queue().removeAllElements();
			Game.set(GameEngine.class, "homeScore", 2);
			Game.set(GameEngine.class, "half", 1);
			Game.set(GameEngine.class, "elapsedMs", 1000000L);
			GameEngine.state = 1;
			Game.call(GameEngine.class, "checkTimeUp");
		});
		assertEquals(6, GameEngine.state);
		assertTrue(Game.queued(21));
		Game.press(FIRE);
		// One FIRE moves to round 1, against a new opponent and with the score reset.
		Game.waitFor(() -> GameEngine.cupRound == 1, 3000);
		assertNotEquals(first, GameEngine.awayNameIdx);
		assertNotEquals(GameEngine.homeNameIdx, GameEngine.awayNameIdx);
		assertEquals(0, score("home"));
	}

	@Test
	@Order(6)
	void openPlayRunsWhileHeldShootsAndTackles() {
		Player p = openPlay(3);
		int x = p.x;
		// Holding for 400 ms sends the press and about eight repeats at 50 ms, which must carry
		// him more than 20 pixels.
		Game.hold(RIGHT, 400);
		Game.frames(3);
		assertTrue(p.x > x + 20, "runs east while held");
		assertEquals(3, GameEngine.ball.owner, "the ball stays at his feet");
		x = p.x;
		Game.frames(10);
		assertEquals(x, p.x, "stops when released");
		// Kicking with the ball shoots: Ball.action becomes 5 and the ball is loose.
		Game.press(FIRE);
		assertEquals(5, GameEngine.ball.action, "a shot");
		assertNotEquals(3, GameEngine.ball.owner);

		Game.frozen(() -> {
			Game.queue().removeAllElements();
			GameEngine.state = 1;
			GameEngine.selectedPlayer = 3;
			// behind him on the CPU's way to the home goal, so its dribble brings it past him
			GameEngine.players[12].setCenter(p.getCenterX(), p.getCenterY() + (GameEngine.homeSide == 2 ? -8 : 8));
			GameEngine.ball.setOwner(12);
			GameEngine.ball.update();
			// Making 19 the CPU's selected player leaves 12 running the holder's update, so it
			// dribbles and is not chasing. The two players start 8 apart, within kick's tackle
			// range of 2 * REACH = 16.
			GameEngine.selectedPlayerAway = 19;
		});
		// the CPU may win it back a frame later, so the tackle is watched as it happens
		DisplayHolder.instance.keyPressed(FIRE);
		Game.waitFor(() -> GameEngine.ball.owner == 3, 1000);
		DisplayHolder.instance.keyReleased(FIRE);
	}

	@Test
	@Order(7)
	void passSoftKeySendsTheBallToTheTeammateInTheFacingDirection() {
		Player p = openPlay(3);
		Game.frozen(() -> {
			// Teammates other than 3 are moved to x 40, so that player 6, placed 70 to his side,
			// is the only candidate the engine can show as receiver.
			for (int i = 0; i < 10; i++) {
				if (i != 3) {
					GameEngine.players[i].setCenter(40, 100 + i * 5);
				}
			}
			GameEngine.players[6].setCenter(p.getCenterX() + 70, p.getCenterY());
		});
		Game.waitFor(() -> GameEngine.passReceiver == 6, 2000);
		Game.press(LEFT_SOFT);
		// A pass flies with liftSpeed 1, so its highest lift is 16 * 1 / 4 = 4. That stays below
		// the 12 at which pickups stop, and the ball follows 6 until he reaches it.
		Game.waitFor(() -> GameEngine.ball.owner == 6, 3000);
	}

	@Test
	@Order(8)
	void cpuChasesTakesAndCarriesTheBallTowardTheHomeGoal() {
		Game.openPlayFrom(() -> {
			GameEngine.ball.resetAt(175, 275);
			GameEngine.ball.lastTouch = 0;
			for (int i = 0; i < 20; i++) {
				// The ball is loose at (175, 275). Home players wait at x 20-56, y 100. Away
				// players stand at y 330 from x 175 in steps of 15, so player 10, the CPU chaser,
				// starts 55 straight below the ball.
				GameEngine.players[i].setCenter(i < 10 ? 20 + i * 4 : 175 + (i - 10) * 15, i < 10 ? 100 : 330);
			}
			GameEngine.selectedPlayer = 0;
			GameEngine.selectedPlayerAway = 10;
		});
		Game.waitFor(() -> GameEngine.ball.owner >= 10 && GameEngine.ball.owner < 20, 5000);
		Player holder = GameEngine.players[GameEngine.ball.owner];
		// The CPU holder is kind 2, and attackedGoalY gives 520 to the homeSide kind, so with
		// homeSide 2 it dribbles toward y 520.
		int goalY = GameEngine.homeSide == 2 ? 520 : 30;
		int before = Math.abs(holder.getCenterY() - goalY);
		Game.frames(8);
		// A CPU holder may randomly pass or shoot instead, which counts as long as he no longer
		// holds the ball.
		assertTrue(Math.abs(holder.getCenterY() - goalY) < before || GameEngine.ball.owner != holder.playerIndex,
				"dribbles toward the home goal, or has passed or shot");
	}

	@Test
	@Order(9)
	void keepersCatchAndPass() {
		Game.openPlayFrom(() -> {
			Player cpuKeeper = GameEngine.players[21];
			// The ball starts 30 from the CPU keeper on the pitch side of him. It is launched with
			// height scale 0, so lift stays 0 and it can be caught all the way. lastTouch 5 keeps
			// keeper 21 from being excluded.
			GameEngine.ball.resetAt(cpuKeeper.getCenterX(), cpuKeeper.getCenterY() + (cpuKeeper.y < 275 ? 30 : -30));
			GameEngine.ball.lastTouch = 5;
			GameEngine.ball.launch(cpuKeeper.getCenterX(), cpuKeeper.getCenterY(), 3, 0);
		});
		Game.waitFor(() -> GameEngine.ball.lastTouch == 21, 3000);
		Game.waitFor(() -> GameEngine.ball.owner != 21, 3000);
		// -1 while his pass is in flight, 10 or above once a teammate holds it.
		assertTrue(GameEngine.ball.owner == -1 || GameEngine.ball.owner >= 10, "the CPU keeper passes by himself");

		Game.frozen(() -> {
			GameEngine.state = 1;
			Player homeKeeper = GameEngine.players[20];
			GameEngine.ball.resetAt(homeKeeper.getCenterX(), homeKeeper.getCenterY());
			// lastTouch 15 lets the loose ball at the home keeper's feet become his. The game
			// should then wait in state 9 while the user picks a home outfield receiver.
			GameEngine.ball.lastTouch = 15;
		});
		Game.waitFor(() -> GameEngine.state == 9, 3000);
		assertEquals(20, GameEngine.ball.owner);
		assertTrue(GameEngine.passTarget >= 0 && GameEngine.passTarget < 10, "the home keeper's pass choice");

		Game.frozen(() -> {
			// The keeper in the bottom half is the one whose y is past 275. His updates are called
			// directly inside frozen, so the loop does not move him at the same time.
			Player bottomKeeper = GameEngine.players[GameEngine.players[20].y > 275 ? 20 : 21];
			bottomKeeper.setCenter(100, 480);
			GameEngine.ball.setOwner(-1);
			GameEngine.ball.resetAt(40, 480);
			for (int i = 0; i < 5; i++) {
				bottomKeeper.update();
			}
			assertTrue(bottomKeeper.getCenterX() > 100, "back toward his spot when the ball is wide");
		});
	}

	@Test
	@Order(10)
	void throwInIsFetchedByTheOtherTeamWhoThenPasses() {
		Game.openPlayFrom(() -> {
			// x 345 is past the touchline at 340. The home side touched it last, so the throw-in
			// goes to the CPU.
			GameEngine.ball.resetAt(345, 300);
			GameEngine.ball.lastTouch = 2;
		});
		Game.waitFor(() -> GameEngine.state != 1, 2000);
		assertTrue(Game.queued(14), "throw-in message");
		Game.waitFor(() -> GameEngine.state == 9, 5000);
		int taker = GameEngine.ball.owner;
		assertEquals(GameEngine.selectedPlayerAway, taker, "the CPU fetched the ball");
		Game.queue().removeAllElements();
		Game.press(FIRE);
		// FIRE lets the CPU taker pass, which leads to state 17 or straight back to play.
		Game.waitFor(() -> GameEngine.state == 17 || GameEngine.state == 1, 2000);
		assertNotEquals(taker, GameEngine.ball.owner, "fire lets the CPU pass");
	}

	@Test
	@Order(11)
	void goalsCountHalvesSwapAndFullTimeReturnsToTheMenu() {
		Game.fastStart();
		int homeSide = GameEngine.homeSide;
		Game.frozen(() -> {
			Game.queue().removeAllElements();
			// The home team attacks y 520 when homeSide is 3 and y 30 otherwise, so 525 or 25 puts
			// the ball past the goal line it attacks.
			GameEngine.ball.resetAt(175, GameEngine.homeSide == 2 ? 25 : 525);
			GameEngine.ball.lastTouch = 4;
			GameEngine.state = 1;
			Game.call(GameEngine.class, "checkGoal");
		});
		assertEquals(1, score("home"));
		assertEquals(5, GameEngine.state);
		assertTrue(Game.queued(9));
		Game.frozen(() -> {
			Game.queue().removeAllElements();
			GameEngine.state = 1;
			// 61000 ms is past the 60-second limit that fastStart sets.
			Game.set(GameEngine.class, "elapsedMs", 61000L);
			Game.call(GameEngine.class, "checkTimeUp");
		});
		assertTrue(Game.queued(16), "half time");
		assertNotEquals(homeSide, GameEngine.homeSide, "ends swapped");
		// Away trails 0-1, so kickSide becomes 2, the away side, for the second half.
		assertEquals(2, Game.get(GameEngine.class, "kickSide"), "the trailing side kicks off");
		assertEquals(0L, GameEngine.getElapsedMillis());
		Game.frozen(() -> {
			Game.queue().removeAllElements();
			GameEngine.state = 1;
			Game.set(GameEngine.class, "elapsedMs", 61000L);
			Game.call(GameEngine.class, "checkTimeUp");
		});
		assertEquals(6, GameEngine.state);
		assertTrue(Game.queued(6), "the result");
		// Two presses: one dismisses the result, the next leaves the match.
		Game.press(FIRE);
		Game.press(FIRE);
		Game.waitFor(() -> Game.screen() == GameMidlet.menuScreen, 3000);
	}

	@Test
	@Order(12)
	void replayPlaysTheRecordedFramesAfterAHomeGoal() {
		Player p = openPlay(3);
		// Holding DOWN for 600 ms records the run into the replay ring while state 1 is recorded.
		Game.hold(DOWN, 600);
		Game.frozen(() -> {
			GameEngine.ball.setOwner(-1);
			GameEngine.ball.resetAt(175, GameEngine.homeSide == 2 ? 25 : 525);
			Game.call(GameEngine.class, "checkGoal");
		});
		assertTrue(GameEngine.homeScored);
		assertTrue(GameEngine.replayLength >= 10);
		int lastY = p.y;
		DisplayHolder.instance.keyPressed(LEFT_SOFT);
		Game.waitFor(() -> GameEngine.state == 18, 1000);
		// During replay the recorded positions are written back, so p is found again at an earlier
		// point of his run, above where it ended.
		Game.waitFor(() -> p.y < lastY && p.y > lastY - 120, 1000); // back up the pitch along his recorded run
		DisplayHolder.instance.keyReleased(LEFT_SOFT);
		Game.waitFor(() -> GameEngine.state == 5, 5000);
		assertTrue(Game.queued(9), "the goal message returns");
	}

	@Test
	@Order(13)
	void leavingAMatchShowsContinueWhichReturnsToTheSameMatch() {
		Game.fastStart();
		Game.frozen(() -> Game.set(GameEngine.class, "awayScore", 2));
		Game.press(RIGHT_SOFT);
		assertSame(GameMidlet.menuScreen, Game.screen());
		// Leaving a match adds Continue as an eighth item and puts the cursor on it.
		assertEquals(8, ((String[]) Game.get(MenuScreen.class, "menuItems")).length, "Continue shows");
		assertEquals(0, MenuScreen.cursor);
		long clock = GameEngine.getElapsedMillis();
		Game.press(FIRE);
		assertSame(GameMidlet.gameScreen, Game.screen());
		assertEquals(2, score("away"));
		// The clock should carry on from where it was left, within the three seconds the presses
		// take.
		assertTrue(GameEngine.getElapsedMillis() >= clock && GameEngine.getElapsedMillis() < clock + 3000);
	}

	@Test
	@Order(14)
	void profileChoicesAreKeptAndTheCpuListLacksYourCountry() {
		Game.toMenu();
		MenuScreen.cursor = 3;
		Game.press(FIRE); // Profile
		Game.press(FIRE); // Your team
		assertEquals(5, menuState());
		Game.press(FIRE); // Country
		assertEquals(8, menuState());
		int country = GameData.getCurrentValue(6);
		Game.press(DOWN);
		Game.press(FIRE);
		// DOWN then FIRE stores the next country in slot 6.
		assertEquals(country + 1, GameData.getCurrentValue(6));
		Game.press(FIRE);
		assertEquals(country + 1, MenuScreen.cursor, "the list opens on the kept choice");
		Game.press(RIGHT_SOFT);
		Game.press(RIGHT_SOFT);
		Game.press(DOWN);
		Game.press(FIRE); // CPU team
		assertEquals(7, menuState());
		Game.press(FIRE); // CPU country
		String[] items = (String[]) Game.get(MenuScreen.class, "currentItems");
		// The CPU country list is one shorter than the full list and, as the loop checks, never
		// contains the user's country.
		assertEquals(GameStrings.countryNamesSelected[0].length - 1, items.length);
		for (int i = 0; i < items.length; i++) {
			assertNotEquals(GameStrings.countryNamesSelected[0][country + 1], items[i]);
		}
	}

	@Test
	@Order(15)
	void settingsSetDifficultyAndSound() {
		Game.toMenu();
		MenuScreen.cursor = 4;
		Game.press(FIRE);
		assertEquals(4, menuState());
		Game.press(FIRE); // Difficulty
		MenuScreen.cursor = 0;
		// The cursor is reset to 0, so two DOWN presses pick difficulty 2, which is saved in slot
		// 0.
		Game.press(DOWN);
		Game.press(DOWN);
		Game.press(FIRE);
		assertEquals(2, GameData.getSavedValue(0));
		assertEquals(4, menuState());
		Game.press(DOWN);
		Game.press(FIRE); // Sound
		MenuScreen.cursor = 0;
		Game.press(DOWN);
		Game.press(FIRE);
		assertEquals(1, GameData.getSavedValue(1), "sound off");
		// Sound is switched back on so that later tests can check which sounds were asked for.
		GameData.setValue(1, 0);
		Game.fastStart();
		Game.frozen(() -> Game.call(GameEngine.class, "layoutTeams"));
		// After difficulty 2 the CPU keeper is laid out at SPEEDS[2].
		assertEquals(DistanceCalc.SPEEDS[2], GameEngine.players[21].speed, "the CPU keeper's speed");
	}

	@Test
	@Order(16)
	void helpScrollsAndSwitchesToTheControlsAboutShowsCredits() {
		Game.toMenu();
		MenuScreen.cursor = 5;
		Game.press(FIRE);
		assertEquals(1, menuState());
		// More than eight lines, so DOWN scrolls and the cursor holds the scroll position.
		assertTrue(MenuScreen.lines.length > 8);
		Game.press(DOWN);
		assertEquals(1, MenuScreen.cursor);
		Game.press(LEFT_SOFT);
		assertSame(GameStrings.controlsHelp, MenuScreen.lines);
		Game.press(LEFT_SOFT);
		Game.press(RIGHT_SOFT);
		assertEquals(0, menuState());
		MenuScreen.cursor = 6;
		Game.press(FIRE);
		assertEquals(2, menuState());
		Game.press(RIGHT_SOFT);
		assertEquals(0, menuState());
	}

	@Test
	@Order(17)
	void starTogglesMuteAndMatchEventsAskForSounds() {
		Game.toMenu();
		int muted = GameData.getSavedValue(1);
		// '*' is sent as its character code and toggles the mute stored in slot 1; a second press
		// restores it.
		Game.press('*');
		assertEquals(1 - muted, GameData.getSavedValue(1));
		Game.press('*');
		assertEquals(muted, GameData.getSavedValue(1));
		openPlay(3);
		GameData.setValue(1, 0);
		Game.press(FIRE);
		// The shot's launch plays the kick sound, identified by its 844-byte data.
		assertEquals(844, sound().data.length, "the kick sound");
		GameData.setValue(1, 1);
		byte[] before = sound().data;
		Game.frozen(() -> SoundPlayer.playSound(2));
		assertSame(before, sound().data, "nothing plays while muted");
		GameData.setValue(1, 0);
	}

	@Test
	@Order(18)
	void pauseShowsThePanelAndTheLeftSoftKeyResumes() {
		openPlay(3);
		DisplayHolder.instance.hideNotify();
		assertTrue(DisplayHolder.paused, "hiding the canvas pauses");
		Game.press(LEFT_SOFT);
		((GameMidlet) GameMidlet.instance).pauseApp();
		assertTrue(DisplayHolder.paused);
		long t = GameEngine.getElapsedMillis();
		Game.frames(10);
		assertEquals(t, GameEngine.getElapsedMillis(), "the match stands still");
		Game.press(LEFT_SOFT);
		assertFalse(DisplayHolder.paused);
		Game.frames(5);
		assertTrue(GameEngine.getElapsedMillis() > t);
	}

	@Test
	@Order(19)
	void settingsProfileAndChampionshipAreSavedAndRestored() {
		Game.toMenu();
		GameData.setCurrentValue(3, 1);
		GameData.setCurrentValue(6, 7);
		Game.press(FIRE); // New game: a championship
		int opponent = GameEngine.awayNameIdx;
		Game.frozen(() -> {
			// A save, then changes to slot 6, the mode and skipFirst, then a load must bring back
			// the championship, its opponent and Continue.
			GameData.save();
			GameData.setCurrentValue(6, 1);
			GameEngine.mode = 0;
			MenuScreen.skipFirst = true;
			GameData.load();
		});
		assertEquals(7, GameData.getCurrentValue(6));
		assertEquals(1, GameEngine.mode);
		assertEquals(opponent, GameEngine.awayNameIdx);
		assertFalse(MenuScreen.skipFirst, "Continue comes back");
		// New game goes back to normal mode so that later runs do not start a championship.
		GameData.setCurrentValue(3, 0);
	}

	@Test
	@Order(20)
	void cheatKeysSetTheHomeScoreToThirty() {
		openPlay(3);
		// The digit keys are sent as their character codes, in this order.
		for (int key : new int[] { '4', '7', '9', '6', '8' }) {
			Game.press(key);
		}
		assertEquals(30, score("home"));
	}
}
