/*
 * Draws and drives a J2ME menu system on a 176x208 canvas: a main list, help and about pages, five
 * option pages and one value-picking submenu. The instance field state picks both the handler
 * onKeyPress calls and the painter paint calls, while cursor, lists and scroll offsets are static
 * and so shared by every instance. setState and enterSubmenu store the leaving page's cursor in
 * savedCursors and restore the entered page's cursor, so returning to a page keeps its row.
 * Confirming a submenu writes the cursor into GameData and returns to the page that opened it.
 * loadImages has to run before paint, because the painters draw the static images directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen {

    /**
     * Page shown: 0 main menu, 1 help, 2 about, 3 to 7 the option pages, 8 the submenu; it also
     * indexes savedCursors, which has room for ten pages.
     */
    private int state = 0;

    public MenuScreen() {
    }

    /**
     * The midlet goes into a static field, so the last constructed screen's midlet is the one
     * handleMainKey closes.
     */
    public MenuScreen(GameMidlet midlet) {
        this.midlet = midlet;
    }

    public static void loadImages() {
        // Only the first image is tested, so after one full load every later call returns here.
        if (imgMenuRow != null) {
            // уже загружено
            return;
        }
        imgMenuRow = GameStrings.loadImage("/im/menu_line.png");
        imgMenuButton = GameStrings.loadImage("/im/menu_button.png");
        imgArrow = GameStrings.loadImage("/im/strelka.png");
        imgJoystick = GameStrings.loadImage("/im/joy.png");
        imgMenuScroll = GameStrings.loadImage("/im/ms.png");
        // The scroll strip holds 11 equal frames stacked vertically; drawScrollMarker shows one
        // frame by clipping to this height, e.g. a 220 px strip gives 20 px per frame (integer
        // division drops any remainder).
        menuScrollStep = imgMenuScroll.getHeight() / 11;
        imgMenuBoard = GameStrings.loadImage("/im/board.png");
        imgSubmenu = GameStrings.loadImage("/im/board2.png");
        imgBoard2 = GameStrings.loadImage("/im/board3.png");
        imgTabScreen =  GameStrings.loadImage("/im/stat_ground.png"); 
    }

    public final void setState(int state) {
        // The cursor is saved under the old state before state changes; swapping these steps would
        // file it under the new page and lose the old page's row.
        savedCursors[this.state] = cursor;
        this.state = state;
        cursor = savedCursors[state];

        if (state == 0) {
            // While skipFirst hides the first main entry, cursor still counts in the full list, so
            // a stored 0 would point at a hidden row and is moved to 1.
            if (skipFirst && cursor == 0) {
                ++cursor;
            }
            if (skipFirst) {
                // The visible list is mainMenuSelected minus its first entry; paintMainMenu
                // subtracts one from cursor to index it.
                menuItems = new String[GameStrings.mainMenuSelected.length - 1];
                for (int i = 0; i < GameStrings.mainMenuSelected.length - 1; i++) {
                    menuItems[i] = GameStrings.mainMenuSelected[i + 1];
                }
            } else {
                menuItems = new String[GameStrings.mainMenuSelected.length];
                for (int i = 0; i < GameStrings.mainMenuSelected.length; i++) {
                    menuItems[i] = GameStrings.mainMenuSelected[i];
                }
            }
        } else if (state == 1) {
            // Entering help rewraps the text for the current variant so lines matches what
            // paintHelp and handleHelpKey expect.
            wrapText();
        }
    }

    private void enterSubmenu(int menuIdx) {
        // The page that opens the submenu keeps its own row, which setState restores when the
        // submenu closes.
        savedCursors[state] = cursor;
        state = 8;
        menuIndex = menuIdx;
        // The list opens on the stored choice for this setting rather than on a remembered cursor.
        cursor = GameData.getCurrentValue(menuIdx);
        // Must come after menuIndex and cursor are set, because cases 10 and 11 convert the cursor
        // they find.
        loadSubmenuItems();
    }

    /**
     * menuIndex picks both the value list and its heading; it also decides in handleSubmenuKey
     * where the chosen cursor is stored and which page is shown next.
     */
    private static void loadSubmenuItems() {
        // Cases 0 to 9 only point at existing arrays; cases 10 and 11 build a new, shorter array
        // on each call.
        switch (menuIndex) {
            case 0:
                currentItems = GameStrings.settingOptionsSelected[0];
                heading = GameStrings.settingsNamesSelected[0];
                break;
            case 1:
                currentItems = GameStrings.settingOptionsSelected[1];
                heading = GameStrings.settingsNamesSelected[1];
                break;
            case 2:
                currentItems = GameStrings.settingOptionsSelected[2];
                heading = GameStrings.settingsNamesSelected[2];
                break;
            case 3:
                currentItems = GameStrings.matchOptionsSelected[2];
                heading = GameStrings.matchLabelsSelected[2];
                break;
            case 4:
                currentItems = GameStrings.matchOptionsSelected[3];
                heading = GameStrings.matchLabelsSelected[3];
                break;
            case 5:
                currentItems = GameStrings.matchOptionsSelected[4];
                heading = GameStrings.matchLabelsSelected[4];
                break;
            case 6:
                currentItems = GameStrings.countryNamesSelected[0];
                heading = GameStrings.teamInfoSelected[0];
                break;
            case 7:
                currentItems = GameStrings.countryNamesSelected[1];
                heading = GameStrings.teamInfoSelected[1];
                break;
            case 8:
                currentItems = GameStrings.countryNamesSelected[2];
                heading = GameStrings.teamInfoSelected[2];
                break;
            case 9:
                currentItems = GameStrings.countryNamesSelected[3];
                heading = GameStrings.teamInfoSelected[3];
                break;
            case 10: {
                // list without the entry selected in submenu 6
                int shift = 0;
                // Example: full list A,B,C,D with submenu 6 at 1: i=0 copies A, i=1 sets shift and
                // copies C, i=2 copies D, giving A,C,D; if the excluded index is the last one the
                // loop never meets it and simply stops one short.
                currentItems = new String[GameStrings.countryNamesSelected[0].length - 1];
                for (int i = 0; i < currentItems.length; i++) {
                    // Comparing i, not i+shift, is enough: once shift is set, i moves past the
                    // excluded index and never equals it again.
                    if (i != GameData.getCurrentValue(6)) {
                        currentItems[i] = GameStrings.countryNamesSelected[0][i + shift];
                    } else {
                        shift = 1;
                        currentItems[i] = GameStrings.countryNamesSelected[0][i + shift];
                    }
                }
                heading = GameStrings.teamFieldsSelected[0];

                // The stored selection is an index in the full list; positions at or past the
                // removed entry move up by one to match the shortened list. handleSubmenuKey undoes
                // this before saving.
                if (cursor >= GameData.getCurrentValue(6)) {
                    // Example: excluded index 1, stored choice 3 (D) becomes 2, which is D in
                    // A,C,D.
                    --cursor;
                }
                if (cursor < 0) {
                    // A stored 0 with the excluded entry at 0 becomes -1 above and is clamped to
                    // the first row.
                    cursor = 0;
                }
                break;
            }
            case 11: {
                // list without the entry selected in submenu 7
                int shift = 0;
                // Same construction as case 10, taking the second country list and excluding the
                // entry chosen in submenu 7.
                currentItems = new String[GameStrings.countryNamesSelected[1].length - 1];
                for (int i = 0; i < currentItems.length; i++) {
                    if (i != GameData.getCurrentValue(7)) {
                        currentItems[i] = GameStrings.countryNamesSelected[1][i + shift];
                    } else {
                        shift = 1;
                        currentItems[i] = GameStrings.countryNamesSelected[1][i + shift];
                    }
                }
                heading = GameStrings.teamFieldsSelected[1];

                // Same full-to-short conversion as case 10, against submenu 7's choice.
                if (cursor >= GameData.getCurrentValue(7)) {
                    --cursor;
                }
                if (cursor < 0) {
                    cursor = 0;
                }
                break;
            }
        }
    }

    /**
     * Rebuilds the current page's derived lists the same way setState does, but without touching
     * savedCursors.
     */
    public final void onEnter() {
        if (state == 0) { // mainmenu

            // Same full-list cursor rule as in setState for the hidden first entry.
            if (skipFirst && cursor == 0) {
                ++cursor;
            }
            if (skipFirst) {
                menuItems = new String[GameStrings.mainMenuSelected.length - 1];
                for (int i = 0; i < GameStrings.mainMenuSelected.length - 1; i++) {
                    menuItems[i] = GameStrings.mainMenuSelected[i + 1];
                }
            } else {
                menuItems = new String[GameStrings.mainMenuSelected.length];
                for (int i = 0; i < GameStrings.mainMenuSelected.length; i++) {
                    menuItems[i] = GameStrings.mainMenuSelected[i];
                }
            }
        } else if (state == 1) { // help
            wrapText();
        } else if (state == 8) { // submenu

            // The country lists convert a full-list cursor, so a shortened-list one goes back first.
            if (menuIndex >= 10 && cursor >= GameData.getCurrentValue(menuIndex - 4)) {
                // menuIndex - 4 maps submenu 10 to 6 and 11 to 7, the pages whose choice was left
                // out; e.g. excluded 1 and short cursor 1 become 2, which loadSubmenuItems turns
                // back into 1.
                ++cursor;
            }
            loadSubmenuItems();
        }
    }

    public final void onShow() {
    }

    public final void onKeyPress(int keyCode) {
        // Keys are dropped while painted is false, which paint clears by setting it after its
        // first frame.
        if (!painted) {
            return;
        }
        switch (state) {
            case 0: // mainmenu
                handleMainKey(keyCode);
                break;
            case 1: // help
                handleHelpKey(keyCode);
                break;
            case 2: // about
                handleAboutKey(keyCode);
                break;
            case 3:
                handleProfileKey(keyCode);
                break;
            case 4:
                handleSettingsKey(keyCode);
                break;
            case 5:
                handleHomeTeamKey(keyCode);
                break;
            case 6:
                handleTableKey(keyCode);
                break;
            case 7:
                handleCpuTeamKey(keyCode);
                break;
            case 8: // submenu
                handleSubmenuKey(keyCode);
        }
    }

    private void handleMainKey(int keyCode) {
        // -5 and '5' select; cases that start play return at once so the navigation switch below
        // never runs for them.
        if (keyCode == -5 || keyCode == '5') {
            switch (cursor) {
                case 0:
                    // After this choice the first main entry is no longer hidden the next time the
                    // list is built.
                    skipFirst = false;
                    GameData.copyPersistent();
                    switchTo(GameMidlet.gameScreen);
                    return;
                case 1:
                    GameData.resetState();
                    GameEngine.setupMatch();
                    switchTo(GameMidlet.gameScreen);
                    // Case 1 clears skipFirst as well, while case 2 leaves it as it was.
                    skipFirst = false;
                    return;
                case 2:
                    GameData.resetState();
                    GameEngine.startMatch();
                    switchTo(GameMidlet.gameScreen);
                    return;
                case 3:
                    setState(3);
                    break;
                case 4:
                    setState(4);
                    break;
                case 5:
                    setState(1); // help
                    break;
                case 6:
                    setState(2); // about
                    break;
                case 7:
                    midlet.destroyApp(true);
                    break;
            }
        }
        // Select keys match none of these cases, so after choosing a page only the state changes
        // here.
        switch (keyCode) {
            case -4:
            case -2:
            case '6':
            case '8':
                // Moving forward from the last entry (7) wraps to the first reachable one: 1 while
                // the first entry is hidden, else 0.
                if (cursor == 7) {
                    if (skipFirst) {
                        cursor = 1;
                    } else {
                        cursor = 0;
                    }
                } else {
                    // In this branch cursor is below 7 for in-range values, so this adds one.
                    cursor += (cursor == 7 ? 0 : 1);
                }
                // Starts the slide: paintMainMenu shifts rows by scrollOffset*4/2, here +16 px,
                // one row, cancelling the jump from the cursor change, then steps back one unit
                // per frame over 8 frames.
                scrollOffset = -8;
                break;
            case -3:
            case -1:
            case '2':
            case '4':
                if (cursor == 1) {
                    // Backward wrap from 1 goes to 7 when entry 0 is hidden, else to the now
                    // visible entry 0.
                    cursor = skipFirst ? 7 : 0;
                } else if (cursor == 0) {
                    cursor = 7;
                } else {
                    // For cursors 2 to 7 this subtracts one; the guard holds it at the first
                    // visible row.
                    cursor -= (cursor == (skipFirst ? 1 : 0) ? 0 : 1);
                }
                // Positive offset pushes rows up 16 px so the list slides downward into place.
                scrollOffset = 8;
                break;
        }
    }

    private void handleHelpKey(int keyCode) {
        // -7/'3' returns to the main menu, -6/'1' swaps help texts, up and down scroll one line.
        if (keyCode != -7 && keyCode != '3') {
            if (keyCode != -6 && keyCode != '1') {
                switch (keyCode) {
                    case -2:
                    case '8':
                        // cursor is the first shown line; scrolling stops once 8 lines remain
                        // below it.
                        cursor += (cursor == lines.length - 8 ? 0 : 1);
                        break;
                    case -1:
                    case '2':
                        cursor -= (cursor == 0 ? 0 : 1);
                }
                return;
            }
            // Switching text rewraps and restarts at the top, since the old line index may not fit
            // the other text.
            variant = (variant == 0 ? 1 : 0);
            wrapText();
            cursor = 0;
            return;
        }
        setState(0);
    }

    private void handleAboutKey(int keyCode) {
        if (keyCode == -7 || keyCode == '3') {
            setState(0);
        }
    }

    private void handleProfileKey(int keyCode) {
        if (keyCode != -7 && keyCode != '3') {
            // Both -5/'5' and -6/'1' confirm here; rows 0 and 1 open pages 5 and 7, rows 2 to 4
            // open submenus 3 to 5.
            if (keyCode == -5 || keyCode == '5' || keyCode == -6 || keyCode == '1') {
                switch (cursor) {
                    case 0:
                        setState(5);
                        break;
                    case 1:
                        setState(7);
                        break;
                    case 2:
                        enterSubmenu(3);
                        break;
                    case 3:
                        enterSubmenu(4);
                        break;
                    case 4:
                        enterSubmenu(5);
                        break;

                }
            }
            switch (keyCode) {
                case -2:
                case '8':
                    // The lower bound of the page follows the number of match labels, which
                    // matches the rows drawn by paintProfile.
                    cursor += (cursor == GameStrings.matchLabelsSelected.length - 1 ? 0 : 1);
                    break;
                case -1:
                case '2':
                    cursor -= (cursor == 0 ? 0 : 1);
                    break;
            }
            return;
        }
        setState(0);
    }

    private void handleSettingsKey(int keyCode) {
        if (keyCode != -7 && keyCode != '3') {
            // Rows 0 to 2 open submenus 0 to 2 for the three settings names paintSettings draws.
            if (keyCode == -5 || keyCode == '5' || keyCode == -6 || keyCode == '1') {
                switch (cursor) {
                    case 0:
                        enterSubmenu(0);
                        break;
                    case 1:
                        enterSubmenu(1);
                        break;
                    case 2:
                        enterSubmenu(2);
                        break;

                }
            }
            switch (keyCode) {
                case -2:
                case '8':
                    cursor += (cursor == 1 ? 0 : 1);
                    break;
                case -1:
                case '2':
                    cursor -= (cursor == 0 ? 0 : 1);
                    break;

            }
            return;
        }
        setState(0);
    }

    private void handleHomeTeamKey(int keyCode) {
        if (keyCode != -7 && keyCode != '3') {
            // Rows 0 to 3 open submenus 6 to 9, one per entry in teamInfoSelected.
            if (keyCode == -5 || keyCode == '5' || keyCode == -6 || keyCode == '1') {
                switch (cursor) {
                    case 0:
                        enterSubmenu(6);
                        break;
                    case 1:
                        enterSubmenu(7);
                        break;
                    case 2:
                        enterSubmenu(8);
                        break;
                    case 3:
                        enterSubmenu(9);
                        break;
                }
            }
            switch (keyCode) {
                case -2:
                case '8':
                    cursor += (cursor == 3 ? 0 : 1);
                    break;
                case -1:
                case '2':
                    cursor -= (cursor == 0 ? 0 : 1);
                    break;
            }
            return;
        }
        // Back leads to page 3, the page that opens this one, rather than to the main menu.
        setState(3);
    }

    private void handleTableKey(int keyCode) {
        // No select action here; left/right move the first shown column and up/down the first
        // shown row.
        if (keyCode != -7 && keyCode != '3') {
            switch (keyCode) {
                case -4:
                case '6':
                    // At most columnWidths.length - 1, so at least the last column stays on
                    // screen.
                    columnOffset += (columnOffset == columnWidths.length - 1 ? 0 : 1);
                    break;
                case -3:
                case '4':
                    columnOffset -= (columnOffset == 0 ? 0 : 1);
                    break;
                case -2:
                case '8':
                    // Row scrolling stops once 6 rows of the country list remain below rowOffset.
                    rowOffset += (rowOffset == GameStrings.countryNamesSelected[0].length - 6 ? 0 : 1);
                    break;
                case -1:
                case '2':
                    rowOffset -= (rowOffset == 0 ? 0 : 1);
                    break;
            }
            return;
        }
        setState(0);
    }

    private void handleCpuTeamKey(int keyCode) {
        if (keyCode != -7 && keyCode != '3') {
            // Rows 0 and 1 open submenus 10 and 11, the lists that leave out the team picked on
            // page 5.
            if (keyCode == -5 || keyCode == '5' || keyCode == -6 || keyCode == '1') {
                switch (cursor) {
                    case 0:
                        enterSubmenu(10);
                        break;
                    case 1:
                        enterSubmenu(11);
                        break;
                }
            }
            switch (keyCode) {
                case -2:
                case '8':
                    cursor += (cursor == 1 ? 0 : 1);
                    break;
                case -1:
                case '2':
                    cursor -= (cursor == 0 ? 0 : 1);
                    break;
            }
            return;
        }
        // Back returns to page 3, the page that opened this one.
        setState(3);
    }

    /**
     * Confirm stores cursor into GameData under menuIndex and back discards it; both then reopen
     * the page that owns menuIndex, whose row setState restores.
     */
    private void handleSubmenuKey(int keyCode) {
        if (keyCode != -7 && keyCode != '3') {
            // Keys other than select and back move inside the value list. -50 and '#' toggle the
            // two-value list of setting 2 depending on isNokia; '*' toggles setting 1.
            if (keyCode != -6 && keyCode != '1' && keyCode != -5 && keyCode != '5') {
                // scrollOffset is only set when the cursor can actually move, so pressing at
                // either end does not start a slide.
                switch (keyCode) {
                    case -50:
                        if (GameMidlet.isNokia && menuIndex == 2) {
                            cursor = (cursor == 0 ? 1 : 0);
                        }

                        break;
                    case -2:
                    case '8':
                        if (cursor < currentItems.length - 1) {
                            scrollOffset = -8;
                        }
                        cursor += (cursor == currentItems.length - 1 ? 0 : 1);
                        break;
                    case -1:
                    case '2':
                        if (cursor > 0) {
                            scrollOffset = 8;
                        }
                        cursor -= (cursor == 0 ? 0 : 1);
                        break;
                    case '#':
                        if (!GameMidlet.isNokia && menuIndex == 2) {
                            cursor = (cursor == 0 ? 1 : 0);
                        }

                        break;
                    case '*':
                        if (menuIndex == 1) {
                            cursor = (cursor == 0 ? 1 : 0);
                        }
                        break;
                }
                return;
            }
            // Confirm keys arrive here; the target page for each group matches the page whose
            // handler opened it.
            switch (menuIndex) {
                case 0:
                case 1:
                case 2:
                    GameData.setCurrentValue(menuIndex, cursor);
                    // After any of settings 0 to 2 is stored, the language is reapplied from
                    // GameData.getSavedValue(2) before the settings page is rebuilt.
                    GameStrings.setLanguage(GameData.getSavedValue(2));
                    setState(4);
                    break;
                case 3:
                case 4:
                case 5:
                    GameData.setCurrentValue(menuIndex, cursor);
                    setState(3);
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    GameData.setCurrentValue(menuIndex, cursor);
                    setState(5);
                    break;
                case 10:
                    // Turns the short-list index back into a full-list index, e.g. excluded 1 and
                    // short cursor 1 (C) give 2, C's place in A,C,D's source A,B,C,D.
                    if (cursor >= GameData.getCurrentValue(6)) {
                        ++cursor;
                    }
                    GameData.setCurrentValue(menuIndex, cursor);
                    setState(7);
                    break;
                case 11:
                    if (cursor >= GameData.getCurrentValue(7)) {
                        ++cursor;
                    }
                    GameData.setCurrentValue(menuIndex, cursor);
                    setState(7);
                    break;
            }
            return;
        }
        // Back leaves GameData unchanged and only returns to the owning page.
        switch (menuIndex) {
            case 0:
            case 1:
            case 2:
                setState(4);
                break;
            case 3:
            case 4:
            case 5:
                setState(3);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                setState(5);
                break;
            case 10:
            case 11:
                setState(7);
                break;
        }
    }

    public final void paint(Graphics g) {
        // The board image is drawn first on every frame so each page paints over a fresh
        // background.
        g.drawImage(imgMenuBoard, 0, 0, Graphics.LEFT | Graphics.TOP);
        switch (state) {
            case 0: // mainmenu
                paintMainMenu(g);
                break;
            case 1: // help
                paintHelp(g);
                break;
            case 2: // about
                paintAbout(g);
                break;
            case 3:
                paintProfile(g);
                break;
            case 4:
                paintSettings(g);
                break;
            case 5:
                paintHomeTeam(g);
                break;
            case 6:
                paintTable(g);
                break;
            case 7:
                paintCpuTeam(g);
                break;
            case 8: // submenu
                paintSubmenu(g);
        }
        // The first frame asks DisplayHolder.instance to service repaints and then opens
        // onKeyPress to keys.
        if (!painted) {
            DisplayHolder.instance.serviceRepaints();
            painted = true;
        }
    }

    // menu  
    private void paintMainMenu(Graphics g) {
        // Rows are 16 px apart and the cursor row sits at y 112 (45 + 4*16 + 3) when no slide is
        // running.
        drawTitle(GameStrings.menuLabelsSelected[0], g);
        g.drawImage(imgSubmenu, 88, 45, Graphics.HCENTER | Graphics.TOP);

        g.setFont(boldFont);

        // Converts the full-list cursor into an index in menuItems when the first entry is hidden.
        int pos = skipFirst ? cursor - 1 : cursor;
        int scrollSpeedFactor = 4;

        g.setClip(0, 60, 176, 208);

        // Indexes from -4 to length+3 draw wrapped copies, so idx -1 shows the last entry and idx
        // length shows entry 0, making the list look circular.
        for (int idx = -4; idx < menuItems.length + 4; ++idx) {
            int yPosition = 45 + (idx - pos + 4) * 16 - scrollOffset * scrollSpeedFactor / 2 + 3;
            // Outside a slide only rows between y 29 and 192 are drawn; during a slide all are
            // tried and the clip hides the rest.
            if (yPosition >= 29 && yPosition <= 192 || scrollOffset != 0) {
                // Fade by distance from the cursor: with 7 items the divisor is 32, so one row
                // away gives 192, two give 128, three give 64, which the 92 threshold hides; the
                // list needs more than 3 items or the divisor is zero or negative.
                int brightness = 255 - Math.abs((((pos - idx) * 8) + scrollOffset) * 255 / ((menuItems.length - 3) * 8));
                if (brightness < 0) {
                    brightness = 0;
                }
                if (92 <= brightness) {
                    // Red stays full while green and blue follow brightness, so the cursor row is
                    // white and neighbours turn redder.
                    g.setColor(0xFF, brightness, brightness);
                    if (idx < 0) {
                        g.drawString(menuItems[menuItems.length + idx], 50, yPosition, Graphics.LEFT | Graphics.TOP);
                    } else if (idx >= menuItems.length) {
                        g.drawString(menuItems[idx - menuItems.length], 50, yPosition, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawString(menuItems[idx], 50, yPosition, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }

        // Each frame moves the slide one unit toward 0, so the animation only advances while
        // frames keep being painted.
        if (scrollOffset < 0) {
            ++scrollOffset;
        }
        if (scrollOffset > 0) {
            --scrollOffset;
        }
    }

    // help 
    private void paintHelp(Graphics g) {
        drawTitle(GameStrings.menuLabelsSelected[4], g);
        g.drawImage(imgBoard2, 88, 45, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.setClip(0, 65, 176, 123);
        g.setFont(boldFont);
        // Visible lines equal clip height over font height, cut down near the end so no index runs
        // past lines.
        int count = g.getClipHeight() / boldFont.getHeight();
        if (count + cursor >= lines.length) {
            count = lines.length - cursor;
        }
        for (int i = cursor; i < count + cursor; i++) {
            // Lines start at y 65 below the board, one font height apart.
            g.drawString(lines[i], 30, 45 + (i - cursor) * boldFont.getHeight() + 20, Graphics.LEFT | Graphics.TOP);
        }
        if (cursor > 0) {
            // The clip keeps only the arrow image's upper half, shown when lines lie above the
            // first shown one.
            g.setClip(0, 65, 176, imgArrow.getHeight() / 2);
            g.drawImage(imgArrow, 10, 65, Graphics.LEFT | Graphics.TOP);
        }
        if (count < lines.length - cursor) {
            // Clip and offset keep only the arrow image's lower half, placed at the bottom of the
            // text, shown when lines remain below.
            g.setClip(0, 65 + count * boldFont.getHeight() - imgArrow.getHeight() / 2, 176, imgArrow.getHeight() / 2);

            g.drawImage(imgArrow, 10, 65 + count * boldFont.getHeight() - imgArrow.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        // Left soft key label switches between two texts by variant, matching the toggle in
        // handleHelpKey.
        drawFooter(GameStrings.menuLabelsSelected[16 + variant], 0, g);
        drawFooter(GameStrings.menuLabelsSelected[6], 1, g);
    }

    // about 
    private void paintAbout(Graphics g) {
        drawTitle(GameStrings.menuLabelsSelected[5], g);
        g.drawImage(imgBoard2, 88, 45, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.setFont(boldFont);
        for (int i = 0; i < GameStrings.credits.length; i++) {
            // Credit rows are 16 px apart starting at y 75, with no scrolling.
            g.drawString(GameStrings.credits[i], 10, 75 + i * 16, Graphics.LEFT | Graphics.TOP);
        }
        drawFooter(GameStrings.menuLabelsSelected[6], 1, g);
    }

    private void paintProfile(Graphics g) {
        drawTitle(GameStrings.menuLabelsSelected[1], g);
        // The strip frame equals cursor and the row is cursor+1, because drawButton rows start at
        // index 1.
        drawScrollMarker(cursor, cursor + 1, g);
        for (int i = 0; i < GameStrings.matchLabelsSelected.length; i++) {
            drawButton(GameStrings.matchLabelsSelected[i], i + 1, g);
        }
        g.setFont(boldFont);
        drawFooter(GameStrings.menuLabelsSelected[9], 0, g);
        drawFooter(GameStrings.menuLabelsSelected[8], 1, g);
    }

    private void paintSettings(Graphics g) {
        drawTitle(GameStrings.menuLabelsSelected[2], g);
        // Settings use strip frames from 4 on, so each page takes its own part of the 11-frame
        // strip.
        drawScrollMarker(cursor + 4, cursor + 1, g);
        for (int i = 0; i < GameStrings.settingsNamesSelected.length; i++) {
            drawButton(GameStrings.settingsNamesSelected[i], i + 1, g);
        }
        g.setFont(boldFont);
        drawFooter(GameStrings.menuLabelsSelected[9], 0, g);
        drawFooter(GameStrings.menuLabelsSelected[8], 1, g);
    }

    private void paintHomeTeam(Graphics g) {
        drawTitle(GameStrings.matchLabelsSelected[0], g);
        // Frames from 7 on; with four rows the last frame used is 10, the strip's last.
        drawScrollMarker(cursor + 7, cursor + 1, g);
        for (int i = 0; i < GameStrings.teamInfoSelected.length; i++) {
            drawButton(GameStrings.teamInfoSelected[i], i + 1, g);
        }
        g.setFont(boldFont);
        drawFooter(GameStrings.menuLabelsSelected[9], 0, g);
        drawFooter(GameStrings.menuLabelsSelected[8], 1, g);
    }

    private void paintTable(Graphics g) {
        drawTitle(GameStrings.mainMenuSelected[5], g);
        g.drawImage(imgTabScreen, 88, 60, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(imgJoystick, 166, 40, Graphics.RIGHT | Graphics.VCENTER);
        g.setFont(boldFont);
        // Column 0 holds country names at a fixed 75 px; the others are sized each frame from the
        // header width plus 20 px.
        columnWidths[0] = 75;
        for (int i = 1; i < columnWidths.length; i++) {
            columnWidths[i] = boldFont.stringWidth(GameStrings.tableHeadersSelected[i]) + 20;
        }
        int startX = 0;
        // Drawing starts at x 0 from columnOffset, so columns left of it scroll off screen; a
        // divider is drawn at each column's right edge.
        for (int i = columnOffset; i < columnWidths.length; i++) {
            g.setColor(0xFFFFFF);
            g.drawString(GameStrings.tableHeadersSelected[i], columnWidths[i] / 2 + startX, 62, Graphics.HCENTER | Graphics.TOP);
            startX += columnWidths[i];
            g.setColor(0x8888FF);
            g.drawLine(startX, 62, startX, 73);
        }
        // One 16 px row of the background image is taken by the headers.
        int rowsVisible = imgTabScreen.getHeight() / 16 - 1;
        if (rowsVisible + rowOffset > GameStrings.countryNamesSelected[0].length) {
            rowsVisible = GameStrings.countryNamesSelected[0].length - rowOffset;
        }
        int currentX = 0;
        g.setColor(0xEEEEFF);
        for (int r = rowOffset; r < rowsVisible + rowOffset; r++) {
            for (int c = columnOffset; c < columnWidths.length; c++) {
                if (c > 0) {
                    // Columns past 0 hold numbers printed as text; column 0 holds an index into
                    // the first country list.
                    g.drawString("" + GameData.tableRows[r][c], columnWidths[c] / 2 + currentX, 62 + (r - rowOffset) * 16 + 16, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(GameStrings.countryNamesSelected[0][GameData.tableRows[r][c]], columnWidths[c] / 2 + currentX, 62 + (r - rowOffset) * 16 + 16, Graphics.HCENTER | Graphics.TOP);
                }
                currentX += columnWidths[c];
            }
            currentX = 0;
        }
        g.setFont(boldFont);
        drawFooter(GameStrings.menuLabelsSelected[8], 1, g);
    }

    private void paintCpuTeam(Graphics g) {
        drawTitle(GameStrings.matchLabelsSelected[1], g);
        drawScrollMarker(cursor + 7, cursor + 1, g);
        for (int i = 0; i < GameStrings.teamFieldsSelected.length; i++) {
            drawButton(GameStrings.teamFieldsSelected[i], i + 1, g);
        }
        g.setFont(boldFont);
        drawFooter(GameStrings.menuLabelsSelected[9], 0, g);
        drawFooter(GameStrings.menuLabelsSelected[8], 1, g);
    }

    // submenu  
    private void paintSubmenu(Graphics g) {
        drawTitle(heading, g);
        g.drawImage(imgSubmenu, 88, 45, Graphics.HCENTER | Graphics.TOP);

        g.setFont(boldFont);

        int scrollSpeedFactor = 4;

        g.setClip(0, 60, 176, 208);

        for (int idx = 0; idx < currentItems.length; idx++) {
            // Same layout, slide and fade as paintMainMenu, without wrapping and with cursor
            // indexing currentItems directly.
            int yPosition = 45 + (idx - cursor + 4) * 16 - scrollOffset * scrollSpeedFactor / 2 + 3;
            if (yPosition >= 29 && yPosition <= 192 || scrollOffset != 0) {
                int brightness = 255 - Math.abs((((cursor - idx) * 8) + scrollOffset) * 255 / ((menuItems.length - 3) * 8));
                if (brightness < 0) {
                    brightness = 0;
                }
                if (92 <= brightness) {
                    g.setColor(0xFF, brightness, brightness);
                    g.drawString(currentItems[idx], 47, yPosition, Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        if (scrollOffset < 0) {
            ++scrollOffset;
        }
        if (scrollOffset > 0) {
            --scrollOffset;
        }

        drawFooter(GameStrings.menuLabelsSelected[7], 0, g);
        drawFooter(GameStrings.menuLabelsSelected[8], 1, g);
    }

    private static void drawButton(String label, int index, Graphics g) {
        // Buttons are 23 px apart from y 83 for index 1, drawn against the right edge.
        g.drawImage(imgMenuButton, 176, 60 + index * 23, Graphics.RIGHT | Graphics.TOP);
        g.setColor(0x222222);
        g.setFont(boldFont);
        // The label is drawn twice, dark one pixel right then white, giving a shadow.
        g.drawString(label, 72, 65 + index * 23, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.setFont(boldFont);
        g.drawString(label, 71, 65 + index * 23, Graphics.LEFT | Graphics.TOP);
    }

    private static void drawScrollMarker(int position, int index, Graphics g) {
        // Example: step 20, position 2, row 1: the clip spans y 82 to 102 and the strip's top
        // lands at 42, so its rows 40 to 59, frame 2, show through.
        g.setClip(0, 59 + index * 23, 176, menuScrollStep);
        g.drawImage(imgMenuScroll, 11, 59 + index * 23 - position * menuScrollStep, Graphics.LEFT | Graphics.TOP);
        // The clip is widened again so the row bar image is drawn in full.
        g.setClip(0, 0, 176, 208);
        g.drawImage(imgMenuRow, 0, 57 + index * 23, Graphics.LEFT | Graphics.TOP);
    }

    private static void drawTitle(String text, Graphics g) {
        // Painters leave narrowed clips behind, so each title resets the clip to the full screen
        // first.
        g.setClip(0, 0, 176, 208);
        g.setFont(largeFont);
        g.setColor(0xFFFFFF);
        g.drawString(text, 174, 4, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * pos 0 is the left soft key label and 1 the right one.
     */
    private static void drawFooter(String label, int pos, Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setFont(boldFont);
        if (pos == 0) {
            g.setColor(0xFFFFFF);
            // A label under 50 px wide is centred at x 25, e.g. 40 px spans 5 to 45; wider ones
            // are pinned to the screen edge so they stay on screen.
            if (boldFont.stringWidth(label) / 2 < 25) {
                g.drawString(label, 25, 207, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                g.drawString(label, 1, 207, Graphics.LEFT | Graphics.BOTTOM);
            }
        } else {
            g.setColor(0xFFFFFF);
            if (boldFont.stringWidth(label) / 2 < 25) {
                // Mirror of the left side: centred at x 151, otherwise right-aligned at x 175.
                g.drawString(label, 151, 207, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                g.drawString(label, 175, 207, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    private static void wrapText() {
        // Variant 1 uses the ready-made controls text without wrapping.
        if (variant == 1) {
            lines = GameStrings.controlsHelp;
            return;
        }
        // Each bounds row holds a line's start and end, with one row per ten characters of text.
        int[][] bounds = new int[GameStrings.helpTextRu.length() / 10][2];
        char[] bytes = GameStrings.helpTextRu.toCharArray();
        int lineIndex = 0;
        bounds[lineIndex][0] = 0;

        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '\n') {
                // The newline itself is left out, since the line ends at i and the next starts at
                // i+1.
                bounds[lineIndex][1] = i;
                bounds[++lineIndex][0] = i + 1;
            } else if (boldFont.substringWidth(GameStrings.helpTextRu, bounds[lineIndex][0], i - bounds[lineIndex][0]) >= 135) {
                int j = i;
                // Walks back to the last space after the line start; if none is found the word is
                // left whole and the line keeps growing.
                while (j > bounds[lineIndex][0]) {
                    if (bytes[j] == ' ') {
                        bounds[lineIndex][1] = j;
                        // Resuming after the space rechecks the following characters against the
                        // new line start.
                        i = j;
                        bounds[++lineIndex][0] = j + 1;
                        break;
                    }
                    --j;
                }
            }
        }
        // The final line always runs to the end of the text.
        bounds[lineIndex][1] = bytes.length;
        lines = new String[lineIndex + 1];

        for (int i = 0; i < lineIndex + 1; i++) {
            lines[i] = GameStrings.helpTextRu.substring(bounds[i][0], bounds[i][1]);
        }
    }
    private static Image imgMenuRow;
    private static Image imgMenuButton;
    private static Image imgArrow;
    private static Image imgJoystick;
    private static Image imgMenuScroll;
    private static int menuScrollStep;
    private static Image imgMenuBoard;
    private static Image imgSubmenu;
    private static Image imgBoard2;
    private static Image imgTabScreen;
    /**
     * One width per table column, eight columns, filled by paintTable.
     */
    public static final int[] columnWidths = new int[8];
    /**
     * Meaning depends on state: a row on option pages, the first shown line in help, a full-list
     * entry in the main menu, a list index in the submenu.
     */
    public static int cursor = 0;
    private static int columnOffset = 0;
    private static int rowOffset = 0;
    /**
     * One stored cursor per state value, written on each state change.
     */
    private static final int[] savedCursors = new int[10];
    /**
     * Picks the help text: 0 the wrapped long text, 1 the controls text.
     */
    public static int variant = 0;
    public static String[] lines;
    /**
     * Slide offset between -8 and 8, stepped toward 0 on each painted frame.
     */
    private static int scrollOffset = 0;
    /**
     * While true the main menu hides its first entry; choices 0 and 1 clear it.
     */
    public static boolean skipFirst = true;
    private static String[] menuItems;
    private static String[] currentItems;
    /**
     * Which setting the submenu edits; it picks the list, the heading, the GameData slot and the
     * page to return to.
     */
    private static int menuIndex = 0;
    private static GameMidlet midlet;
    private static String heading = "";
    /**
     * Gate for onKeyPress, set after the first painted frame.
     */
    public static boolean painted = false;
}
