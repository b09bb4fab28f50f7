/*
 * Keeps settings and progress as byte arrays and persists them in record stores. getSavedValue
 * reads dataOne and getCurrentValue reads dataTwo. Writes to indexes 0 to 2, 8 and 9 through
 * either setter go to both arrays, while other indexes differ until resetState copies dataTwo over
 * dataOne. load runs first at startup, filling both arrays and, when the Played flag byte is 1,
 * rebuilding GameEngine state from that record.
 */
import javax.microedition.rms.RecordStore;

public final class GameData {

	private static RecordStore recordStore; 
	
	private static final byte[] dataOne = new byte[12];
	
	private static byte[] dataTwo = new byte[12];
	
	/**
	 * Has one row per entry of countryNames[0] and one column per GameStrings.tableHeadersSelected entry.
	 * resetState writes each row's own index into column 0.
	 */
	public static final byte[][] dataThree = new byte[GameStrings.countryNamesSelected[0].length][GameStrings.tableHeadersSelected.length];
	
	public static final byte[] dataFour = new byte[12];

	private static final byte[] dataFive = new byte[12];
	
	// grid of team codes, searched by pickUnique
	private static final int[][][] gridPositions = { { { 0x0, 0x1, 0x2, 0x3 }, { 0x4, 0x5, 0x6, 0x7 },
	    { 0x8, 0x9, 0xa, 0xb }, { 0xc, 0xd, 0xe, 0xf }, { 0x10, 0x11, 0x12, 0x13 }, { 0x14, 0x15, 0x16, 0x17 }, { 0x18, 0x19, 0x1a, 0x1b },
	    { 0x1c, 0x1d, 0x1e, 0x1f } }, { { 0x0, 0x0, 0x0, 0x0 }, { 0x0, 0x0, 0x0, 0x0 }, { 0x0, 0x0, 0x0, 0x0 }, { 0x0, 0x0, 0x0, 0x0 } },
	    { { 0x0, 0x0, 0x0, 0x0 }, { 0x0, 0x0, 0x0, 0x0 } }, { { 0x0, 0x0 }, { 0x0, 0x0 } },
	    { { 0x0, 0x0 } } };
	  
	
	
	public static int getSavedValue(int idx) {
		return dataOne[idx];
	}
	
	public static int getCurrentValue(int idx) {
		return dataTwo[idx];
	}
	
	
	public static void resetState() {
		for (int i = 0; i < GameStrings.countryNamesSelected[0].length; i++) {
			dataThree[i][0] = (byte)i;
		}
		for (int i = 0; i < dataOne.length; i++) {
			dataOne[i] = dataTwo[i];
		}
	}
	
	/**
	 * The int is narrowed to a byte, keeping only the low 8 bits, so 200 reads back as -56.
	 */
	public static void setValue(int idx, int v) {
		dataOne[idx] = (byte) v;
		if (idx < 3 || idx == 9 || idx == 8) {
			dataTwo[idx] = dataOne[idx];
		}
	}
	
	public static void setCurrentValue(int idx, int v) {
		dataTwo[idx] = (byte) v;
		if (idx < 3 || idx == 9 || idx == 8) {
			dataOne[idx] = dataTwo[idx];
		}
	}
	
	public static void copyPersistent() {
		dataTwo[8] = dataOne[8];
		dataTwo[9] = dataOne[9];
	}
	
    /**
     * Each call replaces whole stores. The Played record is dataFive followed by replayStep,
     * homeNameIdx, a flag that is 1 only when mode is 1 and skipFirst is false, and awayNameIdx,
     * at the offsets load reads back.
     */
    public static void save() {
        writeRecord(dataTwo, "GameData");

        byte[] tmp;
        tmp = new byte[dataFive.length + 4];

        System.arraycopy(dataFive, 0, tmp, 0, dataFive.length);
        tmp[tmp.length - 4] = (byte) GameEngine.replayStep;
        tmp[tmp.length - 3] = (byte) GameEngine.homeNameIdx;
        tmp[tmp.length - 2] = (byte) ((GameEngine.mode == 1 && !MenuScreen.skipFirst) ? 1 : 0);
        tmp[tmp.length - 1] = (byte) GameEngine.awayNameIdx;

        writeRecord(tmp, "Played");

        tmp = new byte[dataThree[0].length * GameStrings.countryNamesSelected[0].length];

        for (int i = 0; i < GameStrings.countryNamesSelected[0].length; i++) {
            System.arraycopy(dataThree[i], 0, tmp, i * dataThree[i].length,
                    dataThree[i].length);
        }
    }

	public static void load() {
		
		// dataTwo takes the returned array itself, then its bytes are copied into dataOne so both
		// start equal.
		dataTwo = readRecord("GameData", dataOne.length);
		System.arraycopy(dataTwo, 0, dataOne, 0, dataTwo.length);

        GameStrings.setLanguage(dataTwo[2]);
        SoundPlayer.soundEnabled = true;
        byte[] tmp2 = readRecord("Played", dataFive.length + 4);
        try {
                // The order matters: setupMatch runs first, then dataFive and replayStep are
                // restored before resetForNextRound, and awayNameIdx is written back before
                // startPlay. A stored step of 3 gives replayStep 2 and puts awayNameIdx in
                // dataFive[3].
                if (tmp2[tmp2.length - 2] == 1) {
                    GameEngine.mode = 1;
                    GameEngine.setupMatch();
                    System.arraycopy(tmp2, 0, dataFive, 0, dataFive.length);
                    GameEngine.replayStep = tmp2[tmp2.length - 4] - 1;
                    GameEngine.resetForNextRound();
                    GameEngine.awayNameIdx = tmp2[tmp2.length - 1];
                    dataFive[GameEngine.replayStep + 1] = (byte) GameEngine.awayNameIdx;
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
            System.out.println(new StringBuffer().append("save ")
                .append(name).append(" ").append(data.length).toString());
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
            System.out.println(new StringBuffer().append("load ")
                    .append(name).append(" ").append(data.length)
                    .toString());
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
        // slots dataFive[0] to dataFive[range-1] are checked. With range 0, the first draw is
        // kept.
        do {
            name = GameEngine.randomExcept(GameStrings.countryNamesSelected[0].length, GameEngine.homeNameIdx);
            for (int i = 0; i < range; i++) {
                if (name == dataFive[i]) {
                    name = -1;
                    break;
                }
            }
        } while (name == -1);
        dataFive[range] = (byte) name;

        return name;
    }
}
