/*
 * Keeps settings and progress as byte arrays and persists them in record stores. getSavedValue
 * reads gameValues and getCurrentValue reads menuValues. Writes to indexes 0 to 2, 8 and 9 through
 * either setter go to both arrays, while other indexes differ until resetState copies menuValues
 * over gameValues. load runs first at startup, filling both arrays and, when the Played flag byte
 * is 1, rebuilding GameEngine state from that record.
 */
import javax.microedition.rms.RecordStore;

public final class GameData {

	private static RecordStore recordStore; 
	
	private static final byte[] gameValues = new byte[12];
	
	private static byte[] menuValues = new byte[12];
	
	/**
	 * Has one row per entry of countryNames[0] and one column per GameStrings.tableHeadersSelected entry.
	 * resetState writes each row's own index into column 0.
	 */
	public static final byte[][] tableRows = new byte[GameStrings.countryNamesSelected[0].length][GameStrings.tableHeadersSelected.length];
	
	public static final byte[] dataFour = new byte[12];

	private static final byte[] opponents = new byte[12];
	
	// grid of team codes, searched by pickUnique
	private static final int[][][] gridPositions = { { { 0x0, 0x1, 0x2, 0x3 }, { 0x4, 0x5, 0x6, 0x7 },
	    { 0x8, 0x9, 0xa, 0xb }, { 0xc, 0xd, 0xe, 0xf }, { 0x10, 0x11, 0x12, 0x13 }, { 0x14, 0x15, 0x16, 0x17 }, { 0x18, 0x19, 0x1a, 0x1b },
	    { 0x1c, 0x1d, 0x1e, 0x1f } }, { { 0x0, 0x0, 0x0, 0x0 }, { 0x0, 0x0, 0x0, 0x0 }, { 0x0, 0x0, 0x0, 0x0 }, { 0x0, 0x0, 0x0, 0x0 } },
	    { { 0x0, 0x0, 0x0, 0x0 }, { 0x0, 0x0, 0x0, 0x0 } }, { { 0x0, 0x0 }, { 0x0, 0x0 } },
	    { { 0x0, 0x0 } } };
	  
	
	
	public static int getSavedValue(int idx) {
		return gameValues[idx];
	}
	
	public static int getCurrentValue(int idx) {
		return menuValues[idx];
	}
	
	
	public static void resetState() {
		for (int i = 0; i < GameStrings.countryNamesSelected[0].length; i++) {
			tableRows[i][0] = (byte)i;
		}
		for (int i = 0; i < gameValues.length; i++) {
			gameValues[i] = menuValues[i];
		}
	}
	
	/**
	 * The int is narrowed to a byte, keeping only the low 8 bits, so 200 reads back as -56.
	 */
	public static void setValue(int idx, int v) {
		gameValues[idx] = (byte) v;
		if (idx < 3 || idx == 9 || idx == 8) {
			menuValues[idx] = gameValues[idx];
		}
	}
	
	public static void setCurrentValue(int idx, int v) {
		menuValues[idx] = (byte) v;
		if (idx < 3 || idx == 9 || idx == 8) {
			gameValues[idx] = menuValues[idx];
		}
	}
	
	public static void copyPersistent() {
		menuValues[8] = gameValues[8];
		menuValues[9] = gameValues[9];
	}
	
    /**
     * Each call replaces whole stores. The Played record is opponents followed by cupRound,
     * homeNameIdx, a flag that is 1 only when mode is 1 and skipFirst is false, and awayNameIdx,
     * at the offsets load reads back.
     */
    public static void save() {
        writeRecord(menuValues, "GameData");

        byte[] record;
        record = new byte[opponents.length + 4];

        System.arraycopy(opponents, 0, record, 0, opponents.length);
        record[record.length - 4] = (byte) GameEngine.cupRound;
        record[record.length - 3] = (byte) GameEngine.homeNameIdx;
        record[record.length - 2] = (byte) ((GameEngine.mode == 1 && !MenuScreen.skipFirst) ? 1 : 0);
        record[record.length - 1] = (byte) GameEngine.awayNameIdx;

        writeRecord(record, "Played");

        record = new byte[tableRows[0].length * GameStrings.countryNamesSelected[0].length];

        for (int i = 0; i < GameStrings.countryNamesSelected[0].length; i++) {
            System.arraycopy(tableRows[i], 0, record, i * tableRows[i].length,
                    tableRows[i].length);
        }
    }

