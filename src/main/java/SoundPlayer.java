/*
 * Keeps raw sound bytes per id, indexed like SOUND_PATHS, and plays them through one shared Nokia
 * Sound object. The static initializer loads the intro sound as soon as the class is first used.
 * Other sounds load up front or on demand when playSound finds their slot null.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.nokia.mid.sound.Sound;

public final class SoundPlayer {
	private static final String[] SOUND_PATHS = 
	    { "/snd/intro.amr", "/snd/kick.wav", "/snd/goal.amr", "/snd/tik.amr", "/snd/win.amr" };

	private static byte[][] soundData = new byte[SOUND_PATHS.length][];
	
	public static boolean soundEnabled = true;
	
	private static long lastPlayTime;
	
	private static Sound sound;

    static {
    	SoundPlayer.loadSound(0);

        lastPlayTime = 0;
    }
    public static final void loadSound(int soundId) {
        byte[] buffer;
        // The intro gets a 50000-byte buffer and the others 15000. Reads go through it until
        // the stream ends, and each count they return is added to the stored array.
        if (soundId == 0) {
            buffer = new byte[50000];
        } else {
            buffer = new byte[15000];
        }

        try {
        	InputStream in = GameMidlet.instance.getClass().getResourceAsStream(SOUND_PATHS[soundId]);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int bytesRead; (bytesRead = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, bytesRead);
            }
            in.close();
            soundData[soundId] = data.toByteArray();
        } catch (Exception exc) {
            // A missing resource or failed read leaves the slot null, so the next playSound of
            // this id tries loading again.
            soundData[soundId] = null;
        }

        buffer = null;
        System.gc();

        System.out.println("sound loaded: " + SOUND_PATHS[soundId] + " " + soundData[soundId]);
    }
    
    public static final void playSound(int soundId) {
        // Saved value 1 equal to 1 mutes every sound. The star key in DisplayHolder toggles it.
        if (GameData.getSavedValue(1) == 1) {
            return;
        }
        // lastPlayTime is updated by every sound, so if any sound started at 4000 ms, sound 3
        // requested at 4700 ms is dropped, while at 5000 ms it plays.
        if (soundId == 3 && System.currentTimeMillis() - lastPlayTime < 1000L) {
            return;
        }
        lastPlayTime = System.currentTimeMillis();
        // Any non-intro play frees the intro bytes, and a later intro play reloads them through
        // the null check below.
        if (soundId != 0) {
            soundData[0] = null;
        }
        stopSound();
        if (soundData[soundId] == null) {
            loadSound(soundId);
        }
        try {
            if (sound == null) {
                sound = new Sound(soundData[soundId], 5);
            } else {
                sound.init(soundData[soundId], 5);
            }
            sound.play(1);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static final void stopSound() {
        try {
            if (sound != null) {
                sound.stop();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
