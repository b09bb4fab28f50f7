/*
 * Exercises the game's rules through its own code. Each test starts or reaches the game with the
 * Game helpers and writes engine or data fields, directly or through reflection (Game.set,
 * Game.get, Game.call). It then runs one step and checks states, fields and queued messages.
 * fullTime is shared by the match-result tests and leaves the display paused, so the tests that
 * use it set paused back to false. Most tests wrap their writes in Game.frozen so the running loop
 * cannot change the fields between the writes and the checks.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on, each group through the game's own code.
 */
class RulesTest {

	/** A running match held still, messages cleared, at the given score and clock past its end. */
	static void fullTime(int mode, int home, int away, int round) {
		Game.fastStart();
		DisplayHolder.paused = true;
		Game.sleep(60);
		GameEngine.mode = mode;
		GameEngine.cupRound = round;
		// The queue is cleared after the mode and round are set and before checkTimeUp runs, so
		// Game.queued later finds only the messages this time-up posts.
		Game.queue().removeAllElements();
		Game.set(GameEngine.class, "homeScore", home);
		Game.set(GameEngine.class, "awayScore", away);
		Game.set(GameEngine.class, "half", 1);
		// With half set to 1 and elapsedMs at 1000000, the clock is past its end, so checkTimeUp
		// has a time-up to act on.
		Game.set(GameEngine.class, "elapsedMs", 1000000L);
		GameEngine.state = 1;
		Game.call(GameEngine.class, "checkTimeUp");
	}

	@Test
	void gameDataKeepsTwoArraysWithWriteThroughSlots() {
		Game.launch();
		// Slot 6 is written to the current array first and then to the saved one, so the two reads
		// show whether the arrays are kept apart.
		GameData.setCurrentValue(6, 11);
		GameData.setValue(6, 4);
		assertEquals(11, GameData.getCurrentValue(6), "slot 6 differs between the arrays");
		assertEquals(4, GameData.getSavedValue(6));
		GameData.setCurrentValue(2, 1);
		assertEquals(1, GameData.getSavedValue(2), "slot 2 writes through");
		GameData.setValue(9, 3);
		assertEquals(3, GameData.getCurrentValue(9), "slot 9 writes through");
		GameData.setValue(2, 0);
		GameData.resetState();
		// resetState copies the current values over the saved ones, so slot 6 reads 11 rather than
		// the 4 written to the saved array.
		assertEquals(11, GameData.getSavedValue(6), "a new game copies the menu's values over");
		assertEquals(40, GameData.tableRows[40][0]);
		// 200 reads back as -56 (200 - 256), so a stored value wraps like a signed byte; the slot
		// is reset to 0 afterwards.
		GameData.setValue(5, 200);
		assertEquals(-56, GameData.getSavedValue(5));
		GameData.setValue(5, 0);
	}

	@Test
	void pickUniqueDrawsOpponentsDifferentFromHomeAndEachOther() {
		Game.launch();
		GameEngine.homeNameIdx = 3;
		for (int round = 0; round < 7; round++) {
			// Each round's pick must differ from the home index 3 and from every opponent drawn in
			// earlier rounds, which the test reads from the opponents array.
			int name = GameData.pickUnique(round);
			assertNotEquals(3, name);
			for (int earlier = 0; earlier < round; earlier++) {
				assertNotEquals(((byte[]) Game.get(GameData.class, "opponents"))[earlier], name);
			}
		}
	}

	@Test
	void directionBetweenPicksTheNearestOfEightBearings() {
		assertEquals(DistanceCalc.DIR_E, DistanceCalc.directionBetween(0, 0, 5, 0));
		// With no offset at all, the result falls through to west.
		assertEquals(DistanceCalc.DIR_W, DistanceCalc.directionBetween(0, 0, 0, 0), "coinciding points");
		assertEquals(DistanceCalc.DIR_S, DistanceCalc.directionBetween(0, 0, 0, 9));
		assertEquals(DistanceCalc.DIR_NE, DistanceCalc.directionBetween(0, 0, 10, -10));
		assertEquals(DistanceCalc.DIR_SW, DistanceCalc.directionBetween(0, 0, -10, 10));
		// The test's ratio is |dx|·100/|dy|: 3·100/4 = 75 is still north and 10·100/10 = 100 is
		// north-east, while 12·100/10 = 120 is already east, so the diagonal band lies between 75
		// and 120.
		assertEquals(DistanceCalc.DIR_N, DistanceCalc.directionBetween(0, 0, 3, -4), "ratio 75");
		assertEquals(DistanceCalc.DIR_E, DistanceCalc.directionBetween(0, 0, 12, -10), "ratio 120");
	}

