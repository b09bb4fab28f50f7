/*
 * Runs a top-down football match shown in a 176×208 view over a 350×550 pitch. startMatch,
 * setupMatch and the cup path fill in the teams, and startPlay then sets the ends, the kick-off
 * side and the clock. Each paint call runs the current state's handler through updateState, which
 * moves players, ball and camera and changes state on goals, balls out of play, time-up and
 * restarts. paint then draws the pitch, sprites, scoreboard and the head of a timed message queue.
 * Key callbacks mostly set flags, a direction or a pass choice that the next paint uses. All state
 * is static: players 0-9 form one team, 10-19 the other, and 20-21 are the keepers.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine extends BaseScreen {

    /**
     * One shared generator behind randomInt and randomExcept, and through them every random team,
     * formation, end and kick-off choice.
     */
    private final static Random random = new Random();

    /**
     * Folds nextInt with Math.abs and takes the remainder, so with range 5 a draw of -12 gives 2.
     * range must be above zero, since % by zero throws ArithmeticException.
     */
    public static int randomInt(int range)
    {
        return Math.abs(random.nextInt()) % range;
    }

    /**
     * Starting at exclude forces at least one draw, and the loop redraws until the value differs.
     * With range 1 and exclude 0 no other value exists, so callers need a range of 2 or more for
     * the loop to end.
     */
    public static int randomExcept(int range, int exclude)
    {
        int val = exclude;
        while (val == exclude)
            val = Math.abs(random.nextInt()) % range;

        return val;
    }

    /**
     * Quick match in mode 4. Both name indices, both kit teams and both formations are random,
     * randomExcept keeps the two sides distinct, and the clock gets matchTimes[0], 60 seconds.
     * layoutTeams later replaces formationHome with saved slot 9.
     */
    public final static void startMatch()
    {
        state = 1;
        mode = 4;

        homeNameIdx = randomInt(GameStrings.countryNamesSelected[0].length);
        awayNameIdx = randomExcept(GameStrings.countryNamesSelected[0].length, homeNameIdx);

        homeTeam = randomInt(GameStrings.countryNamesSelected[1].length);
        awayTeam = randomExcept(GameStrings.countryNamesSelected[1].length, homeTeam);

        formationHome = randomInt(formationLines.length);
        formationAway = randomInt(formationLines.length);

        homeScore = awayScore = 0;
        timeLimitSec = matchTimes[0];

        half = 0;
        // Starting camera position; layoutTeams moves it through centerOnTarget once the ball has
        // an owner.
        camX = 87;
        camY = 175 - 4;

        startPlay();
    }

    public final static void setupMatch()
    {
        // Saved value 3 equal to 1 takes the cup path. Otherwise mode 3 takes the names from saved
        // slots 6 and 10, the kits from slots 7 and 11 and the clock from matchTimes at slot 4.
        state = 1;

        if (GameData.getSavedValue(3) == 1)
        {
            startCupRound();
        } else 
        {
            mode = 3;
            homeNameIdx = GameData.getSavedValue(6);

            // A clash between the two saved name indices writes a new random away index into saved
            // slot 10 before it is read, so the two scoreboard names differ.
            if (GameData.getSavedValue(6) == GameData.getSavedValue(10))
            {
                GameData.setValue(10, randomExcept(GameStrings.countryNamesSelected[0].length, homeNameIdx));
            }

            awayNameIdx = GameData.getSavedValue(10);

            if (GameData.getSavedValue(7) == GameData.getSavedValue(11))
            {
                GameData.setValue(11, randomExcept(GameStrings.countryNamesSelected[1].length, GameData.getSavedValue(7)));
            }

            homeTeam = GameData.getSavedValue(7);
            awayTeam = GameData.getSavedValue(11);
            if (homeTeam == awayTeam)
            {
                awayTeam = randomExcept(GameStrings.countryNamesSelected[1].length, homeTeam);
            }

            // Only the away formation is drawn here; layoutTeams reads the home formation from
            // saved slot 9.
            formationAway = randomInt(formationLines.length);
            homeScore = awayScore = 0;
            timeLimitSec = matchTimes[GameData.getSavedValue(4)];

            half = 0;
            camX = 87;
            camY = 175 - 4;
            startPlay();
        }
    }

    /**
     * cupRound starts at -1: resetForNextRound asks for pickUnique(0), then advanceCupRound
     * raises cupRound to 0 for the first round.
     */
    private final static void startCupRound()
    {
        // mode 1 marks the cup path; checkTimeUp, advanceCupRound (via startPlay) and
        // updateResultScreen branch on it.
        mode = 1;
        homeNameIdx = GameData.getSavedValue(6);
        // The same name-clash rewrite as setupMatch. The kit clash is handled by resetForNextRound
        // and advanceCupRound, which draw awayTeam with randomExcept.
        if (GameData.getSavedValue(6) == GameData.getSavedValue(10))
        {
            GameData.setValue(10, randomExcept(GameStrings.countryNamesSelected[0].length, homeNameIdx));
        }
        cupRound = -1;
        resetForNextRound();
        startPlay();
    }

    /**
     * startPlay calls this for each cup round, and cupRound counts the rounds 0-6. Steps 0-2
     * queue message 23 and steps 3-6 messages 0-3, each followed by banner 32.
     */
    private final static void advanceCupRound()
    {
        cupRound++;
        if (cupRound < 3)
        {
            queueMessage(23, 3000L);
        }
        else
        if (cupRound == 3)
        {
            queueMessage(0, 3000L);
        }
        else
        if (cupRound == 4)
        {
            queueMessage(1, 3000L);
        }
        else
        if (cupRound == 5)
        {
            queueMessage(2, 3000L);
        }
        else
        if (cupRound == 6)
        {
            queueMessage(3, 3000L);
        }
        queueMessage(32,3000L);
        // The away kit is drawn again here, replacing the one resetForNextRound chose.
        // loadPlayerImage caches its palette-swapped sprites for side 2, and players 10-19 get it
        // as imageIndex.
        awayTeam = randomExcept(GameStrings.countryNamesSelected[1].length, homeTeam);
        loadPlayerImage(awayTeam, 2);
        for (int i = 10; i < 20; i++)
        {
            players[i].imageIndex = awayTeam;
        }

    }

    /**
     * Runs before startPlay raises cupRound, hence the + 1: after round 0 this fetches
     * pickUnique(1) for round 1.
     */
    public final static void resetForNextRound()
    {
        awayNameIdx = GameData.pickUnique(cupRound + 1);
        // Everything except cupRound and the home name is set fresh each round, including score,
        // clock length and camera start.
        homeTeam = GameData.getSavedValue(7);
        awayTeam = randomExcept(GameStrings.countryNamesSelected[1].length, homeTeam);
        formationHome = GameData.getSavedValue(9);
        formationAway = randomInt(formationLines.length);
        homeScore = awayScore = 0;
        timeLimitSec = matchTimes[GameData.getSavedValue(4)];
        half = 0;
        camX = 87;
        camY = 175 - 4;
    }

    /**
     * Common start for every mode. It chooses the ends and the kicking side, clears pending
     * messages, lays out the teams through swapSides, restarts the clock, queues the cup banners
     * in mode 1 and saves GameData.
     */
    public static void startPlay()
    {
        // 2=away
        // 3=home
        homeSide = (randomInt(2) == 0) ? 3 : 2;
        // awaySide is always the other of the two kinds. swapSides flips both at once, so the ends
        // used are the opposite of this draw, which still leaves them random.
        awaySide = (homeSide == 2) ? 3 : 2;
        // swapSides replaces this value. It sets kickSide from the score and draws again only on
        // level scores, which is always the case at 0-0.
        kickSide = (randomInt(2) == 0) ? 3 : 2;

        // Clearing before advanceCupRound queues its banners drops leftover messages from the
        // previous round while keeping the new ones.
        eventQueue.removeAllElements();

        swapSides();

        resetClock();

        if (mode == 1)
        {
            advanceCupRound();
        }
        // Message 15 is queued only when kind 3, players 0-9, kicks off.
        if (kickSide == 3)
        {
            queueMessage(15, 3000L);
        }

        GameData.save();
    }

    /**
     * Also serves as half time. Flipping homeSide and awaySide swaps ends, and the team behind
     * kicks off, so with homeScore 2 and awayScore 1 kickSide becomes 2. It clears goldenGoal,
     * restarts the clock and rebuilds the layout and the ball owner.
     */
    private final static void swapSides()
    {
        goldenGoal = false;
        homeSide = homeSide == 3 ? 2 : 3;
        awaySide = awaySide == 3 ? 2 : 3;

        if (homeScore > awayScore)
            kickSide = 2;
        else
        if (homeScore < awayScore)
            kickSide = 3;
        else
        {
            kickSide = randomInt(2) == 0 ? 3 : 2;
        }

        resetClock();

        layoutTeams();
        resetSelection();
    }

    /**
     * Lays the teams out again, then always ends in state 9, which updatePassing handles.
     */
    private final static void resetSelection()
    {
        layoutTeams();
        updateSelection();

        state = 9;
        // With no owner, the ball goes to whichever of players 0-19 has the smallest
        // distanceToBall. Only a strictly smaller distance replaces the current choice, so ties go
        // to the lower index.
        if (ball.owner == -1)
        {
            System.out.println("_fix");
            int val = players[0].distanceToBall();
            ball.owner = 0;
            for (int i = 0; i < 20; i++)
            {

                int val2 = players[i].distanceToBall();
                if (val > val2)
                {
                    val = val2;
                    ball.owner = i;
                }
            }

            System.out.println("_fixTo " + ball.owner);
        }
        players[ball.owner].action = 2;
        // A kind-2 owner is swapped for that side's selected player, who picks a pass target and
        // turns to face it. Otherwise passTarget is filled for the user to cycle in state 9.
        if (players[ball.owner].kind == 2)
        {
            ball.setOwner(selectedPlayerAway);
            ball.update();

            ball.owner = selectedPlayerAway;
            int poss = players[ball.owner].choosePassTarget();

            players[ball.owner].direction = Player.directionBetween(players[ball.owner].x, players[ball.owner].y, players[poss].x, players[poss].y);

            players[ball.owner].target = poss;

            state = 9;
        } else
        {
            ball.setOwner(selectedPlayer);
            ball.update();

            state = 9;
            passTarget = players[ball.owner].choosePassTarget();
        }
    }

    private final static void layoutTeams()
    {
        // Resets the replay ring (frameTick, replayLength) and every key flag, so no movement or
        // recorded frame from before the restart carries over.
        frameTick = 0;
        replayLength = 0;
        firePressed = false;
        leftPressed = false;
        rightPressed = false;
        downPressed = false;
        upPressed = false;
        GameData.copyPersistent();
        formationHome = GameData.getSavedValue(9);
        // The kicking team gets gap 0, which puts its line-3 players on the halfway line; the
        // other team gets 50.
        placeLine(formationHome, kickSide == 3 ? 0 : 50, 0, 3, 3);
        placeLine(formationAway, kickSide == 2 ? 0 : 50, 1, 2, 2);

        selectedPlayer = 0;
        players[0].selected = true;
        selectedPlayerAway = 10;
        players[10].selected = true;
        ball.resetAt(175, 275);

        // Each player is updated at its new spot. The homeSide team, laid out in the top half,
        // faces direction 4, which updateDirection uses for down; the other team faces 0, up.
        for (int i = 0; i < 20; i++)
        {
            players[i].update();
            players[i].frame = 0;
            if (players[i].kind == homeSide)
            {
                players[i].direction = 4;
            } else
            {
                players[i].direction = 0;
            }
        }

        // Both indices go to -1, so updateSelection restarts from players 0 and 10 and measures
        // against the ball at its reset spot.
        selectedPlayer = -1;
        selectedPlayerAway = -1;
        updateSelection();

        // Give the ball to the kicking side's player nearest to the centre spot
        int minDistance = 1000;
        int otherDistance = 1000;
        int closest = kickSide == 3 ? 0 : 10;
        // The bound is 10 for kind 3 and 20 for kind 2, so only the kicking team is searched.
        // Distance is Chebyshev from the ball's x and y: a player 15 across and 12 down is max(15,
        // 12) = 15 away.
        for (int i = kickSide == 3 ? 0 : 10; i < (kickSide == 3 ? 1 : 2) * 10; i++)
        {
            int dist = Math.max(Math.abs(players[i].x - ball.x), Math.abs(players[i].y - ball.y));
            if (minDistance > dist)
            {
                minDistance = dist;
                closest = i;
            }
        }

        // Only the kicking side's selection is replaced; the other side keeps what updateSelection
        // chose.
        if (closest < 10)
        {
            selectedPlayer = closest;
        } else
        {
            selectedPlayerAway = closest;
        }
        players[closest].selected = true;
        ball.setOwner(kickSide == 3 ? selectedPlayer : selectedPlayerAway);
        ball.update();

        centerOnTarget();

        // A keeper goes to y 37 when its kind is homeSide, the top team, and to y 513 otherwise.
        // Keeper 0 is given 3 and index 20, keeper 1 is given 2 and index 21.
        int homeKeeperY = 3 == homeSide ? 37 : 513;
        goalkeepers[0].init(175, homeKeeperY, 3, 20, 16);
        int awayKeeperY = 2 == homeSide ? 37 : 513;
        goalkeepers[1].init(175, awayKeeperY, 2, 21, 16);
        // Storing the keepers as players 20 and 21 lets code that indexes players by ball.owner or
        // lastTouch reach them; the static initializer leaves these entries empty until here.
        players[20] = goalkeepers[0];
        players[21] = goalkeepers[1];
    }

    /**
     * Places one team's ten outfield players from formationPositions[formIdx]. code 3 fills
     * players 0-9, and any other value fills 10-19. The line number (step) follows the counts in
     * formationLines. With {0,4,3,3}, entries 0-3 get line 1, 4-6 line 2 and 7-9 line 3. A team
     * whose side is not homeSide is mirrored with y = 550 - y, so 80 becomes 470.
     */
    private static void  placeLine(int formIdx, int kickOffGap, int teamIndex, int side, int code)
    {
        // step is the current player's line number, and pos is the number of players in the
        // earlier lines.
        int step = 0;
        int pos = 0;
        int startX = code == 3 ? 0 : 10;

        int extras = 0;
        int maxIdx = 0;

        // lineEnds is shared by both teams, so each call wipes the previous call's entries. After
        // layoutTeams it holds the second call's team.
        for (int i = 0; i < 4; i++)
        {
            lineEnds[i][0] = -1;
            lineEnds[i][1] = -1;
        }

        for (int obIdx = startX; obIdx < 10 + startX; obIdx++)
        {
            if (step == 0 && obIdx >= formationLines[formIdx][0] + startX)
            {
                step = 1;
                pos = (formationLines[formIdx][0]);
            }
            if (step == 1 && obIdx >= formationLines[formIdx][1] + startX + pos)
            {
                step = 2;
                pos = formationLines[formIdx][1] + pos;
            }
            if (step == 2 && obIdx >= formationLines[formIdx][2] + startX + pos)
            {
                step = 3;
                pos = formationLines[formIdx][1] + pos;
            }
            int x = formationPositions[formIdx][obIdx - startX][0];
            int y = side == homeSide ? formationPositions[formIdx][obIdx - startX][1] : 550 - formationPositions[formIdx][obIdx - startX][1];

            // kickOffGap is 0 only for the kicking-off team, whose line-3 players start on the
            // halfway line at y 275.
            if (step == 3 && kickOffGap == 0)
            {
                y = 275;
            }
            // init receives the kind code, the array index, the kit team for that side and the
            // line number.
            players[obIdx].init(x, y, code, obIdx, code == 3 ? homeTeam : awayTeam, step);

            if (lineEnds[step][0] == -1 || players[lineEnds[step][0]].x > x)
            {
                lineEnds[step][0] = obIdx;
            }

            if (lineEnds[step][1] == -1 || players[lineEnds[step][1]].x < x)
            {
                lineEnds[step][1] = obIdx;
            }
        }
    }

    /**
     * Draws in world coordinates minus the camera, so screen x = world x - camX. Ground tiles
     * cover the view with margins, and each marking is drawn only when its band of y or x is in
     * view.
     */
    private final void drawPitch(Graphics g)
    {
        // The negative remainder starts the tile grid at or left of the screen edge: with a
        // 32-pixel tile and camX 70 it starts at -6.
        int startX = -(camX % groundImage.getWidth());
        int startY = -(camY % groundImage.getHeight());
        for (int i = 0; i < 176 / groundImage.getWidth() + 2; i++)
        {
            for (int j = 0; j < 208 / groundImage.getHeight() + 3; j++)
            {
                g.drawImage(groundImage, i * groundImage.getWidth() + startX, j * groundImage.getHeight() + startY - 30, 0);
            }
        }

        g.setColor(0x6BEF73);

        // Touchlines at x 10 and 340 and goal lines at y 30 and 520 are each drawn twice, one
        // pixel apart, to make a two-pixel line.
        if (camX <= 10)
        {
            g.drawLine(-camX + 10, -camY + 30, -camX + 10, -camY + 520);
            g.drawLine(-camX + 10 - 1, -camY + 30, -camX + 10 - 1, -camY + 520);
        }
        if (camX + 176 >= 340)
        {
            g.drawLine(-camX + 340, -camY + 30, -camX + 340, -camY + 520);
            g.drawLine(-camX + 340 + 1, -camY + 30, -camX + 340 + 1, -camY + 520);
        }
        if (camY <= 30)
        {
            g.drawLine(-camX + 10, -camY + 30, -camX + 340, -camY + 30);
            g.drawLine(-camX + 10, -camY + 30 - 1, -camX + 340, -camY + 30 - 1);
        }
        if (camY + 208 >= 520)
        {
            g.drawLine(-camX + 10, -camY + 520, -camX + 340, -camY + 520);
            g.drawLine(-camX + 10, -camY + 520 + 1, -camX + 340, -camY + 520 + 1);
        }
        // The band y 220-330 holds the 100-pixel centre circle around (175, 275) and the halfway
        // line.
        if (camY < 330 && camY + 208 > 220)
        {
            //Center circle and halfway line
            g.drawArc(-camX + 125, -camY + 225, 100, 100, 0, 360);
            g.fillArc((-camX + 175) - 4, (-camY + 275) - 4 + 1, 8, 8, 0, 360);
            g.drawArc(-camX + 126, -camY + 226, 98, 98, 0, 360);
            g.drawLine(-camX + 10, -camY + 275, -camX + 340, -camY + 275);
            g.drawLine(-camX + 10, -camY + 275 + 1, -camX + 340, -camY + 275 + 1);
        }
        // Top end: penalty box x 74-276 down to y 90, goal box x 135-215 to y 45, spot at y 80,
        // plus the arc. The bottom end mirrors these about y 275: 90 to 460, 45 to 505 and 80 to
        // 470.
        if (camY < 125 - 10 && camY + 208 > 0)
        {
            //Top gate
            g.drawArc(-camX + 175 - 101, -camY + 125 - 202, 202, 202, 220, 100);
            g.drawArc(-camX + 175 - 100, -camY + 125 - 201, 200, 200, 220, 100);
            g.drawLine(-camX + 74, -camY + 90 - 1, -camX + 276, -camY + 90 - 1);
            g.drawLine(-camX + 74, -camY + 90, -camX + 276, -camY + 90);
            g.drawLine(-camX + 74, -camY + 30, -camX + 74, -camY + 90);
            g.drawLine(-camX + 74 + 1, -camY + 30, -camX + 74 + 1, -camY + 90);
            g.drawLine(-camX + 276 - 1, -camY + 30, -camX + 276 - 1, -camY + 90);
            g.drawLine(-camX + 276, -camY + 30, -camX + 276, -camY + 90);
            g.drawLine(-camX + 135 - 1, -camY + 30, -camX + 135 - 1, -camY + 45);
            g.drawLine(-camX + 135, -camY + 30, -camX + 135, -camY + 45);
            g.drawLine(-camX + 215 - 1, -camY + 30, -camX + 215 - 1, -camY + 45);
            g.drawLine(-camX + 215, -camY + 30, -camX + 215, -camY + 45);
            g.drawLine(-camX + 135, -camY + 45 - 1, -camX + 215, -camY + 45 - 1);
            g.drawLine(-camX + 135, -camY + 45, -camX + 215, -camY + 45);
            g.fillArc((-camX + 175) - 2, (-camY + 80) - 2, 4, 4, 0, 360);
        }
        if (camY < 625 && camY + 208 > 425)
        {
            //Bottom gate
            g.drawArc(-camX + 175 - 101, -camY + 550 - 126, 202, 202, 40, 100);
            g.drawArc(-camX + 175 - 100, -camY + 550 - 125, 200, 200, 40, 100);
            g.drawLine(-camX + 74, -camY + 460, -camX + 276, -camY + 460);
            g.drawLine(-camX + 74, -camY + 460 - 1, -camX + 276, -camY + 460 - 1);
            g.drawLine(-camX + 74, -camY + 460, -camX + 74, -camY + 520);
            g.drawLine(-camX + 74 + 1, -camY + 460, -camX + 74 + 1, -camY + 520);
            g.drawLine(-camX + 276 - 1, -camY + 460, -camX + 276 - 1, -camY + 520);
            g.drawLine(-camX + 276, -camY + 460, -camX + 276, -camY + 520);
            g.drawLine(-camX + 135 - 1, -camY + 520, -camX + 135 - 1, -camY + 505);
            g.drawLine(-camX + 135, -camY + 520, -camX + 135, -camY + 505);
            g.drawLine(-camX + 215 - 1, -camY + 520, -camX + 215 - 1, -camY + 505);
            g.drawLine(-camX + 215, -camY + 520, -camX + 215, -camY + 505);
            g.drawLine(-camX + 135, -camY + 505 - 1, -camX + 215, -camY + 505 - 1);
            g.drawLine(-camX + 135, -camY + 505, -camX + 215, -camY + 505);
            g.fillArc((-camX + 175) - 2, (-camY + 470) - 2, 4, 4, 0, 360);
        }
    }
    
    public final void paint(Graphics g)
    {
        // Logic runs before drawing. Clearing the direction flags and pendingDir afterwards means
        // a key press moves the player for a single frame unless onKeyHold sets the flags again.
        incFrameCount();
        updateState();
        tickIdle();
        leftPressed = false;
        upPressed = false;
        rightPressed = false;
        downPressed = false;
        pendingDir = -1;

        if (state != 0)
        {
            drawPitch(g);

            //Top side gate
            if (camY <= gatesImage.getHeight() / 2)
            {
                g.setClip(-camX + (350 - gatesImage.getWidth()) / 2, -camY + 30 - gatesImage.getHeight() / 2, gatesImage.getWidth(), gatesImage.getHeight() / 2);
                g.drawImage(gatesImage, -camX + (350 - gatesImage.getWidth()) / 2, -camY + 30 - gatesImage.getHeight() / 2, 0);
                g.setClip(0, 0, 176, 208);
            }

            // All 20 outfield sprites are drawn first, then the ball, then every overlay, so
            // overlays sit above the ball.
            for (int i = 0; i < 20; i++)
            {
                players[i].paint(g);
            }

            ball.paint(g);

            for (int i = 0; i < 20; i++)
            {
                players[i].paintOverlay(g);
            }

            goalkeepers[0].paint(g);
            goalkeepers[0].paintOverlay(g);
            goalkeepers[1].paint(g);
            goalkeepers[1].paintOverlay(g);

            //Bottom side gate 
            if (camY + 208 >= 550 - gatesImage.getHeight() / 2)
            {
                g.setClip(-camX + (350 - gatesImage.getWidth()) / 2, -camY + 520, gatesImage.getWidth(), gatesImage.getHeight() / 2);
                g.drawImage(gatesImage, -camX + (350 - gatesImage.getWidth()) / 2, -camY + 520 - gatesImage.getHeight() / 2, 0);
                g.setClip(0, 0, 176, 208);
            }

            drawPassLine(g);

            // Bars, scoreboard and labels use screen coordinates and do not move with camX or
            // camY.
            g.drawImage(topBarImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            drawScoreboard(g);

            g.setClip(0, 0, 176, 208);
            g.drawImage(bottomBarImage, 0, 208, Graphics.LEFT | Graphics.BOTTOM);
            g.setFont(defaultFont);

            // Label 15 shows only while findPassTarget has a receiver and the user's selected
            // player holds the ball. Otherwise passReceiver is cleared, which also stops
            // handleSoftKey from passing.
            if (state == 1 && passReceiver >= 0 && selectedPlayer >= 0 && ball.owner == selectedPlayer)
            {
                g.setColor(0xFFFF00);
                g.drawString(GameStrings.menuLabelsSelected[15], 2, 207, Graphics.LEFT | Graphics.BOTTOM);
            } else
            {
                passReceiver = -1;
            }
            // After a home goal, label 19 marks that the left softkey will start the replay
            // through handleSoftKey.
            if (state == 5 && homeScored)
            {
                g.setColor(0xFF0000);
                g.drawString(GameStrings.menuLabelsSelected[19], 2, 207, Graphics.LEFT | Graphics.BOTTOM);
            }

            g.setColor(0xFFFFFF);
            g.drawString(GameStrings.menuLabelsSelected[10], 174, 207, Graphics.RIGHT | Graphics.BOTTOM);

            // showHint is cleared once drawn, so the hint appears only on frames where a state
            // handler sets it again.
            if (showHint)
            {
                g.setColor(0xAAAAFF);
                g.setFont(smallFont);
                g.drawString(GameStrings.menuLabelsSelected[12], 92, 208, Graphics.HCENTER | Graphics.BOTTOM);
                showHint = false;
            }
            // Only the head message is drawn; its id is element 0 of the long pair.
            if (eventQueue.size() > 0)
            {
                drawMessage(g, (int)((long[])eventQueue.firstElement())[0]);
            }

            if (state == 2)
            {
                drawMessage(g, 10);
            }
        }

        // In these play states the camera is written to column 23 of rows frameOffset and
        // frameOffset+1. frameTick then cycles 0-29, and replayLength stops at 30 once the ring is
        // full.
        if (state == 1 || state == 9 || state == 12 || state == 17)
        {
            replayData[frameOffset + 0][23] = camX;
            replayData[frameOffset + 1][23] = camY;
            frameTick++;

            if (replayLength < 30)
                replayLength++;
            if (frameTick >= 30)
            {
                frameTick = 0;
            }
        }
    }

    /**
     * The score is centred on x 140, home digits to the left and away digits to the right. Each
     * digit comes from scoreDigitImage, a strip of ten cells: one cell is clipped and the strip
     * shifted so digit d lands in it. With 8-pixel cells, homeScore 3 puts the strip at 140 - 8 -
     * 24 - 4 = 104 under a clip at 128.
     */
    private static void drawScoreboard(Graphics g)
    {
        int srcx = 0;
        int srcy = 0;
        int x = 140;
        int y = 9;

        // While goalAnimFrame is positive in state 5, a frame of goalAnimImage, a vertical strip
        // of 13 frames, replaces the score. Frame n is shown by shifting the strip up n frame
        // heights.
        if (state == 5 && goalAnimFrame > 0)
        {
            int width = goalAnimImage.getWidth();
            int height = goalAnimImage.getHeight() / 13;
            g.setClip(x - width / 2, y, width, height);
            g.drawImage(goalAnimImage, x - width / 2, y - (goalAnimFrame % 13) * height, Graphics.TOP | Graphics.LEFT);
        } else
        {
            int width = scoreDigitImage.getWidth() / 10;
            int height = scoreDigitImage.getHeight();

            if (homeScore < 10)
            {
                g.setClip(x - width - 4, y, width, height);
                g.drawImage(scoreDigitImage, x - width - homeScore * width - 4, y, Graphics.TOP | Graphics.LEFT);
            } else
            {
                // For two digits the units sit next to the centre gap and the tens one cell
                // further out.
                int ten = homeScore / 10;
                int unit = homeScore % 10;

                g.setClip(x - width - 2, y, width, height);
                g.drawImage(scoreDigitImage, x - width - unit * width - 2, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(x - width - width - 3, y, width, height);
                g.drawImage(scoreDigitImage, x - width - ten * width - width - 3, y, Graphics.TOP | Graphics.LEFT);
            }

            if (awayScore < 10)
            {
                g.setClip(x + 4, y, width, height);
                g.drawImage(scoreDigitImage, (x - awayScore * width) + 4, y, Graphics.TOP | Graphics.LEFT);
            } else
            {
                int ten = awayScore / 10;
                int unit = awayScore % 10;

                g.setClip(x, y, width, height);
                g.drawImage(scoreDigitImage, x - ten * width, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + width, y, width, height);
                g.drawImage(scoreDigitImage, (x - unit * width) + width, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        g.setFont(boldFont);
        g.drawString(GameStrings.countryNamesSelected[0][homeNameIdx], 5, 3, Graphics.TOP | Graphics.LEFT);
        g.drawString(GameStrings.countryNamesSelected[0][awayNameIdx], 5, 19, Graphics.TOP | Graphics.LEFT);

        // Remaining time in whole seconds. With a 120-second limit and 35400 ms elapsed, 120 - 35
        // = 85 shows as 1:25; after the limit, negative parts clamp to 0:00.
        int timerLeft = timeLimitSec - (int)(getElapsedMillis() / 1000L);
        int min = timerLeft / 60;
        int sec = timerLeft % 60;
        if (min < 0)
        {
            min = 0;
        }
        if (sec < 0)
        {
            sec = 0;
        }

        g.setFont(defaultFont);
        String timerText = min + ":" + (sec < 10 ? "0" : "") + sec;
        g.setColor(0xA0FFB0);

        // In the last ten seconds of play the timer turns red on 3 of every 10 frames, when
        // frameCount mod 10 is 0, 1 or 2.
        if (timerLeft <= 10 && state == 1)
        {
            if (frameCount % 10 <= 2)
            {
                g.setColor(0xFF2222);
            }
        }

        g.drawString(timerText, 176 - defaultFont.stringWidth(timerText) - 4, 190, Graphics.BOTTOM);
    }

    /**
     * ids below 30 are eventMessages text centred on messageImage, with a black copy 2 pixels down
     * and right as a shadow. 30 and 31 draw the podium with one of two badges, and 32 is the cup
     * banner. Any other id draws nothing.
     */
    private static void drawMessage(Graphics g, int id)
    {
        if (id < 30)
        {
            g.drawImage(messageImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
            g.setFont(defaultFont);
            g.setColor(0);
            g.drawString(GameStrings.eventMessagesSelected[id], (176 - defaultFont.stringWidth(GameStrings.eventMessagesSelected[id])) / 2 + 2, ((208 - defaultFont.getHeight()) / 2 + 5) + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString(GameStrings.eventMessagesSelected[id], (176 - defaultFont.stringWidth(GameStrings.eventMessagesSelected[id])) / 2, (208 - defaultFont.getHeight()) / 2 + 5, Graphics.TOP | Graphics.LEFT);
        } else
        if (id == 30)
        {
            g.drawImage(podiumImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(winBadgeImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        } else
        if (id == 31)
        {
            g.drawImage(podiumImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(loseBadgeImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        } else
        if (id == 32)
        {
            g.drawImage(messageImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
            g.setFont(defaultFont);
            g.setColor(0);
            int i = 0;
            // The round number appears only for cupRound 0-2, shown as 1-3; later steps show the
            // label alone.
            if (cupRound < 3)
                i = cupRound + 1;

            String s = cupRound < 3 ? GameStrings.eventMessagesSelected[20] + " " + i : GameStrings.eventMessagesSelected[20];
            g.drawString(s, 100, (208 - defaultFont.getHeight()) / 2 + 2 - 10, Graphics.TOP | Graphics.HCENTER);
            g.drawString(GameStrings.countryNamesSelected[0][homeNameIdx], 70, (208 - defaultFont.getHeight()) / 2 + 2 + 5, Graphics.TOP | Graphics.HCENTER);
            g.drawString(GameStrings.countryNamesSelected[0][awayNameIdx], 110, (208 - defaultFont.getHeight()) / 2 + 2 + 20, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            g.drawString(s, 98, (208 - defaultFont.getHeight()) / 2 - 10, Graphics.TOP | Graphics.HCENTER);
            g.drawString(GameStrings.countryNamesSelected[0][homeNameIdx], 68, (208 - defaultFont.getHeight()) / 2 + 5, Graphics.TOP | Graphics.HCENTER);
            g.drawString(GameStrings.countryNamesSelected[0][awayNameIdx], 108, (208 - defaultFont.getHeight()) / 2 + 20, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Each entry is a long pair {id, duration ms}. Only when the entry becomes the head does
     * messageTimer get its duration, still relative; updateMessageQueue turns it into a deadline.
     */
    private final static void queueMessage(int id, long timer)
    {
        long args[] = new long[2];
        args[0] = id;
        args[1] = timer;

        eventQueue.addElement(args);

        if (eventQueue.size() == 1)
        {
            messageTimer = timer;
        }
    }

    /**
     * The fire key calls this; dropping the head message consumes the press. The next message
     * then runs for its own duration.
     */
    private final static boolean dequeueMessage()
    {
        if (eventQueue.size() > 0)
        {
            eventQueue.removeElement(eventQueue.firstElement());
            if (eventQueue.size() > 0)
            {
                messageTimer = ((long[])eventQueue.firstElement())[1];
            }
            return true;
        }
        return false;
    }

    /**
     * messageTimer holds either a relative duration or an absolute deadline. Values below 100000
     * are taken as durations and get the current time added; clock readings are far above 100000,
     * so a deadline is never added to twice. Every duration queued in this class is 30000 or less.
     */
    private final static void updateMessageQueue()
    {

        if (eventQueue.size() > 0)
        {
            if (messageTimer < 100000L)
            {
                messageTimer += System.currentTimeMillis();
            }

            if (messageTimer <= System.currentTimeMillis())
            {
                // On expiry the next head's deadline counts from now, so messages run one after
                // another. Sound 4 plays when the new head is 30, or 31 in mode 3; && binds
                // tighter than ||, so 30 plays in any mode.
                eventQueue.removeElementAt(0);

                if (eventQueue.size() > 0)
                {
                    long args[] = (long[])eventQueue.firstElement();
                    messageTimer = args[1] + System.currentTimeMillis();

                    if (args[0] == 30L || args[0] == 31L && mode == 3)
                    {
                        SoundPlayer.playSound(4);
                    }
                }
            }
        }
    }

    private final static void updateState()
    {
        // Only the listed states run logic; others, such as 0, 2 and 3, only draw and wait for
        // keys.
        switch (state)
        {
        case 1:
            updatePlaying();
            break;

        case 5:
            updateAfterGoal();
            break;

        case 6:
            updateResultScreen();
            break;
        case 8:
            updateLooseBall();
            break;
        case 9:
            updatePassing();
            break;
        case 11:
            updateBallOutReturn();
            break;
        case 12:
            updateDribble();
            break;
        case 16:
                updateCorner();
                break;
        case 17:
            updateRestart();
            break;
        case 18:
            playReplayFrame();
            break;
        default:
            break;
        }

        // The queue does not age in state 2, so messages there stay until fire dismisses them.
        if (state != 2)
        {
            updateMessageQueue();
        }

        // Clearing after every update means a fire press acts on one frame only.
        firePressed = false;
    }

    private final static void checkGoal()
    {
        // A goal needs the ball's centre strictly between the posts at leftBound and rightBound,
        // no owner, and a y past a goal line.
        if (ball.getCenterX() <= leftBound || ball.getCenterX() >= rightBound)
        {
            return;
        }
        if (ball.owner >= 0)
        {
            return;
        }
        if (ball.getCenterY() < 30 || ball.getCenterY() > 520)
        {
            resetPlayerFlags();
            SoundPlayer.playSound(2);

            // Past y 30 is the top goal, which the homeSide team defends, so homeSide 2 means the
            // home team scored there. A home goal holds message 9 for 15000 ms and an away goal
            // for 3000 ms. The replay softkey works only while homeScored is true.
            if (ball.getCenterY() < 30)
            {
                if (homeSide == 2)
                {
                    homeScore++;
                    homeScored = true;
                    queueMessage(9, 15000L);
                } else
                {
                    awayScore++;
                    homeScored = false;
                    queueMessage(9, 3000L);
                }
            }

            if (ball.getCenterY() > 520)
            {
                if (awaySide == 2)
                {
                    homeScore++;
                    homeScored = true;
                    queueMessage(9, 15000L);
                } else
                {
                    awayScore++;
                    homeScored = false;
                    queueMessage(9, 3000L);
                }
            }

            // In the cup tie-break the clock stays past the limit. Clearing goldenGoal while
            // staying in state 1 lets checkTimeUp settle the round on the next frame, before
            // checkGoal runs again.
            if (goldenGoal)
            {
                goldenGoal = false;
                return;
            }

            state = 5;
            goalAnimFrame = 0;
        }
    }

    private final static void checkSideline()
    {
        // Past a touchline the ball is put back on the line at x 10 or 340, stopped and freed.
        // Message 14 is queued, and state 8 lets updateLooseBall send the other team to collect
        // it.
        if (ball.getCenterX() > 340 || ball.getCenterX() < 10)
        {
            resetPlayerFlags();

            if (ball.getCenterX() > 340)
                ball.moveTo(340, ball.getCenterY());
            else
            if (ball.getCenterX() < 10)
                ball.moveTo(10, ball.getCenterY());

            state = 8;
            queueMessage(14, 3000L);
            ball.stop();
            ball.setOwner(-1);
        }
    }

    private final static void checkBallOutTop()
    {
        // This case is a ball over a goal line outside the posts, last touched by the team
        // defending that line: the homeSide team at y < 30 or the awaySide team at y > 520. The
        // other combinations return early and are left to checkBallOutBottom. It queues message 13
        // and enters state 11, where updateBallOutReturn carries the ball to a corner.
        if (ball.getCenterY() > 520 || ball.getCenterY() < 30)
        {
            resetPlayerFlags();

            // Between the posts the ball is left to checkGoal, which runs first in updatePlaying.
            if (ball.getCenterX() > leftBound && ball.getCenterX() < rightBound)
                return;

            // The ball is freed before the last-touch tests, so it is loose even when this method
            // returns early.
            ball.setOwner(-1);
            if (players[ball.lastTouch].kind == awaySide)
            {
                if (ball.getCenterY() <= 30)
                {
                    return;
                }
            }
            if (players[ball.lastTouch].kind == homeSide)
            {
                if (ball.getCenterY() >= 520)
                {
                    return;
                }
            }

            queueMessage(13, 3000L);
            ball.stop();

            state = 11;
        }
    }

    private final static void checkBallOutBottom()
    {
        // The mirror case: the attacking team touched it last, meaning the awaySide team over the
        // top line or the homeSide team over the bottom one. It queues message 18 and enters state
        // 16, where updateCorner has that end's keeper take the ball out to the penalty spot.
        if (ball.getCenterY() > 520 || ball.getCenterY() < 30)
        {
            resetPlayerFlags();

            if (ball.getCenterX() > leftBound && ball.getCenterX() < rightBound)
                return;

            ball.setOwner(-1);
            if (players[ball.lastTouch].kind == awaySide)
            {
                if (ball.getCenterY() >= 520)
                {
                    return;
                }
            }

            if (players[ball.lastTouch].kind == homeSide)
            {
                if (ball.getCenterY() <= 30)
                {
                    return;
                }
            }

            queueMessage(18, 3000L);
            ball.stop();

            state = 16;
        }
    }

    /**
     * The first expiry is half time: half becomes 1 and the teams change ends with a
     * fresh clock. The second expiry ends the match. A cup draw starts a tie-break instead, in
     * which goldenGoal stops the clock and this check, and the next goal decides.
     */
    private final static void checkTimeUp()
    {
        if (goldenGoal)
        {
            return;
        }
        
        // Seconds are whole and the test is strict, so a 60-second limit expires once 61000 ms are
        // counted, one second after the display reaches 0:00.
        if (timeLimitSec < getElapsedMillis() / 1000L)
        {
            resetPlayerFlags();

            if (half == 0)
            {
                // Half time queues message 16. swapSides then switches ends and resets the clock,
                // so the second half gets the full timeLimitSec again.
                queueMessage(16, 3000L);
                half = 1;
                swapSides();
            } else
            {
                // Single and saved matches end here. A home win queues 6 then 31, a loss 5 and a
                // draw 8, and state 6 leaves once updateResultScreen sees the queue empty.
                if (mode == 4 || mode == 3)
                {
                    state = 6;

                    if (homeScore > awayScore)
                    {
                        queueMessage(6, 3000L);
                        queueMessage(31, 12000L);
                    } else
                    if (homeScore < awayScore)
                        queueMessage(5, 12000L);
                    else
                        queueMessage(8, 12000L);

                    return;
                }
                if (mode == 1)
                {
                   // On a cup draw at full time, golden goal is armed with messages 8 and 22, a
                   // random side kicks off and resetSelection lays the teams out again. The clock
                   // is neither reset nor ticked while goldenGoal holds.
                   if (homeScore == awayScore)
                    {
                        goldenGoal = true;
                        queueMessage(8, 3000L);
                        queueMessage(22, 3000L);
                        kickSide = randomInt(2) == 0 ? 3 : 2;
                        resetSelection();
                        return;
                    }
                    // A home loss in the cup ends the run, since updateResultScreen returns to the
                    // menu when homeScore is lower.
                    if (homeScore < awayScore)
                    {
                        state = 6;
                        queueMessage(5, 12000L);
                    } else
                    {
                        // cupRound 6 is the last cup round. Any other win queues 21, and
                        // updateResultScreen then starts the next round.
                        if (cupRound == 6)
                        {
                            state = 6;
                            queueMessage(7, 3000L);
                            queueMessage(30, 6000L);
                        } else
                        {
                            state = 6;
                            queueMessage(21, 6000L);
                        }
                    }
                }
            }
        }
    }

    private final static void updateAfterGoal()
    {
        // State 5 follows a goal or a replay, and the camera keeps tracking the ball while
        // messages show.
        followBall();

        showHint = true;
        // Once the queue is empty, the team whose goal the ball went into kicks off. Over the top
        // line the homeSide team conceded, and kickSide takes the homeSide kind; over the bottom
        // line it takes the awaySide kind.
        if (eventQueue.size() == 0)
        {
            if (ball.getCenterY() < 30)
            {
                if (homeSide == 2)
                    kickSide = 2;
                else
                    kickSide = 3;
            }
            if (ball.getCenterY() > 520)
            {
                if (awaySide == 2)
                    kickSide = 2;
                else
                    kickSide = 3;
            }

            // layoutTeams puts the ball back at the centre, so the y tests above must run before
            // it.
            layoutTeams();
            players[ball.owner].action = 2;
            if (players[ball.owner].kind == 2)
            {
                ball.setOwner(selectedPlayerAway);
                ball.update();

                ball.owner = selectedPlayerAway;
                int poss = players[ball.owner].choosePassTarget();

                players[ball.owner].direction = Player.directionBetween(players[ball.owner].x, players[ball.owner].y, players[poss].x, players[poss].y);

                players[ball.owner].target = poss;

                state = 9;
            } else
            {
                ball.setOwner(selectedPlayer);
                ball.update();

                state = 9;
                passTarget = players[ball.owner].choosePassTarget();
            }

            followBall();
        }
        // firePressed only reaches here with an empty queue, and it moves straight to state 9.
        // Otherwise goalAnimFrame steps from 1 to 13, one per frame, then parks at -1, which ends
        // the animation drawScoreboard shows while it is positive.
        if (firePressed)
        {
            state = 9;
        } else
        {
            if (goalAnimFrame >= 0)
            {
                goalAnimFrame++;
            }
            if (goalAnimFrame > 13)
            {
                goalAnimFrame = -1;
            }
        }
    }

    private final static void updatePlaying()
    {
        // Order of a state-1 frame: clock, user movement and kick, all actors and ball,
        // reselection, and the pass-receiver search. Then come the end-of-play checks, each run
        // only while state is still 1, so the first that changes state wins that frame.
        if (!goldenGoal)
        {
            tickClock();
        }

        // pendingDir comes from the latest key press or hold, or is -1 after paint cleared it.
        players[selectedPlayer].move(pendingDir);

        if (firePressed)
        {
            players[selectedPlayer].kick();
        }

        for (int i = 0; i < 20; i++)
        {
            players[i].update();
            players[i].animate();
        }

        goalkeepers[0].update();
        goalkeepers[0].animate();
        goalkeepers[1].update();
        goalkeepers[1].animate();

        ball.update();

        updateSelection();
        findPassTarget();

        if (state == 1)
            checkTimeUp();
        if (state == 1)
            checkGoal();
        if (state == 1)
            checkSideline();
        if (state == 1)
            checkBallOutTop();
        if (state == 1)
            checkBallOutBottom();

        followBall();
    }

    private final static void updateLooseBall()
    {
        // State 8 waits only while the ball is loose. The team that did not touch it last sends
        // its selected player, and once runTo returns true the ball goes to that player and state
        // 9 begins.
        if (ball.owner >= 0)
            return;

        players[ball.lastTouch].action = 2;
        // A kind-2 owner picks its own target, so the pass waits only for fire in updatePassing.
        if (players[ball.lastTouch].kind == 3)
        {
            if (players[selectedPlayerAway].runTo(ball.x, ball.y))
            {
                ball.setOwner(selectedPlayerAway);
                ball.update();

                ball.owner = selectedPlayerAway;
                int poss = players[ball.owner].choosePassTarget();

                players[ball.owner].direction = Player.directionBetween(players[ball.owner].x, players[ball.owner].y, players[poss].x, players[poss].y);

                players[ball.owner].target = poss;

                state = 9;
            }
        } else
        if (players[selectedPlayer].runTo(ball.x, ball.y))
        {
            ball.setOwner(selectedPlayer);
            ball.update();
            state = 9;

            passTarget = players[ball.owner].choosePassTarget();
        }
    }

    private final static void updatePassing()
    {
        resetPlayerFlags();

        showHint = true;
        ball.update();
        // State 9 needs an owner, so with none the nearest of players 0-19 takes the ball, using
        // the same strict-minimum search as resetSelection.
        if (ball.owner == -1)
        {
            System.out.println("fix");
            int i = players[0].distanceToBall();
            ball.owner = 0;

            for (int j = 0; j < 20; j++)
            {

                int a = players[j].distanceToBall();
                if (i > a)
                {
                    i = a;
                    ball.owner = j;
                }
            }

            System.out.println("fixTo " + ball.owner);
        }

        // A kind-2 owner passes to its preset target only when fire arrives, and its receiver
        // becomes selectedPlayerAway.
        if (firePressed && players[ball.owner].kind == 2)
        {
            selectedPlayerAway = players[ball.owner].target;
            players[ball.owner].passTo(players[players[ball.owner].target]);
            players[selectedPlayerAway].selected = true;
            passTarget = -1;
            state = 17;
        } else
        if (players[ball.owner].kind == 3)
        {
            // For a kind-3 owner the camera eases toward the passTarget that onKeyPress cycles,
            // not toward the ball, and the owner turns to face it each frame.
            scrollCamera(players[passTarget].getCenterX(), players[passTarget].getCenterY());
            players[ball.owner].direction = Player.directionBetween(players[ball.owner].x, players[ball.owner].y, players[passTarget].x, players[passTarget].y);

            if (firePressed)
            {
                players[ball.owner].target = passTarget;
                players[ball.owner].passTo(players[passTarget]);

                selectedPlayer = passTarget;
                players[passTarget].selected = true;
                passTarget = -1;
                // Both pass branches hand over to state 17, where updateRestart follows the ball
                // in flight.
                state = 17;
            }
        }
    }

    private final static void updateDribble()
    {
        // State 12: onKeyPress turns the owner's direction, and fire kicks and returns to play.
        showHint = true;
        if (firePressed)
        {
            players[ball.owner].kick();
            showHint = false;
            state = 1;
        }
    }

    private final static void updateBallOutReturn()
    {
        int poss = 0;

        // At the bottom end, awaySide is the bottom team. When awaySide is 3, the kind-2 team's
        // selectedPlayerAway takes the ball, and vice versa, so the team attacking that end
        // restarts.
        if (ball.getCenterY() >= 510)
        {
            poss = awaySide != 2 ? selectedPlayerAway : selectedPlayer;
        } else
        if (ball.getCenterY() <= 40)
        {
            poss = homeSide != 2 ? selectedPlayerAway : selectedPlayer;
        }

        // First the taker runs to the loose ball and takes it. Then the owner carries it to the
        // corner on the ball's side (x 10 left of the posts, else 340; y 30 or 520 by half) and,
        // within Chebyshev distance 10 of it, picks a pass target and goes to state 9.
        if (ball.owner == -1)
        {
            players[poss].runTo(ball.getCenterX(), ball.getCenterY());
            players[poss].takeBall();

            ball.update();
        } else
        {
            int x = 0;
            int y = 0;
            if (ball.getCenterX() <= leftBound + 10)
                x = 10;
            else
                x = 340;

            if (ball.getCenterY() > 275)
                y = 520;
            else
                y = 30;

            if (Player.chebyshevDistance(players[ball.owner], x, y) > 10)
            {
                players[ball.owner].runTo(x, y);
                ball.update();
            } else
            {
                int poss2 = players[ball.owner].choosePassTarget();
                players[ball.owner].direction = Player.directionBetween(players[ball.owner].x, players[ball.owner].y, players[poss2].x, players[poss2].y);

                players[ball.owner].target = poss2;

                passTarget = poss2;
                state = 9;
            }
        }

        followBall();
    }

    private final static void updateCorner()
    {
        int poss = 0;

        // The keeper of the defending team takes the ball: at the bottom, awaySide 3 gives player
        // 20, whom layoutTeams set up with 3, otherwise player 21.
        if (ball.getCenterY() >= 510)
        {
            poss = awaySide != 2 ? 20 : 21;
        } else
        if (ball.getCenterY() <= 40)
        {
            poss = homeSide != 2 ? 20 : 21;
        }

        if (ball.owner == -1)
        {
            players[poss].runTo(ball.getCenterX(), ball.getCenterY());
            players[poss].takeBall();

            ball.update();
        } else
        {
            int x = 0;
            int y = 0;

            // The carry target is the penalty spot drawn by drawPitch, (175, 80) or (175, 470).
            // Within distance 10 of it the keeper picks a pass target for state 9.
            x = 175;

            if (ball.getCenterY() > 275)
                y = 470;
            else
                y = 80;

            if (Player.chebyshevDistance(players[ball.owner], x, y) > 10)
            {
                players[ball.owner].runTo(x, y);
                ball.update();
            } else
            {
                int poss2 = players[ball.owner].choosePassTarget();
                players[ball.owner].direction = Player.directionBetween(players[ball.owner].x, players[ball.owner].y, players[poss2].x, players[poss2].y);

                players[ball.owner].target = poss2;
                passTarget = poss2;

                state = 9;
            }
        }

        followBall();
    }

    private final static void updateRestart()
    {
        int x = ball.x;
        int y = ball.y;
        int w = ball.width;
        int h = ball.height;

        // While the ball is fully inside the lines it flies until three quarters of
        // Ball.flightPath is used or someone owns it; with a 20-step path that is step 15. Partly
        // outside the lines it keeps flying. Either way the camera snaps to the owner or the ball.
        if (x + w <= 340 && x >= 10 && y + h <= 520 && y >= 30)
        {
            if (ball.flightStep < 3 * Ball.flightPath.length / 4 && ball.owner < 0)
            {
                ball.update();
            } else
            {
                state = 1;
            }

            centerOnTarget();
        } else
        {
            ball.update();

            centerOnTarget();
        }
    }

    private final static void updateResultScreen()
    {
        showHint = true;
        // State 6 waits while messages remain. A fire press only sets firePressed once the queue
        // is empty, so in practice this waits for the queue to run out.
        if (!firePressed && eventQueue.size() > 0)
        {
            return;
        }
        switch (mode)
        {
        case 1:
            // Cup: a loss or cupRound 6 returns to the menu, and any other result starts the next
            // round; a cup draw never reaches state 6.
            if (homeScore < awayScore)
            {
                MenuScreen.cursor = 0;
                MenuScreen.skipFirst = true;
                instance.switchTo(GameMidlet.menuScreen);
            }
            else
            if (cupRound == 6)
            {
                MenuScreen.cursor = 0;
                MenuScreen.skipFirst = true;
                instance.switchTo(GameMidlet.menuScreen);
            }
            else
            {
                resetForNextRound();
                startPlay();
            }
            break;
        case 3:
        case 4:
            MenuScreen.cursor = 0;
            MenuScreen.skipFirst = true;
            instance.switchTo(GameMidlet.menuScreen);
            break;
        case 2:
        default:
            break;
        }
    }

    private final static void playReplayFrame()
    {
        selectedPlayer = 0;
        // State 18 copies one recorded frame back into all players, both keepers, the ball and the
        // camera.
        if (replayFrame > 10000)
        {
            replayFrame = 0;
        }
        // With a full ring, playback starts at the slot after the newest frame, which is the
        // oldest: frameTick 20 and replayFrame 15 give 36, wrapped to 6.
        int i = replayLength == 30 ? frameTick + 1 + replayFrame : replayFrame;
        if (i >= 30)
        {
            i -= replayLength;
        }
        int column = 0;
        // Each frame owns 7 rows. Columns 0-19 are players, 20-21 keepers, 22 the ball (rows 5 and
        // 6 hold the ball's lift values) and 23 the camera.
        int k = i * 7;
        for (int j = 0; j < 20; j++)
        {
            players[j].x = replayData[k + 0][j];
            players[j].y = replayData[k + 1][j];
            players[j].direction = replayData[k + 2][j];
            players[j].frame = replayData[k + 3][j];
            players[j].action = replayData[k + 4][j];
            column++;
        }

        for (int j = 0; j < 2; j++)
        {
            goalkeepers[j].x = replayData[k + 0][column];
            goalkeepers[j].y = replayData[k + 1][column];
            goalkeepers[j].direction = replayData[k + 2][column];
            goalkeepers[j].frame = replayData[k + 3][column];
            goalkeepers[j].action = replayData[k + 4][column];
            column++;
        }

        ball.x = replayData[k + 0][column];
        ball.y = replayData[k + 1][column];
        ball.direction = replayData[k + 2][column];
        ball.frame = replayData[k + 3][column];
        ball.action = replayData[k + 4][column];
        Ball.lift = replayData[k + 5][column];
        Ball.liftSpeed = replayData[k + 6][column];
        column++;
        camX = replayData[k + 0][column];
        camY = replayData[k + 1][column];

        replayFrame++;
        // Playback stops one frame before replayLength. Message 9 is then held 30000 ms, and state
        // 5 resumes the after-goal restart.
        if (replayFrame >= replayLength - 1)
        {
            queueMessage(9, 30000L);
            SoundPlayer.playSound(2);
            state = 5;
        }

        firePressed = false;
    }

    /**
     * Cup round counter: startCupRound sets -1, advanceCupRound raises it, and the banner text and
     * the final-round tests read it.
     */
    public static int cupRound = 0;

    private final static void startReplay()
    {
        System.out.println("useReplay");
        // Entered from handleSoftKey after a home goal. It clears messages and flags, enters state
        // 18 and applies the first frame at once.
        replayFrame = 0;
        selectedPlayer = ball.owner;
        state = 18;
        firePressed = true;
        eventQueue.removeAllElements();
        resetPlayerFlags();
        playReplayFrame();
    }

    private final static void fillReplayBuffer()
    {
        System.out.println("fillReplay");
    }

    /**
     * Picks each team's active player by distance to the ball with a 20-unit margin: a teammate
     * takes over only when strictly more than 20 closer. With the current player 50 away, a
     * teammate at 29 takes over and one at 30 does not. Negative selections start from players 0
     * and 10.
     */
    private final static void updateSelection()
    {
        int poss = selectedPlayer;
        if (poss < 0)
        {
            poss = 0;
            selectedPlayer = poss;
        }
        int minDistance = 1000;
        if (selectedPlayer != -1)
        {
            minDistance = DistanceCalc.chebyshevDistance(players[selectedPlayer], ball);
        }
        // No switch happens while the current choice owns the ball.
        if (ball.owner != selectedPlayer || selectedPlayer == -1)
        {
            for (int i = 0; i < 10; i++)
            {
                if (DistanceCalc.chebyshevDistance(players[i], ball) < minDistance - 20)
                {

                    minDistance = DistanceCalc.chebyshevDistance(players[i], ball);
                    players[i].selected = true;
                    // The old choice loses its flag as the closer one gains it. minDistance
                    // follows the newest choice, so a later teammate must beat that one by 20
                    // again.
                    players[poss].selected = false;
                    poss = i;
                    selectedPlayer = poss;
                }
            }
        }
        poss = selectedPlayerAway;
        if (poss < 0)
        {
            poss = 10;
            selectedPlayerAway = poss;
        }
        minDistance = 1000;
        if (selectedPlayerAway != -1)
        {
            minDistance = DistanceCalc.chebyshevDistance(players[selectedPlayerAway], ball);
        }
        if (ball.owner != selectedPlayerAway || selectedPlayerAway == -1)
        {
            for (int i = 10; i < 20; i++)
            {
                if (DistanceCalc.chebyshevDistance(players[i], ball) < minDistance - 20)
                {

                    minDistance = DistanceCalc.chebyshevDistance(players[i], ball);
                    players[i].selected = true;
                    players[poss].selected = false;
                    poss = i;
                    selectedPlayerAway = poss;
                }
            }
        }
    }

    public final void onKeyRelease(int keyCode) {  }

    /**
     * Five key codes that recordCheat compares, in order, with the last five presses.
     */
    private static final int cheatKeys[] = {
        52, 55, 57, 54, 56
    };
    /**
     * The last five key codes as Integer objects, oldest first.
     */
    private static final Vector cheatBuffer = new Vector();
    public static boolean cheatActive = false;

    // Handle left softkey
    private static void handleSoftKey()
    {
        // After a home goal the left softkey starts the replay. In play it passes to passReceiver
        // under the same condition that paint uses to show the pass label, turning the owner
        // toward the receiver first.
        if (state == 5 && homeScored)
        {
            startReplay();
            return;
        } 
        if (state != 1)
        {
            return;
        }
        if (passReceiver >= 0 && selectedPlayer >= 0 && ball.owner == selectedPlayer)
        {
            players[selectedPlayer].direction = players[selectedPlayer].directionTo(players[passReceiver].getCenterX(), players[passReceiver].getCenterY());
            players[selectedPlayer].passTo(players[passReceiver]);
        }
    }

    // Right softkey
    private static void returnToMenu()
    {
        // The right softkey returns to the menu in any state, with skipFirst false, unlike the
        // end-of-match paths, which set it true.
        MenuScreen.cursor = 0;
        MenuScreen.skipFirst = false;
        instance.switchTo(GameMidlet.menuScreen);
    }

    private static void recordCheat(int keyCode)
    {
        // Appends the key, drops the oldest beyond five, and compares from the newest backwards
        // against cheatKeys.
        cheatBuffer.addElement(new Integer(keyCode));
        if (cheatBuffer.size() > 5)
        {
            cheatBuffer.removeElementAt(0);
        }
        if (cheatBuffer.size() == 5)
        {
            int i = 4;
            do
            {
                if (i < 0)
                {
                    break;
                }
                if (((Integer)cheatBuffer.elementAt(i)).intValue() != cheatKeys[i])
                {
                    break;
                }
                // On a full match, cheatActive switches off if it was on, and otherwise switches
                // on only when homeScore is already 30 or more. Either way homeScore becomes 30
                // and the buffer empties, so a first match at 2 goals sets 30 and a second match
                // sets cheatActive.
                if (i == 0) {
                    if (cheatActive) {
                        cheatActive = false;
                    } else if (homeScore >= 30) {
                        cheatActive = true;
                    }
                    homeScore = 30;
                    System.out.println("cheat");
                    cheatBuffer.removeAllElements();
                    break;
                }
                i--;
            } while (true);
        }
    }

    
    /**
     * Every key goes to recordCheat first. -6 and -7 are the softkeys. Fire is -5, or 53 normally,
     * or 35 when isNokia is set. Fire first dismisses a shown message and stops there.
     */
    public final void onKeyPress(int keyCode)
    {
        recordCheat(keyCode);
        if (keyCode == -6)
        {
            handleSoftKey();
        } else
        if (keyCode == -7)
        {
            returnToMenu();
        }
        // Because of the early return, handlers such as updateAfterGoal and updateResultScreen see
        // firePressed only once the queue is empty.
        if (keyCode == -5 || !GameMidlet.isNokia && keyCode == 53 || GameMidlet.isNokia && keyCode == 35)
        {
            if (dequeueMessage())
            {
                return;
            }
            firePressed = true;
            if (state == 1 && ball.owner >= 0)
            {
                fillReplayBuffer();
            }
        }
        switch (state)
        {
        case 3:
            if (keyCode == -5 || !GameMidlet.isNokia && keyCode == 53 || GameMidlet.isNokia && keyCode == 35)
            {
                state = 1;
                showHint = false;
                firePressed = false;
                return;
            }
            break;

        case 4:
        case 6:
        case 7:
        case 8:
        case 10:
        case 11:
        case 13:
        case 14:
        case 16:
        case 18:
        default:
            break;

        // Cycles passTarget over 0-9, skipping selectedPlayer and wrapping. With selectedPlayer 0
        // and passTarget 9, the next press gives 10, wraps to 0 and skips to 1. Presses are
        // ignored while a kind-2 player owns the ball.
        case 9:
            if (players[ball.owner].kind == 2)
            {
                return;
            }
            switch (keyCode)
            {
            default:
                break;

            case -4: 
            case -1: 
            case 49: // '1'
            case 54: // '6'
                passTarget++;
                if (passTarget >= 10)
                {
                    passTarget = 0;
                }
                if (passTarget == selectedPlayer)
                {
                    passTarget++;
                }
                if (passTarget >= 10)
                {
                    passTarget = 0;
                }
                break;

            case -3: 
            case -2: 
            case 52: // '4'
            case 56: // '8'
                passTarget--;
                if (passTarget < 0)
                {
                    passTarget = 9;
                }
                if (passTarget == selectedPlayer)
                {
                    passTarget--;
                }
                if (passTarget < 0)
                {
                    passTarget = 9;
                }
                break;
            }
            break;

        // A straight press while lastDir is a perpendicular straight direction adds that direction
        // too. Pressing left after moving straight up (lastDir 0) gives up-left, code 1. isNokia
        // switches to a different key layout.
        case 1:
            if (!GameMidlet.isNokia)
            {
                switch (keyCode)
                {
                default:
                    break;

                case -4: 
                case 54: // '6'
                    leftPressed = true;
                    if (lastDir == 0)
                    {
                        upPressed = true;
                    }
                    if (lastDir == 4)
                    {
                        downPressed = true;
                    }
                    break;

                case -3: 
                case 52: // '4'
                    rightPressed = true;
                    if (lastDir == 0)
                    {
                        upPressed = true;
                    }
                    if (lastDir == 4)
                    {
                        downPressed = true;
                    }
                    break;

                case -2: 
                case 56: // '8'
                    downPressed = true;
                    if (lastDir == 2)
                    {
                        leftPressed = true;
                    }
                    if (lastDir == 6)
                    {
                        rightPressed = true;
                    }
                    break;

                case -1: 
                case 50: // '2'
                    upPressed = true;
                    if (lastDir == 2)
                    {
                        leftPressed = true;
                    }
                    if (lastDir == 6)
                    {
                        rightPressed = true;
                    }
                    break;

                case 49: // '1'
                    upPressed = true;
                    rightPressed = true;
                    break;

                case 51: // '3'
                    upPressed = true;
                    leftPressed = true;
                    break;

                case 55: // '7'
                    downPressed = true;
                    rightPressed = true;
                    break;

                case 57: // '9'
                    downPressed = true;
                    leftPressed = true;
                    break;
                }
            } else
            {
                switch (keyCode)
                {
                default:
                    break;

                case 53: // '5'
                case 54: // '6'
                case -2:
                    downPressed = true;
                    if (lastDir == 2)
                    {
                        leftPressed = true;
                    }
                    if (lastDir == 6)
                    {
                        rightPressed = true;
                    }
                    break;

                case 55: // '7'
                    downPressed = true;
                    leftPressed = true;
                    break;

                case 56: // '8'
                case -4:
                    leftPressed = true;
                    if (lastDir == 0)
                    {
                        upPressed = true;
                    }
                    if (lastDir == 4)
                    {
                        downPressed = true;
                    }
                    break;

                case 57: // '9'
                    upPressed = true;
                    leftPressed = true;
                    break;

                case 48: // '0'
                case 49: // '1'
                case -1:
                    upPressed = true;
                    if (lastDir == 2)
                    {
                        leftPressed = true;
                    }
                    if (lastDir == 6)
                    {
                        rightPressed = true;
                    }
                    break;

                case 50: // '2'
                    upPressed = true;
                    rightPressed = true;
                    break;

                case 51: // '3'
                case -3:
                    rightPressed = true;
                    if (lastDir == 0)
                    {
                        upPressed = true;
                    }
                    if (lastDir == 4)
                    {
                        downPressed = true;
                    }
                    break;

                case 52: // '4'
                    downPressed = true;
                    rightPressed = true;
                    break;
                }
            }
            // updateDirection turns the flags into pendingDir. lastDir changes only on a real
            // direction, so it survives frames with no key.
            updateDirection();
            if (pendingDir != -1)
            {
                lastDir = pendingDir;
            }
            break;

        // Direction wraps in both ways through 0-7, so 7 + 1 becomes 0 and 0 - 1 becomes 7.
        case 12:
            switch (keyCode)
            {
            default:
                break;

            case -4: 
            case 54: // '6'
                players[ball.owner].direction++;
                if (players[ball.owner].direction > 7)
                {
                    players[ball.owner].direction = 0;
                }
                break;

            case -3: 
            case 52: // '4'
                players[ball.owner].direction--;
                if (players[ball.owner].direction < 0)
                {
                    players[ball.owner].direction = 7;
                }
                break;
            }
            break;
        }
    }

    /**
     * Repeats movement for held keys during play, since paint clears the flags every frame.
     * Here the perpendicular flag is added when lastDir is a diagonal, so a diagonal survives
     * while only one key is held.
     */
    public final void onKeyHold(int keyCode)
    {
        if (state != 1)
        {
            return;
        }
        if (!GameMidlet.isNokia)
        {
            switch (keyCode)
            {
            default:
                break;

            case -4: 
            case 54: // '6'
                leftPressed = true;
                if (lastDir == 1)
                {
                    upPressed = true;
                }
                if (lastDir == 3)
                {
                    downPressed = true;
                }
                break;

            case -3: 
            case 52: // '4'
                rightPressed = true;
                if (lastDir == 7)
                {
                    upPressed = true;
                }
                if (lastDir == 5)
                {
                    downPressed = true;
                }
                break;

            case -2: 
            case 56: // '8'
                downPressed = true;
                if (lastDir == 3)
                {
                    leftPressed = true;
                }
                if (lastDir == 5)
                {
                    rightPressed = true;
                }
                break;

            case -1: 
            case 50: // '2'
                upPressed = true;
                if (lastDir == 1)
                {
                    leftPressed = true;
                }
                if (lastDir == 7)
                {
                    rightPressed = true;
                }
                break;

            case 49: // '1'
                upPressed = true;
                rightPressed = true;
                break;

            case 51: // '3'
                upPressed = true;
                leftPressed = true;
                break;

            case 55: // '7'
                downPressed = true;
                rightPressed = true;
                break;

            case 57: // '9'
                downPressed = true;
                leftPressed = true;
                break;
            }
        } else
        {
            switch (keyCode)
            {
            default:
                break;

            case 56: // '8'
            case -4:
                leftPressed = true;
                if (lastDir == 1)
                {
                    upPressed = true;
                }
                if (lastDir == 3)
                {
                    downPressed = true;
                }
                break;

            case 57: // '9'
                upPressed = true;
                leftPressed = true;
                break;

            case 48: // '0'
            case 49: // '1'
            case -1:
                upPressed = true;
                if (lastDir == 1)
                {
                    leftPressed = true;
                }
                if (lastDir == 7)
                {
                    rightPressed = true;
                }
                break;

            case 50: // '2'
                upPressed = true;
                rightPressed = true;
                break;

            case 51: // '3'
            case -3:
                rightPressed = true;
                if (lastDir == 7)
                {
                    upPressed = true;
                }
                if (lastDir == 5)
                {
                    downPressed = true;
                }
                break;

            case 52: // '4'
                downPressed = true;
                rightPressed = true;
                break;

            case 53: // '5'
            case 54: // '6'
            case -2:
                downPressed = true;
                if (lastDir == 3)
                {
                    leftPressed = true;
                }
                if (lastDir == 5)
                {
                    rightPressed = true;
                }
                break;

            case 55: // '7'
                downPressed = true;
                leftPressed = true;
                break;
            }
        }
        // Unlike onKeyPress, lastDir is not updated here, so holding a key keeps the diagonal
        // chosen at the press.
        updateDirection();
    }

    private final static void tickIdle()
    {
    }

    private final static void updateDirection()
    {
        // The selected player's action becomes 3 even when no flag is set. Mapping: 0 up, 1
        // up-left, 2 left, 3 down-left, 4 down, 5 down-right, 6 right, 7 up-right, -1 none. Up or
        // down is checked first, so with up and down both set the result is up.
        players[selectedPlayer].action = 3;
        if (upPressed)
        {
            if (rightPressed)
                pendingDir = 7;
            else
            if (leftPressed)
                pendingDir = 1;
            else
                pendingDir = 0;
        } else
        if (downPressed)
        {
            if (rightPressed)
                pendingDir = 5;
            else
            if (leftPressed)
                pendingDir = 3;
            else
                pendingDir = 4;
        } else
        if (rightPressed)
            pendingDir = 6;
        else
        if (leftPressed)
            pendingDir = 2;
        else
            pendingDir = -1;
    }

    /**
     * Eases the camera toward a target while keeping the 176×208 view inside its range.
     */
    private static void scrollCamera(int targetX, int targetY)
    {
        int borderTop = 30;
        int oldx = camX;
        int oldy = camY;

        // camX runs from 0 to 174, the 350-wide field minus the 176-wide view; targets at x 88 to
        // 262 sit mid-screen.
        if (targetX < 88)
            camX = 0;
        else
        if (targetX > 262)
            camX = 174;
        else
            camX = targetX - 88;

        // camY runs from -30 to 372, so the view can show 30 pixels beyond either end of the
        // 550-high field. Targets above 74 or below 476 clamp.
        if (targetY < 104 - borderTop)
            camY = -borderTop;
        else
        if (targetY > 446 + borderTop)
            camY = 342 + borderTop;
        else
            camY = targetY - 104;

        // Moves in steps of about 15 pixels of Manhattan distance, and an axis off by 15 or less
        // jumps straight there. From camX 0 to 174 with camY unchanged: 174 / 15 gives 11 steps,
        // so camX moves 174 / 11 = 15. moveSteps is at least 1 whenever an axis is off by more
        // than 15, since dist is then above 15.
        int dist = Math.abs(oldx - camX) + Math.abs(oldy - camY);
        if (dist == 0)
            return;
        int moveSpeed = 15;
        int moveSteps = dist / moveSpeed;
        if (Math.abs(oldx - camX) > moveSpeed)
        {
            int d = Math.abs(oldx - camX) / moveSteps;
            if (oldx - camX > moveSpeed)
                camX = oldx - d;
            else
                camX = oldx + d;
        }
        if (Math.abs(oldy - camY) > moveSpeed)
        {
            int d = Math.abs(oldy - camY) / moveSteps;
            if (oldy - camY > moveSpeed)
                camY = oldy - d;
            else
                camY = oldy + d;
        }
    }

    /**
     * Same clamping as scrollCamera but applied at once, with no easing.
     */
    private final static void snapCamera(int targetX, int targetY)
    {
        int borderTop = 30;

        if (targetX < 88)
            camX = 0;
        else
        if (targetX > 262)
            camX = 174;
        else
            camX = targetX - 88;

        if (targetY < 104 - borderTop)
            camY = -borderTop;
        else
        if (targetY > 446 + borderTop)
            camY = 342 + borderTop;
        else
            camY = targetY - 104;
    }

    private final static void followBall()
    {
        // Camera target: the owner if there is one. A loose ball with no last touch, in the air or
        // with action 5 is followed itself; otherwise the last toucher is followed.
        if (ball.owner == -1)
        {
            if (ball.lastTouch == -1 || ball.isInAir() || ball.action == 5)
            {
                scrollCamera(ball.getCenterX(), ball.getCenterY());
            } else
            {
                scrollCamera(players[ball.lastTouch].getCenterX(), players[ball.lastTouch].getCenterY());
            }
        } else
        {
            scrollCamera(players[ball.owner].getCenterX(), players[ball.owner].getCenterY());
        }
    }

    private final static void centerOnTarget()
    {
        // Owner or ball only, snapped at once; called after layouts and during pass flight.
        if (ball.owner == -1)
        {
            snapCamera(ball.getCenterX(), ball.getCenterY());
        } else
        {
            snapCamera(players[ball.owner].getCenterX(), players[ball.owner].getCenterY());
        }
    }

    /**
     * Dotted line from selectedPlayer to the ball; needs selectedPlayer 0 or
     * more.
     */
    private static final void drawPassLine(Graphics g)
    {
        int playerScrX = 0;
        int playerScrY = 0;
        int poss = selectedPlayer;
        // Skips when the selected player is not flagged selected or is off screen. Both ends go
        // from world to screen by subtracting the camera, then to sprite centres by half width and
        // height.
        if (!players[poss].selected || !players[poss].isOnScreen())
        {
            return;
        }
        playerScrX = players[poss].x - camX + players[poss].width / 2;
        playerScrY = players[poss].y - camY + players[poss].height / 2;

        g.setClip(0, 0, 176, 208);
        g.setColor(0xFFFFFF);

        g.setStrokeStyle(Graphics.DOTTED);
        g.drawLine(playerScrX, playerScrY, ball.x - camX + ball.width / 2, ball.y - camY + ball.height / 2);
        g.setStrokeStyle(Graphics.SOLID);
    }

    private static final void resetPlayerFlags()
    {
        // 10 + 6 + 6 is 22, all entries, so the keepers at 20 and 21 that layoutTeams stores are
        // reset too.
        for (int i = 0; i < 10 + 6 + 6; i++)
        {
            players[i].action = 2;
            players[i].frame = 0;
        }
    }

    private final static int findPassTarget()
    {
        // Only the user's selected player holding the ball searches; otherwise it returns -1 and
        // leaves passReceiver as it was.
        if (selectedPlayer == -1 || ball.owner != selectedPlayer)
        {
            return -1;
        }
        int facing = players[selectedPlayer].direction;
        int bearing = 0;
        int closestDistance = 10000;
        for (int k = 0; k < 10; k++)
        {
            if (k != selectedPlayer)
            {
                bearing = players[selectedPlayer].directionTo(players[k].getCenterX(), players[k].getCenterY());
                // Accepts teammates within one direction step of the way the owner faces, with 0
                // and 7 as neighbours: facing 2 accepts bearings 1, 2 and 3, and facing 0 accepts
                // 7, 0 and 1. The nearest such teammate by Chebyshev distance wins. With no
                // candidate, passReceiver keeps its earlier value.
                if (facing == bearing || facing == 7 && bearing == 0 || facing == 0 && bearing == 7 || facing == bearing + 1 || facing == bearing - 1)
                {
                    int dist = Player.chebyshevDistance(players[selectedPlayer], players[k]);
                    if (dist < closestDistance)
                    {
                        closestDistance = dist;
                        passReceiver = k;
                    }
                }
            }
        }

        return passReceiver;
    }

    public GameEngine()
    {
        // Kept so static code can change screens through instance.switchTo.
        instance = this;
    }

    /**
     * Match time in ms: tickClock adds the gap since lastTickMs on each state-1 frame, and
     * resetClock zeroes it.
     */
    private static long elapsedMs = 0L;
    private static long lastTickMs;
    private static long nowMs;
    /**
     * Current slot, 0-29, of the replay ring; paint advances it in play states.
     */
    public static int frameTick = 0;
    /**
     * First replayData row of the current slot, at 7 rows per frame.
     */
    public static int frameOffset = 0;
    /**
     * Frame counter for the timer blink; incFrameCount wraps it to 0 past 1000000.
     */
    private static int frameCount = 0;

    private final static void incFrameCount()
    {
        frameOffset = frameTick * 7;
        frameCount++;
        if (frameCount > 1000000)
        {
            frameCount = 0;
        }
    }

    public static long getElapsedMillis()
    {
        return elapsedMs;
    }

    private final static void resetClock()
    {
        lastTickMs = System.currentTimeMillis();
        elapsedMs = 0L;
    }

    // Pauses longer than two seconds are not counted as match time
    private final static void tickClock()
    {
        // A zero lastTickMs makes the count start from now. Gaps are added only up to 2000 ms: a
        // 40 ms gap adds 40 and a 2500 ms gap adds nothing, but the reference still moves to now.
        if (lastTickMs <= 0)
        {
            lastTickMs = System.currentTimeMillis();
        }
        nowMs = System.currentTimeMillis();
        if (nowMs - lastTickMs > 2000L)
        {
            lastTickMs = nowMs;
            return;
        } else
        {
            elapsedMs += nowMs - lastTickMs;
            lastTickMs = nowMs;
        }
    }

    /**
     * Caches palette-swapped sprites in four slots: side 3 uses slot 0, any other side slot 1, and
     * teams 8 and 9 use slots 2 and 3. A team's palette is 772 bytes at team × 772, so team 3
     * starts at 2316. Loading evicts the slot's previous team from teamSlot.
     */
    public static final void loadPlayerImage(int team, int side)
    {
        int slot = side == 3 ? 0 : 1;
        if (team >= 8)
        {
            slot = team - 6;
        }
        // Reloads when the slot is empty or the team has none. Team 5 on side 2 goes to slot 1; if
        // slot 1 held team 4, teamSlot[4] becomes -1 and slotTeam[1] becomes 5.
        if (slotTeam[slot] < 0 || teamSlot[team] < 0)
        {
            playerImages[slot] = GameStrings.loadImageWithPalette("/players/pm.png", 2586, "/players/p.act", team * 772, 772);
            teamSlot[team] = slot;
            if (slotTeam[slot] >= 0)
            {
                teamSlot[slotTeam[slot]] = -1;
            }
            slotTeam[slot] = team;
            System.out.println("Set " + team + " to " + slot);
        }
    }

    /**
     * Number of valid frames in the replay ring, 0-30; layoutTeams zeroes it.
     */
    public static int replayLength = 0;
    /**
     * 30 frames × 7 rows = 210 rows, by 24 columns of players, keepers, ball and camera.
     */
    public static int replayData[][] = new int[210][24];
    /**
     * 0 before the goal animation starts, 1-13 while it shows, -1 once done.
     */
    private static int goalAnimFrame = 0;
    /**
     * True after a home-team goal; it unlocks the replay softkey in state 5.
     */
    public static boolean homeScored = false;
    /**
     * Set by checkTimeUp for a cup tie-break; while it holds, checkTimeUp skips its test and the
     * clock stands still.
     */
    private static boolean goldenGoal = false;
    private static final int formationLines[][] = {
        {
            0, 4, 3, 3
        }, {
            0, 4, 4, 2
        }, {
            0, 5, 3, 2
        }, {
            0, 5, 2, 3
        }, {
            0, 3, 4, 3
        }, {
            0, 3, 3, 4
        }
    };
    /**
     * Per line, the indices of the leftmost and rightmost player, or -1 for an empty line.
     */
    public static final int lineEnds[][] = new int[4][2];
    /**
     * Ten (x, y) spots per formation in top-half coordinates, with y 80, 150 or 220; placeLine
     * mirrors them for the bottom team.
     */
    private static final int formationPositions[][][] = {
        {
            {
                50, 80
            }, {
                130, 80
            }, {
                220, 80
            }, {
                300, 80
            }, {
                30, 150
            }, {
                175, 150
            }, {
                320, 150
            }, {
                100, 220
            }, {
                175, 220
            }, {
                250, 220
            }
        }, {
            {
                50, 80
            }, {
                130, 80
            }, {
                220, 80
            }, {
                300, 80
            }, {
                30, 150
            }, {
                115, 150
            }, {
                240, 150
            }, {
                320, 150
            }, {
                100, 220
            }, {
                250, 220
            }
        }, {
            {
                50, 80
            }, {
                115, 80
            }, {
                175, 80
            }, {
                245, 80
            }, {
                300, 80
            }, {
                30, 150
            }, {
                175, 150
            }, {
                320, 150
            }, {
                100, 220
            }, {
                250, 220
            }
        }, {
            {
                50, 80
            }, {
                115, 80
            }, {
                175, 80
            }, {
                245, 80
            }, {
                300, 80
            }, {
                75, 150
            }, {
                275, 150
            }, {
                100, 220
            }, {
                175, 220
            }, {
                250, 220
            }
        }, {
            {
                50, 80
            }, {
                130, 80
            }, {
                220, 80
            }, {
                300, 80
            }, {
                30, 150
            }, {
                175, 150
            }, {
                320, 150
            }, {
                100, 220
            }, {
                175, 220
            }, {
                250, 220
            }
        }, {
            {
                75, 80
            }, {
                175, 80
            }, {
                275, 80
            }, {
                30, 150
            }, {
                175, 150
            }, {
                320, 150
            }, {
                75, 220
            }, {
                140, 220
            }, {
                220, 220
            }, {
                285, 220
            }
        }
    };
    /**
     * Clock lengths in seconds. Each half gets the full value, since swapSides restarts the clock
     * at half time.
     */
    private static final int matchTimes[] = {
        60, 120, 180, 300
    };
    public static final int cellCache[][] = new int[2][4];
    public static int mode = 0;
    private static final Image groundImage = GameStrings.loadImage("/im/ground.png");
    private static final Image gatesImage = GameStrings.loadImage("/im/gates.png");
    public static final Image ballsImage = GameStrings.loadImage("/im/balls.png");
    private static final Image messageImage = GameStrings.loadImage("/im/mes.png");
    /**
     * Top-left of the 176×208 view in world coordinates; every world draw subtracts it.
     */
    public static int camX = 0;
    public static int camY = 0;
    /**
     * Slot 0-3 caching each team's sprites, or -1. There are 17 entries, and entry 16 starts at
     * slot 2.
     */
    public static int teamSlot[] = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
        -1, -1, -1, -1, -1, -1, 2
    };
    /**
     * Four sprite slots. Slot 2 starts with the image loaded without a palette, and
     * loadPlayerImage fills the others.
     */
    public static final Image playerImages[] = {
        null, null, GameStrings.loadImage("/players/pm.png"), null
    };
    /**
     * The reverse of teamSlot: the team whose sprites each slot holds, or -1.
     */
    public static final int slotTeam[] = {
        -1, -1, -1, -1
    };
    public static final Image shadowImage = GameStrings.loadImage("/im/shad.png");
    private static final Image topBarImage = GameStrings.loadImage("/im/top_bar.png");
    private static final Image bottomBarImage = GameStrings.loadImage("/im/bottom_bar.png");
    private static final Image scoreDigitImage = GameStrings.loadImage("/im/score_digit.png");
    private static final Image goalAnimImage = GameStrings.loadImage("/im/goal_anim.png");
    private static final Image podiumImage = GameStrings.loadImage("/im/podl.png");
    private static final Image winBadgeImage = GameStrings.loadImage("/im/fc.png");
    private static final Image loseBadgeImage = GameStrings.loadImage("/im/wc.png");
    /**
     * Kind (2 or 3) of the team laid out in the top half, which defends the goal at y 30; awaySide
     * holds the other kind.
     */
    public static int homeSide = 3;
    private static int awaySide = 2;
    /**
     * Kind of the team kicking off next.
     */
    private static int kickSide = 3;
    private static long messageTimer = 0L;
    /**
     * Timed messages as long pairs {id, duration}. The head is drawn and timed, and the rest wait
     * their turn.
     */
    private static final Vector eventQueue = new Vector();
    /**
     * Ground tiles across the 350-wide field and down the 550-high one, plus one row. With
     * 32-pixel tiles that is 10 and 18.
     */
    public static final int tileCountX = 350 / groundImage.getWidth();
    public static final int tileCountY = 550 / groundImage.getHeight() + 1;
    public static int passReceiver = -1;
    /**
     * Direction flags set by key callbacks and cleared by every paint; updateDirection combines
     * them.
     */
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean rightPressed = false;
    private static boolean leftPressed = false;
    /**
     * Last direction other than -1, used to turn a perpendicular press into a diagonal.
     */
    private static int lastDir = -1;
    private static boolean firePressed = false;
    /**
     * Direction passed to players[selectedPlayer].move in updatePlaying; -1 means no movement.
     */
    private static int pendingDir = -1;
    /**
     * Current phase; updateState, paint and onKeyPress all branch on it.
     */
    public static int state = 0;
    /**
     * The goal mouth is the gates image width centred on x 175. A 70-pixel image puts the posts at
     * 140 and 210.
     */
    private final static int leftBound = 175 - gatesImage.getWidth() / 2;
    private final static int rightBound = leftBound + gatesImage.getWidth();
    public static final Ball ball = new Ball();
    /**
     * 22 entries: 0-9 kind 3, 10-19 kind 2, and 20-21 the keepers stored by layoutTeams.
     */
    public static final Player players[] = new Player[22];
    private static final Goalkeeper goalkeepers[] = new Goalkeeper[2];

    public static int replayFrame;
    private static boolean showHint = true;
    static 
    {
        // Creates the 20 outfield players; entries 20 and 21 stay null until layoutTeams stores
        // the keepers.
        for (int i = 0; i < 20; i++)
        {
            players[i] = new Player();
        }

        goalkeepers[0] = new Goalkeeper();
        goalkeepers[1] = new Goalkeeper();
        replayFrame = 0;
        // new Ball() loaded DistanceCalc while ball was still null.
        DistanceCalc.ball = ball;
    }

    /**
     * Indices into GameStrings.countryNamesSelected[0] for the names on the scoreboard and the cup
     * banner.
     */
    public static int awayNameIdx = 0;
    public static int homeNameIdx = 0;
    /**
     * Index of each team's active player, within 0-9 and 10-19; -1 while layoutTeams rebuilds
     * them.
     */
    public static int selectedPlayer = -1;
    public static int selectedPlayerAway = -1;
    /**
     * Receiver chosen in state 9; onKeyPress cycles it over 0-9 and updatePassing passes to it.
     */
    public static int passTarget = -1;

    public static final int ballDistances[] = new int[22];
    public static final int playerStats[][] = new int[22][2];

    private static GameEngine instance;
    /**
     * Kit team indices into countryNamesSelected[1], passed to Player.init and loadPlayerImage.
     */
    private static int homeTeam = 0;
    private static int awayTeam = 0;
    private static int formationHome = 0;
    private static int formationAway = 0;

    private static int homeScore = 0;
    private static int awayScore = 0;
    /**
     * Seconds per half, taken from matchTimes.
     */
    private static int timeLimitSec = 60;
    /**
     * 0 in the first half, 1 after checkTimeUp has called half time.
     */
    private static int half = 0;
}
