/*
 * Holds the game's display text in Russian and English tables and loads images from the
 * application's resources. The Russian and English tables are parallel, position for position,
 * apart from the country lists. Public ...Selected fields each point at one version so callers
 * index a single table, and all of them start on the Russian tables. setLanguage stores a language
 * index and hands it to GameData. Images come either straight from a resource path or from a PNG
 * whose PLTE chunk is overwritten with bytes from another resource, after which the chunk CRC is
 * recomputed and the image decoded; the base PNG bytes stay in a static buffer between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// All game tables
public final class GameStrings {
   
	/**
	 * Current language index, written by setLanguage; starts at 0 when the class loads.
	 */
	public static int language = 0;
    
	/**
	 * Credits have a single version and no ...Selected counterpart, so they show the same text
	 * whatever the language.
	 */
	public static final String[] credits = {
		"(c) Издатель: Example Publisher",
		"    www.publisher.example",
		"",
		"",
		"(c) Разработчик: Example Studio",
		"   www.developer.example"
	};   
    
	/**
	 * Picked by controlsHelp when GameMidlet.isNokia is true; it maps several directions to keys
	 * other than the plain 1 to 9 grid of the digit variant.
	 */
	private static final String[] controlsHelpRuNumpad = {
		"Управление в игре:",
		"  2   - Вверх-Влево",
		"  1,0 - Вверх",
		"  9   - Вверх-Вправо",
		"  3   - Влево",
		"  #   - Удар",
		"  8   - Вправо",
		"  4   - Вниз-Влево",
		"  5,6 - Вниз",
		"  7   - Вниз-Вправо",
		"",
		"Везде:",
	  	"  *   - Звук"  
	};
      
        
	/**
	 * English form of the numpad list, with the same thirteen lines in the same order as the
	 * Russian one.
	 */
	private static final String[] controlsHelpEnNumpad = {
		"Game controls:",
		"  2   - Up-Left",
		"  1,0 - Up",
		"  9   - Up-Right",
		"  3   - Left",
		"  #   - Kick",
		"  8   - Right",
		"  4   - Down-Left",
		"  5,6 - Down",
		"  7   - Down-Right",
		"",
		"Everywhere:",
	  	"  *   - Sound"  
	};



	/**
	 * Picked by controlsHelp when GameMidlet.isNokia is false; keys 1 to 9 follow the phone keypad
	 * grid, with 5 in the centre as the kick.
	 */
	private static final String[] controlsHelpRuDigits = {
		"Управление в игре:",
		"  1 - Вверх-Влево",
		"  2 - Вверх",
		"  3 - Вверх-Вправо",
		"  4 - Влево",
		"  5 - Удар",
		"  6 - Вправо",
		"  7 - Вниз-Влево",
		"  8 - Вниз",
		"  9 - Вниз-Вправо",
		"",
		"Везде:",
	  	"  * - Звук"  
	};



	/**
	 * English form of the digit list, line for line with the Russian one.
	 */
	private static final String[] controlsHelpEnDigits = {
		"Game controls:",
		"  1 - Up-Left",
		"  2 - Up",
		"  3 - Up-Right",
		"  4 - Left",
		"  5 - Kick",
		"  6 - Right",
		"  7 - Down-Left",
		"  8 - Down",
		"  9 - Down-Right",
		"",
		"Everywhere:",
	  	"  * - Sound"  
	};

    // Menu labels
    private static final String[] menuLabelsRu = {
            "Меню",
            "Профиль",
            "Настройки",
            "Статистика",
            "Помощь",
            "О программе",
            "назад",
            "ок",
            "назад",
            "больше",
            "Меню",
            "Пауза",
            "нажмите удар", // press fire             
            "CPU",
            "Игрок",
			"Пас", 
			"управл.",
			"описание",
			"отмена",
			"повтор"
    };

    // Menu labels
    private static final String[] menuLabels = {
            "Menu",
            "Profile",
            "Settings",
            "Statistic",
            "Help",
            "About",
            "back",
            "ok",
            "back",
            "more",
            "Menu",
            "Pause",
            "press fire",
            "CPU",
            "Player",
            "Pass", 
			"controls",
			"descr.",
			"cancel",
			"replay"
    };


    // In-game messages
    private static final String[] eventMessagesRu = {
            "1/8 финала",
            "1/4 финала",
            "1/2 финала",
            "ФИНАЛ",
            "Смена ворот",
            "Вы проиграли",
            "Победа Ваша!",
            "Вы выиграли Финал!",
            "Ничья",
            "ГОЛ!",
            "Пауза",
            "Вы уверены?",
            "Удар от ворот",
            "Угловой удар",
            "Вбрасывание мяча",
            "Ввод мяча",
            "Второй тайм",
            "Пенальти",
            "Свободный удар",
            "Штрафной удар",
            "Матч",
            "Вы выиграли матч!",
            "Золотой мяч!",
            "Групповой этап"
    };

    // In-game messages
    private static final String[] eventMessages = {
            "1/8 of FINAL",
            "1/4 of FINAL",
            "1/2 of FINAL",
            "FINAL",
            "Gates change",
            "You lose the game!",
            "You win the game!",
            "You win FINAL",
            "Tie up",
            "GOAL!",
            "PAUSE",
            "Are you sure?",
            "The Goal Kick",
            "The Corner Kick",
            "Throw-in",
            "Kick off",
            "Half Time",
            "Penalty",
            "Free Kick",
            "Penalty Kick",
            "Match",
            "You win the match",
            "Golden Ball!",
            "Group Stage"
    };

    // Main menu labels
    private static final String[] mainMenuRu = {
            "Продолжить",
            "Начать игру",
            "Быстрая игра",
            "Профиль",
            "Настройки",
            "Помощь",
            "О программе",
            "Выход"
    };

    // Main menu labels
    private static final String[] mainMenu = {
            "Continue",
            "New game",
            "Fast Start",
            "Profile",
            "Settings",
            "Help",
            "About",
            "Exit"
    };

    // Settings
    private static final String[] settingsNamesRu = {"Сложность", "Звук"};
    /**
     * Row i lists the choices for settingsNamesRu[i]; the third row holds language names, has no
     * label in settingsNamesRu, and reads the same in both languages.
     */
    private static final String[][] settingOptionsRu = {
            {"просто", "средне", "сложно"},
            {"вкл", "выкл"},
            {"English", "Русский"}
    };

    private static final String[] settingsNames = {"Difficulty", "Sound"};
    /**
     * Same shape as settingOptionsRu, so a stored setting value indexes the same choice whichever
     * table is selected.
     */
    private static final String[][] settingOptions = {{"easy", "medium", "hard"},
            {"on", "off"},
            {"English", "Русский"}
    };

    // Match options (values displayed: options[value])
    private static final String[] matchLabelsRu = {"Команда игрока", "Команда CPU", "Тип игры", "Время матча"};
    /**
     * Rows line up with matchLabelsRu; rows 0 and 1 are null, so the options[value] lookup works
     * only for rows 2 and 3, and a lookup on the team rows would throw NullPointerException.
     */
    private static final String[][] matchOptionsRu = {
            null,
            null,
            {"Матч", "Чемпионат"},
            {"1 мин.", "2 мин.", "3 мин.", "5 мин."}
    };

    private static final String[] matchLabels = {"Your team", "CPU team", "Game type", "Match Time"};
    /**
     * English rows match matchOptionsRu in count and position, including the two null team rows.
     */
    private static final String[][] matchOptions = {
            null,
            null,
            {"Match", "Championship"},
            {"1 min.", "2 min.", "3 min.", "5 min."}
    };

    // Team options (values displayed: options[value])
    private static final String[] teamInfoRu = {"Страна", "Форма", "Тактика", "Формирование"};
    /**
     * The four labels name the four rows of countryNames, in the same order.
     */
    private static final String[] teamInfo = {"Country", "Form", "Tactics", "Formation"};
    /**
     * The first two teamInfoRu labels, for screens that show only country and form.
     */
    private static final String[] teamFieldsRu = {"Страна", "Форма"};
    private static final String[] teamFields = {"Country", "Form"};

    /**
     * Row i holds the choices for teamInfoRu[i]: countries, kit colours, tactics and formations.
     * Each country name is padded with trailing spaces to 15 characters, so every row of the list
     * has the same width when drawn.
     */
    private static final String[][] countryNamesRu = {
            {
                "Австрия        ",
                "Азербайджан    ",
                "Албания        ",
                "Ангилья        ",
                "Англия         ",
                "Андорра        ",
                "Аргентина      ",
                "Армения        ",
                "Аруба          ",
                "Афганистан     ",
                "Багамы         ",
                "Бангладеш      ",
                "Барбадос       ",
                "Бахрейн        ",
                "Беларусь       ",
                "Белиз          ",
                "Бельгия        ",
                "Бермуды        ",
                "Болгария       ",
                "Боливия        ",
                "Босния         ",
                "Бразилия       ",
                "Габон          ",
                "Гана           ",
                "Гватемала      ",
                "Гвинея         ",
                "Гондурас       ",
                "Греция         ",
                "Грузия         ",
                "Дания          ",
                "Доминика       ",
                "Египет         ",
                "Замбия         ",
                "Зимбабве       ",
                "Израиль        ",
                "Ирак           ",
                "Иран           ",
                "Испания        ",
                "Италия         ",
                "Канада         ",
                "Катар          ",
                "Кения          ",
                "Кипр           ",
                "Китай          ",
                "Колумбия       ",
                "Коста-Рика     ",
                "Кот Д'Ивуар    ",
                "Куба           ",
                "Кувейт         ",
                "Латвия         ",
                "Ливия          ",
                "Лихтенштейн    ",
                "Македония      ",
                "Мальдивы       ",
                "Мексика        ",
                "Нидерланды     ",
                "Оман           ",
                "Панама         ",
                "Парагвай       ",
                "Польша         ",
                "Португалия     ",
                "Россия         ",
                "Румыния        ",
                "Сальвадор      ",
                "Северная Корея ",
                "Сенегал        ",
                "Сербия         ",
                "Словакия       ",
                "Суринам        ",
                "США            ",
                "Тунис          ",
                "Туркменистан   ",
                "Турция         ",
                "Узбекистан     ",
                "Украина        ",
                "Уругвай        ",
                "Финляндия      ",
                "Хорватия       ",
                "Чехия          ",
                "Чили           ",
                "Швейцария      ",
                "Швеция         ",
                "Эквадор        ",
                "Эстония        ",
                "Южная Корея    ",
                "Ямайка         ",
                "Япония         "
            },
            
            {"Синяя", "Зеленая", "Желтая", "Красная", "Голубая", "Сиреневая", "Бежевая", "Серая"},
            {"Атака", "Стандартная", "Защита"},
            {"4-3-3", "4-4-2", "5-3-2", "5-2-3", "3-4-3", "3-3-4"}
    };



    /**
     * English names are padded to 14 characters. This country row has different entries and length
     * from the Russian one, so a country index does not name the same country in both tables; the
     * colour, tactics and formation rows do line up.
     */
    private static final String[][] countryNames = {
            {
                "Argentina     ", 
                "Austria       ", 
                "Bahrain       ", 
                "Belarus       ", 
                "Bermuda       ", 
                "Brazil        ", 
                "Bulgaria      ", 
                "Canada        ", 
                "China PR      ", 
                "Costa Rica    ", 
                "Cote d'Ivoire ", 
                "Croatia       ", 
                "Czech Rep.    ", 
                "Denmark       ", 
                "Ecuador       ", 
                "Egypt         ", 
                "England       ", 
                "Estonia       ", 
                "Finland       ", 
                "Gabon         ", 
                "Georgia       ", 
                "Ghana         ", 
                "Greece        ", 
                "Guatemala     ", 
                "Guinea        ", 
                "Honduras      ", 
                "Iran          ", 
                "Iraq          ", 
                "Israel        ", 
                "Italy         ", 
                "Jamaica       ", 
                "Japan         ", 
                "Kenya         ", 
                "Korea DPR     ", 
                "Korea Rep.    ", 
                "Kuwait        ", 
                "Latvia        ", 
                "Libya         ", 
                "Liechtenstein ", 
                "Macedonia FYR ", 
                "Maldives      ", 
                "Mexico        ", 
                "Netherlands   ", 
                "Oman          ", 
                "Panama        ", 
                "Paraguay      ", 
                "Poland        ", 
                "Portugal      ", 
                "Qatar         ", 
                "Romania       ", 
                "Russia        ", 
                "Saudi Arabia  ", 
                "Senegal       ", 
                "Serbia        ", 
                "Slovakia      ", 
                "Spain         ", 
                "Surinam       ", 
                "Sweden        ", 
                "Switzerland   ", 
                "Tunisia       ", 
                "Turkey        ", 
                "Turkmenistan  ", 
                "Ukraine       ", 
                "Uruguay       ", 
                "USA           ", 
                "Uzbekistan    ", 
                "Zambia        ", 
                "Zimbabwe      "   
            },
            
        {"DarkBlue", "Green", "Yellow", "Red", "SkyBlue", "Purple", "Peru", "Grey"},
        {"Attack", "Standard", "Defense"},
        {"4-3-3", "4-4-2", "5-3-2", "5-2-3", "3-4-3", "3-3-4"}
    };
            
    /**
     * Eight columns; the five short codes are the same in both languages, and only the team and
     * goal headers are translated.
     */
    private static final String[] tableHeaders = {"Team", "P", "W", "D", "L", "Pts", "goals scored", "goals against"};
    private static final String[] tableHeadersRu = {"Страна", "P", "W", "D", "L", "Pts", "голы забиты", "голы пропущены"};

    // Help string
    public static String helpTextRu = 
      "  В главном меню выберите \"Продолжить\", чтобы возобновить игру.\n"+
      "  Для начала новой игры выберите соответствующий пункт меню. Все настройки игры, сделанные Вами будут учтены в новой игре.\n"+
      "  Пункт \"Быстрая игра\" позволит Вам сразу же сыграть матч за случайную команду со случайным противником.\n"+
      "  В пункте \"Профиль\" Вы сможете сделать основные игровые настройки, такие как выбор Вашей команды и команды противника, а также изменить тип игры и длительность матча. Эти настройки будут применены только после начала новой игры, за исключением тактики и формирования, которые вступят в силу в начале ближайшего матча.\n"+
      "  В \"Настройках\" можно изменить общие настройки приложения, такие как сложность игры и звук. Изменения в этом подменю вступают в силу немедленно.";

    
    
    /**
     * The choice is made once, at class initialisation, from GameMidlet.isNokia. Both
     * candidates are the Russian help lists.
     */
    public static String[] controlsHelp = GameMidlet.isNokia ? controlsHelpRuNumpad : controlsHelpRuDigits;
    /**
     * Every ...Selected reference starts on a Russian table; callers index through these, so each
     * Russian and English pair must keep the same order and length.
     */
    public static String[] menuLabelsSelected = menuLabelsRu;
    public static String[] eventMessagesSelected = eventMessagesRu;
    public static String[] mainMenuSelected = mainMenuRu;
    public static String[] settingsNamesSelected = settingsNamesRu;

    public static String[][] settingOptionsSelected = settingOptionsRu;
    public static String[] matchLabelsSelected = matchLabelsRu;
    public static String[][] matchOptionsSelected = matchOptionsRu;

    public static String[] teamInfoSelected = teamInfoRu;
    public static String[] teamFieldsSelected = teamFieldsRu;

    public static String[][] countryNamesSelected = countryNamesRu;
    public static String[] tableHeadersSelected = tableHeadersRu;

	
	/**
	 * Sets the static field, then passes the index to GameData under key 2.
	 */
	public static void setLanguage(int language) {
		GameStrings.language = language;
		GameData.setValue(2, language);
		// Logs the change to standard output.
		System.out.println("ChangeLang " + language);
	}

    // Load image from JAR
		public static Image loadImage(String filename) {
        // Stays null if the resource can't be read, so callers get null back and must check for
        // it.
        Image data = null;
        try {
            // Image.createImage(String) reads the resource from the JAR and throws IOException
            // when it is missing or can't be decoded.
            data = Image.createImage(filename);
        } catch (IOException e) {
            System.out.println("Error " + filename);
            e.printStackTrace();
        }
			return data;
    }
		
		
		// Cached base image bytes, reread only when the requested length changes
		private static byte[] imageBytes;

		/**
		 * Reads the base PNG once into imageBytes, reads the palette slice from paletteFile,
		 * patches it into the PLTE chunk with insertPalette, then decodes. len must be the full
		 * byte length of the base PNG, because the buffer is exactly len bytes.
		 */
		public static Image loadImageWithPalette(String filename, int len, String paletteFile, int paletteStart, int paletteLength) {
			if(imageBytes == null || imageBytes.length != len)
				imageBytes = readResource(filename, len);

			// This reads paletteLength bytes starting at byte paletteStart of paletteFile.
			byte[] palette = readResourceRange(paletteFile, paletteStart, paletteLength);
			// The patch writes into the cached buffer in place, so each call's palette replaces
			// the one from the call before; the decode below then sees only the current palette.
			insertPalette(imageBytes, palette);

			// Decoding copies the pixels into the Image, so later patches of imageBytes leave
			// earlier images unchanged.
			return Image.createImage(imageBytes, 0, imageBytes.length);
		}

		private static byte []readResource(String filename, int len)
		{
			// The array is exactly len bytes: a longer resource is cut off at len.
			byte []data = new byte[len];
			try {
				// getResourceAsStream returns null for a missing resource; the read below then
				// throws NullPointerException, which the catch logs, and the array comes back
				// unfilled.
				InputStream i = GameMidlet.instance.getClass().getResourceAsStream(filename);
				// Reads until the array is full or the stream ends; bytes past the end keep their
				// initial value.
				for (int n = 0, r; n < len && (r = i.read(data, n, len - n)) > 0; n += r);
				// Reached only on success; on an exception the stream stays open.
				i.close();
			} catch (Exception ex) {
				System.out.println(filename);
				ex.printStackTrace();
			}
			return data;
		}

		private static byte []readResourceRange(String filename, int start, int len)
		{
			// Sized to len up front; on failure the caller still gets an array of this size.
			byte []data = new byte[len];
			try {
				InputStream i = GameMidlet.instance.getClass().getResourceAsStream(filename);
				DataInputStream d = new DataInputStream(i);
				// skipBytes may skip fewer bytes than asked if the resource is shorter than start.
				d.skipBytes(start);
				// readFully throws EOFException when fewer than len bytes remain; the catch logs
				// it and returns the array with only what was read.
				d.readFully(data);
				i.close();
			} catch (Exception ex) {
				System.out.println(filename);
				ex.printStackTrace();
			}
			return data;
		}

		// Walks the PNG chunks after the signature and overwrites the data of the chunk found
		private static void insertPalette(byte[] image, byte[] palette) {
			// A ByteArrayInputStream is used so countSkippedBytes can recover the read position;
			// DataInputStream reads ahead nothing, so its position equals bytes consumed.
			ByteArrayInputStream im = new ByteArrayInputStream(image);
			DataInputStream in = new DataInputStream(im);
			try {

				
				// Skips the 8-byte PNG signature.
				in.skip(8);

				int len;
				// Length of the first chunk. Its type is skipped unchecked; PNG requires IHDR
				// first, so the first chunk is never the palette.
				len = in.readInt();
				in.skip(4);
				// Each pass skips the len data bytes and the 4-byte CRC of the current chunk, then
				// reads the next chunk's length and type. The loop keeps going while the type is not
				// PLTE (0x504C5445). It stops with the stream at the start of the palette data.
				do {
					// Data plus 4-byte CRC of the current chunk.
					in.skip(len + 4);
					
					// If no PLTE chunk exists, readInt hits the end of the array and throws
					// EOFException; the catch absorbs it and the image is left unchanged.
					len = in.readInt();
				} while(in.readInt() != 0x504C5445);

				// Only whole 3-byte groups are copied, capped by the shorter of the chunk and the
				// palette buffer. For example, a 30-byte chunk and a 24-byte palette give min(10, 8) =
				// 8 groups, so 24 bytes are copied.
				int chunkLen = len;
				// Palette bytes beyond the copied groups are ignored, and chunk entries past them
				// keep their old colours.
				len = Math.min(len /3, palette.length / 3);
				// The copy writes into image in place, starting at the stream's current offset.
				// The chunk length is left as it was; its CRC-32 (over type and data) is written
				// anew, since a decoder may check it.
				int at = countSkippedBytes(im);
				// For a PNG with a 13-byte IHDR and PLTE next, at = 8 + (4+4+13+4) + 4 + 4 = 41,
				// the offset of the first palette data byte.
				System.arraycopy(palette, 0, image, at, len * 3);
				// CRC-32 starts with all bits set.
				int crc = -1;
				// Starts at at - 4, the chunk type, and runs over all chunkLen data bytes; the
				// length field is not part of a PNG CRC.
				for (int i = at - 4; i < at + chunkLen; i++) {
					crc ^= image[i] & 0xff;
					for (int k = 0; k < 8; k++) {
						// -(crc & 1) is all ones when the low bit is set and zero otherwise, so
						// the polynomial is XORed in only for set bits, one bit per pass, eight
						// passes per byte.
						crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
					}
				}
				for (int k = 0; k < 4; k++) {
					// Writes the inverted CRC right after the chunk data, highest byte first, the
					// big-endian order PNG uses.
					image[at + chunkLen + k] = (byte) (~crc >>> (24 - 8 * k));
				}

			} catch(Exception ex) {
				// Any failure leaves image partly or wholly unpatched; no error reaches the
				// caller, which still decodes the buffer.
				ex.printStackTrace();
			}
		}

		/**
		 * Returns how many bytes have been read from stream, found by comparing available() before
		 * and after a reset, then moving back to where it was. It relies on reset returning to the
		 * stream start, which holds for a ByteArrayInputStream with no mark set.
		 */
		private static int countSkippedBytes(InputStream stream) {
			try {
				// Bytes left from the current position.
				int available = stream.available();
				
				// With no mark set, a ByteArrayInputStream resets to its start offset, here 0.
				stream.reset();
				
				int beginCount = stream.available();
				
				// Total bytes minus bytes left equals the current offset; with 100 bytes total and
				// 59 left, skipCount is 41.
				int skipCount = beginCount - available;
				
				// Restores the stream to its position before the reset, leaving it where the
				// caller had it.
				stream.skip(skipCount);
				
				return skipCount;
					
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Returned when reset or available fails; in insertPalette a -1 makes the array copy
			// throw, and its catch absorbs it.
			return -1;
		}
    }