	@Test
	void moveTowardArrivesTurnsAndSnapsOntoTheTarget() {
		Game.launch();
		Player p = new Player();
		p.kind = 2;
		p.speed = 5;
		p.setCenter(100, 100);
		// An offset of 2 and -2 counts as arrived, returns true and sets state 2; any other move
		// returns false with state 3.
		assertTrue(p.moveToward(102, 98), "within two pixels is arrival");
		assertEquals(2, p.state);

		p.direction = DistanceCalc.DIR_N;
		assertFalse(p.moveToward(103, 200));
		assertEquals(3, p.state);
		// Facing north with the target far south, the player turns directly to south. Moving south
		// leaves x at 100 even though the target's x is 103.
		assertEquals(DistanceCalc.DIR_S, p.direction, "a wider gap turns straight to the bearing");
		assertEquals(100, p.getCenterX());

		p.setCenter(96, 100);
		p.direction = DistanceCalc.DIR_E;
		// At speed 5, x would go from 96 to 101, past the target, and must snap to 100.
		p.moveToward(100, 100);
		assertEquals(100, p.getCenterX(), "an overshot axis snaps onto the target");

		p.setCenter(100, 100);
		p.direction = DistanceCalc.DIR_E;
		p.moveToward(100, 200);
		// From east toward a target due south, the player turns one step to south-east; from west
		// toward north, it turns to north-west.
		assertEquals(DistanceCalc.DIR_SE, p.direction, "a two-step gap turns halfway");
		p.direction = DistanceCalc.DIR_W;
		p.moveToward(100, 0);
		assertEquals(DistanceCalc.DIR_NW, p.direction, "across north");
	}

	@Test
	void tacticsAndFormationApplyFromTheNextKickOff() {
		Game.fastStart();
		Game.frozen(() -> {
			GameData.setCurrentValue(9, 4);
			GameData.setCurrentValue(8, 2);
			// Slot 9 is read as the formation and slot 8 as the tactic when layoutTeams runs.
			// Changing slot 8 afterwards leaves homeY alone until layoutTeams is called again.
			Game.call(GameEngine.class, "layoutTeams");
			int defending = GameEngine.players[0].homeY;
			GameData.setCurrentValue(8, 0);
			assertEquals(defending, GameEngine.players[0].homeY, "not before the kick-off");
			Game.call(GameEngine.class, "layoutTeams");
			// Going from tactic 2 to 0 moves player 0's home y by 80, with the sign set by
			// homeSide.
			assertEquals(80 * (GameEngine.homeSide == 3 ? 1 : -1), GameEngine.players[0].homeY - defending, "attack");
			assertEquals(4, Game.get(GameEngine.class, "formationHome"));
			// Slot 8 is put back to 1 so later tests start from that tactic.
			GameData.setCurrentValue(8, 1);
		});
	}

	@Test
	void cpuCountryListSkipsYourCountryAndConvertsTheCursor() {
		Game.toMenu();
		GameData.setCurrentValue(6, 2);
		GameData.setCurrentValue(10, 5);
		// Your country is index 2 and the stored CPU country is index 5 in the full list, so the
		// menu list leaves out row 2.
		Game.frozen(() -> GameMidlet.menuScreen.setState(7));
		Game.press(-5);
		String[] items = (String[]) Game.get(MenuScreen.class, "currentItems");
		assertEquals(GameStrings.countryNamesSelected[0][1], items[1]);
		assertEquals(GameStrings.countryNamesSelected[0][3], items[2], "your country is left out");
		// Indices above your country shift down by one in the shorter list, so 5 shows as cursor
		// 4. Pressing the key again stores 5 back.
		assertEquals(4, MenuScreen.cursor, "the stored 5 is the fifth row of the shorter list");
		Game.press(-5);
		assertEquals(5, GameData.getCurrentValue(10), "stored back as an index in the full list");
		GameData.setCurrentValue(10, 1);
		Game.press(-5);
		// Index 1 lies below your country 2, so it is shown and stored unchanged.
		assertEquals(1, MenuScreen.cursor, "below your country nothing shifts");
		Game.press(-5);
		assertEquals(1, GameData.getCurrentValue(10));
	}