	public static void load() {
		
		// menuValues takes the returned array itself, then its bytes are copied into gameValues so
		// both start equal.
		menuValues = readRecord("GameData", gameValues.length);
		System.arraycopy(menuValues, 0, gameValues, 0, menuValues.length);

        GameStrings.setLanguage(menuValues[2]);
        SoundPlayer.soundEnabled = true;
        byte[] played = readRecord("Played", opponents.length + 4);
        try {
                // The order matters: setupMatch runs first, then opponents and cupRound are
                // restored before resetForNextRound, and awayNameIdx is written back before
                // startPlay. A stored step of 3 gives cupRound 2 and puts awayNameIdx in
                // opponents[3].
                if (played[played.length - 2] == 1) {
                    GameEngine.mode = 1;
                    GameEngine.setupMatch();
                    System.arraycopy(played, 0, opponents, 0, opponents.length);
                    GameEngine.cupRound = played[played.length - 4] - 1;
                    GameEngine.resetForNextRound();
                    GameEngine.awayNameIdx = played[played.length - 1];
                    opponents[GameEngine.cupRound + 1] = (byte) GameEngine.awayNameIdx;
                    GameEngine.startPlay();
                    MenuScreen.cursor = 0;
                    MenuScreen.skipFirst = false;
                }
        } catch (Exception e) {
                e.printStackTrace();
        }
	}
	
	/**
	 * Deleting first means the new record is the store's first, id 1, which is the id readRecord
	 * fetches. A failed delete, as when the store does not exist yet, is only logged.
	 */
	private static void writeRecord(byte[] data, String name) {

        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        
        try {
            recordStore = RecordStore.openRecordStore(name, true);
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
            System.out.println("save " + name + " " + data.length);
        } catch (Exception exc) {
            exc.printStackTrace();

            try {
                recordStore.closeRecordStore();
            } catch (Exception exc2) {
                exc2.printStackTrace();
            }
        }


    }

    /**
     * On success, returns the stored record at its stored length. On any failure, returns a
     * zero-filled array of expectedLength, where for GameData index 8 is set to 1 and indexes 1
     * and 2 stay 0.
     */
    private static byte[] readRecord(String name, int expectedLength) {

        byte[] data;
        data = new byte[expectedLength];
        
        
        try {
            recordStore = RecordStore.openRecordStore(name, false);
            data = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            System.out.println("load " + name + " " + data.length);
        } catch (Exception exc) {
            exc.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception exc2) {
                exc2.printStackTrace();
            }

            if (name == "GameData") {
                // defaults when no saved data exists
                data[1] = 0;
                data[2] = 0;
                data[8] = 1;
            }

        }

        return data;
    }

    // picks a random team that differs from the home team and from the
    // teams already stored before the given index, and stores it there
    public static int pickUnique(int range) {
        int code = GameEngine.homeNameIdx;
        int row = 0;
        int col = 0;
        int name;

        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 4; c++) {
                if (gridPositions[0][r][c] == code) {
                    row = r;
                    col = c;
                }
            }
        }

        // homeNameIdx is passed to randomExcluding as the value to avoid, so only the earlier
        // slots opponents[0] to opponents[range-1] are checked. With range 0, the first draw is
        // kept.
        do {
            name = GameEngine.randomExcept(GameStrings.countryNamesSelected[0].length, GameEngine.homeNameIdx);
            for (int i = 0; i < range; i++) {
                if (name == opponents[i]) {
                    name = -1;
                    break;
                }
            }
        } while (name == -1);
        opponents[range] = (byte) name;

        return name;
    }
}