	@Test
	void helpTextIsWrappedIntoLinesOfTheBoardsWidth() {
		Game.toMenu();
		MenuScreen.variant = 0;
		Game.frozen(() -> GameMidlet.menuScreen.setState(1));
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < MenuScreen.lines.length; i++) {
			String line = MenuScreen.lines[i];
			// Each line must be narrower than 135 plus two widths of 'm'.
			assertTrue(BaseScreen.boldFont.stringWidth(line) < 135 + BaseScreen.boldFont.charWidth('m') * 2, line);
			joined.append(line).append(i + 1 < MenuScreen.lines.length ? " " : "");
		}
		// The lines are joined with single spaces and must equal the help text with each newline
		// turned into a space, so a break may only replace a space or a newline.
		assertEquals(GameStrings.helpTextRu.replace('\n', ' '), joined.toString(), "no text lost at the breaks");
		Game.frozen(() -> GameMidlet.menuScreen.setState(0));
	}

	@Test
	void fullTimeGivesTheResultOfASingleMatch() {
		fullTime(3, 2, 1, 0);
		// Mode 3, 2-1 must end in state 6 with messages 6 and 31 queued. The mode 4 cases check
		// loss (5) and draw (8).
		assertEquals(6, GameEngine.state);
		assertTrue(Game.queued(6) && Game.queued(31), "win");
		fullTime(4, 0, 1, 0);
		assertTrue(Game.queued(5), "loss");
		fullTime(4, 1, 1, 0);
		assertTrue(Game.queued(8), "draw");
		DisplayHolder.paused = false;
	}

	@Test
	void cupDrawGoesToAGoldenGoalAndTheFinalWinEndsTheCup() {
		// A cup tie at round 2 sets goldenGoal, queues messages 8 and 22 and enters state 9.
		fullTime(1, 1, 1, 2);
		assertEquals(Boolean.TRUE, Game.get(GameEngine.class, "goldenGoal"));
		assertTrue(Game.queued(8) && Game.queued(22), "draw, golden goal");
		assertEquals(9, GameEngine.state);
		GameEngine.state = 1;
		long clock = GameEngine.getElapsedMillis();
		Game.call(GameEngine.class, "checkTimeUp");
		// Back in state 1 with the clock still past its end, checkTimeUp must not start a new
		// time-up while goldenGoal is set.
		assertEquals(1, GameEngine.state, "no new time-up while the tie-break runs");
		GameEngine.ball.setOwner(-1);
		// x 175 lies inside the goal mouth, and the y of 25 or 525 is picked from homeSide. A
		// loose ball there scores for home, making 2, and clears goldenGoal.
		GameEngine.ball.resetAt(175, GameEngine.homeSide == 2 ? 25 : 525);
		Game.call(GameEngine.class, "checkGoal");
		assertEquals(2, Game.get(GameEngine.class, "homeScore"));
		assertEquals(Boolean.FALSE, Game.get(GameEngine.class, "goldenGoal"));
		Game.set(GameEngine.class, "elapsedMs", 1000000L);
		Game.call(GameEngine.class, "checkTimeUp");
		assertEquals(6, GameEngine.state);
		assertTrue(Game.queued(21), "the next round follows");
		fullTime(1, 0, 2, 3);
		assertTrue(Game.queued(5), "a loss ends the cup");
		// Round 6 is the last one here: a win there queues messages 7 and 30 instead of the
		// next-round message 21.
		fullTime(1, 3, 2, 6);
		assertTrue(Game.queued(7) && Game.queued(30), "the final won");
		DisplayHolder.paused = false;
	}

	@Test
	void theClockStopsInTheTieBreak() {
		fullTime(1, 0, 0, 0);
		long t = GameEngine.getElapsedMillis();
		GameEngine.state = 1;
		DisplayHolder.paused = false;
		// Ten unpaused frames after a tied cup time-up must leave the elapsed time exactly where
		// it was.
		Game.frames(10);
		assertEquals(t, GameEngine.getElapsedMillis());
	}

	@Test
	void goalsCountOnlyInsideTheMouthAndOutBallsGoToTheRightTaker() {
		Game.fastStart();
		Game.frozen(() -> {
			int top = 25;
			GameEngine.state = 1;
			GameEngine.ball.setOwner(-1);
			// x 100 on the end line is outside the mouth. At x 175, a ball that a player still
			// holds is no goal either.
			GameEngine.ball.resetAt(100, top);
			Game.call(GameEngine.class, "checkGoal");
			assertEquals(1, GameEngine.state, "outside the goal mouth");
			GameEngine.ball.setOwner(4);
			GameEngine.ball.moveTo(175, top);
			Game.call(GameEngine.class, "checkGoal");
			assertEquals(1, GameEngine.state, "a held ball is no goal");

			// over the top end line, last touched by the team defending it: a corner
			int defender = GameEngine.homeSide == 3 ? 4 : 14;
			// Setting an owner and then releasing the ball records who touched it last, which the
			// out-of-play checks read.
			GameEngine.ball.setOwner(defender);
			GameEngine.ball.setOwner(-1);
			GameEngine.ball.resetAt(60, top);
			Game.queue().removeAllElements();
			Game.call(GameEngine.class, "checkBallOutTop");
			assertEquals(11, GameEngine.state);
			assertTrue(Game.queued(13));
			GameEngine.selectedPlayer = 1;
			GameEngine.selectedPlayerAway = 11;
			// The attacking taker is player 11 or 1 depending on homeSide, and the test expects
			// updateBallOutReturn to move him.
			int attackerTaker = GameEngine.homeSide == 3 ? 11 : 1;
			int x = GameEngine.players[attackerTaker].x;
			int y = GameEngine.players[attackerTaker].y;
			Game.call(GameEngine.class, "updateBallOutReturn");
			assertTrue(GameEngine.players[attackerTaker].x != x || GameEngine.players[attackerTaker].y != y,
					"the attacking side fetches the corner");

			// the same end, last touched by the attackers: the defending keeper takes it
			GameEngine.state = 1;
			GameEngine.ball.setOwner(defender < 10 ? 14 : 4);
			GameEngine.ball.setOwner(-1);
			GameEngine.ball.resetAt(60, top);
			Game.queue().removeAllElements();
			Game.call(GameEngine.class, "checkBallOutTop");
			Game.call(GameEngine.class, "checkBallOutBottom");
			assertEquals(16, GameEngine.state);
			assertTrue(Game.queued(18));
			Player keeper = GameEngine.players[GameEngine.homeSide == 3 ? 20 : 21];
			// updateCorner runs for at most 200 steps until someone owns the ball; that owner must
			// be the defending keeper, 20 or 21.
			for (int i = 0; i < 200 && GameEngine.ball.owner < 0; i++) {
				Game.call(GameEngine.class, "updateCorner");
			}
			assertSame(keeper, GameEngine.players[GameEngine.ball.owner]);
		});
	}

	@Test
	void aRestartPassTakenOnTheTouchlineReturnsToOpenPlay() {
		Game.openPlayFrom(() -> {
			GameEngine.players[2].setCenter(14, 300);
			// Player 2 sits at x 14, on the touchline, holding the ball and facing west. State 17
			// must give way to another state within the wait of 1000.
			GameEngine.players[2].direction = DistanceCalc.DIR_W; // facing the line
			GameEngine.ball.setOwner(2);
			GameEngine.ball.update();
			GameEngine.state = 17;
		});
		Game.waitFor(() -> GameEngine.state != 17, 1000);
	}

	@Test
	void replayRingWrapsAndPlaysBackFromTheOldestFrames() {
		Game.fastStart();
		Game.frozen(() -> {
			for (int slot = 0; slot < 30; slot++) {
				for (int column = 0; column < 24; column++) {
					// Each replay slot uses 7 rows of 24 columns. Row 0 holds the x values (1000 +
					// slot) and row 5 holds the slot number, which is read back as the ball's
					// height.
					GameEngine.replayData[slot * 7][column] = 1000 + slot;
					GameEngine.replayData[slot * 7 + 5][column] = slot;
				}
			}
			GameEngine.replayLength = 30;
			GameEngine.frameTick = 12;
			GameEngine.replayFrame = 20;
			GameEngine.state = 18;
			Game.call(GameEngine.class, "playReplayFrame");
			// The slot played is (frameTick + 1 + replayFrame) % 30 = (12 + 1 + 20) % 30 = 3, so
			// every x, the camera and the lift read 1003 or 3.
			assertEquals(1003, GameEngine.players[7].x, "slot 12 + 1 + 20 wraps to 3");
			assertEquals(1003, GameEngine.players[21].x, "keepers");
			assertEquals(1003, GameEngine.ball.x);
			assertEquals(3, Ball.lift, "the ball's height");
			assertEquals(1003, GameEngine.camX, "the camera");
		});
		// recording: open play writes this frame's slot, the pause message does not
		Game.fastStart();
		Game.frozen(() -> {
			Game.queue().removeAllElements();
			GameEngine.state = 1;
		});
		Game.frames(5);
		Game.frozen(() -> {
			// The slot written last is the one before frameTick, wrapping to 29 when frameTick is
			// 0. Row 1 of that slot holds the y values, with the ball in column 22.
			int row = (GameEngine.frameTick + 29) % 30 * 7;
			assertEquals(GameEngine.players[4].x, GameEngine.replayData[row][4]);
			assertEquals(GameEngine.ball.y, GameEngine.replayData[row + 1][22]);
			GameEngine.state = 2;
		});
		int tick = GameEngine.frameTick;
		Game.frames(5);
		// Over five frames in state 2 the tick does not advance, so nothing is recorded.
		assertEquals(tick, GameEngine.frameTick);
	}

	@Test
	void thePatchedPaletteChunkGetsItsCrc() throws Exception {
		Game.launch();
		byte[] png = new byte[2586];
		InputStream in = RulesTest.class.getResourceAsStream("/players/pm.png");
		// The first 33 bytes are the 8-byte PNG signature and the 25-byte IHDR chunk (length,
		// type, 13 data bytes, CRC).
		int length = in.read(png, 0, 33);
		// a gamma chunk may stand between IHDR and the palette
		byte[] gamma = { 0, 0, 0, 4, 'g', 'A', 'M', 'A', 0, 0, (byte) 0xb1, (byte) 0x8f, 0x0b, (byte) 0xfc, 0x61, 0x05 };
		System.arraycopy(gamma, 0, png, 33, gamma.length);
		length += gamma.length + in.read(png, 33 + gamma.length, png.length - 33 - gamma.length);
		byte[] palette = new byte[772];
		for (int i = 0; i < palette.length; i++) {
			// Each palette byte is i·7 cut to a byte; for example, i = 40 gives 280, which is
			// stored as 24.
			palette[i] = (byte) (i * 7);
		}
		// insertPalette is reached through reflection and patches the buffer in place.
		Method insert = GameStrings.class.getDeclaredMethod("insertPalette", byte[].class, byte[].class);
		insert.setAccessible(true);
		insert.invoke(null, png, palette);
		int chunk = 8 + 25 + gamma.length; // the chunk after the signature, IHDR and gAMA
		int chunkLength = ((png[chunk] & 0xff) << 24) | ((png[chunk + 1] & 0xff) << 16) | ((png[chunk + 2] & 0xff) << 8) | (png[chunk + 3] & 0xff);
		assertEquals("PLTE", new String(png, chunk + 4, 4, "ASCII"));
		assertEquals(palette[5], png[chunk + 8 + 5], "the palette is patched");
		CRC32 crc = new CRC32();
		// Following the PNG standard, the CRC covers the chunk type and its data. It is compared
		// with the big-endian four bytes that follow the data.
		crc.update(png, chunk + 4, 4 + chunkLength);
		int at = chunk + 8 + chunkLength;
		long written = ((long) (png[at] & 0xff) << 24) | ((png[at + 1] & 0xff) << 16) | ((png[at + 2] & 0xff) << 8) | (png[at + 3] & 0xff);
		assertEquals(crc.getValue(), written);
		// This checks that the file, plus the inserted chunk, fit in the buffer with room left
		// over.
		assertTrue(length < 2586);
		assertNotNull(GameStrings.loadImageWithPalette("/players/pm.png", 2586, "/players/p.act", 3 * 772, 772), "the emulator decodes it");
	}
}
