/*
 * Provides a full-screen canvas that hosts one BaseScreen at a time and drives it. A background
 * thread calls repaint every 25 ms, and paint hands the Graphics to the current screen's render.
 * Key callbacks feed three shared vectors: pressedKeys holds keys now down, while pressedQueue and
 * releasedQueue buffer events that screens poll newest first. While paused, input is ignored
 * except soft key -6, which resumes play, and paint draws a pause panel instead of the screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DisplayHolder extends Canvas implements Runnable {
	
	private static BaseScreen currentScreen;
	
	public static DisplayHolder instance;
	
	public static final Vector pressedKeys =  new Vector();
	
	private static final Vector pressedQueue =  new Vector();
	private static final Vector releasedQueue =  new Vector();
	
	public static GameMidlet midlet;
	
	private static boolean stopped = true;
	
	private static long startTime = System.currentTimeMillis(),
	 pausedAt = 0l, resumedAt = 0l, frameStart = 0l, lastPaintEnd;
	
	
	
	private final Font font;
	
	public static long lastInputTime = 0l;
	
	public static boolean paused = false;
	
	public DisplayHolder(GameMidlet midlet) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.midlet = midlet;
		instance = this;
		setFullScreenMode(true);
	}
	
	public void showNotify() {
	}
	
	public void hideNotify() {
		paused = true;
	}
	
	public final void keyPressed(int i) {
		lastInputTime = System.currentTimeMillis();
		// paused is cleared before the check below, so the resuming -6 press is then handled like
		// any other key.
		if (paused && i == -6) {
			paused = false;
		}
		
		if (paused) return;
		
		if (i == Canvas.KEY_STAR) {
			SoundPlayer.stopSound();
			GameData.setValue(1, GameData.getSavedValue(1) == 1 ? 0 : 1);
		}
			
		// A held key is queued only once. If more than 10 presses pile up unpolled, the whole
		// queue is dropped rather than only the oldest.
		if (!pressedKeys.contains(new Integer(i)) && !pressedQueue.contains(new Integer(i))) {
			pressedKeys.addElement(new Integer(i));
			pressedQueue.addElement(new Integer(i));
			if (pressedQueue.size() > 10) {
				pressedQueue.removeAllElements();
			}
		}
	
	}
	
	public final void keyReleased(int i) {
		if (paused) return;
		pressedKeys.removeElement(new Integer(i));
		releasedQueue.addElement(new Integer(i));
		if (releasedQueue.size() > 10) {
			releasedQueue.removeAllElements();
		}
	}
	
	public final void keyRepeated(int i) {
		lastInputTime = System.currentTimeMillis();
		if (paused) return;
	}
	
	
	public static void setScreen(BaseScreen screen) {
		currentScreen = screen;
	}
	
	public final void paint(Graphics g) {
		if (paused) {
			// The pause panel assumes a 176 by 220 screen and centres its title on x 88.
			g.setClip(0, 0, 176, 220);
			g.setColor(0xaa);
			g.fillRect(0, 0, 176, 220);
			g.setColor(0xffffff);
			g.setFont(BaseScreen.largeFont);
			
			g.drawString(GameStrings.menuLabelsSelected[11], 88 - g.getFont().stringWidth(GameStrings.menuLabelsSelected[11]) / 2, 110, Graphics.TOP | Graphics.LEFT);
			
			g.setColor(0x8888aa);
			g.setFont(BaseScreen.boldFont);
			g.drawString(GameStrings.menuLabelsSelected[18], 1, 219, Graphics.BOTTOM | Graphics.LEFT);
			return;
		}

		// Clears all key state when no press or repeat has arrived for over a second. Releases do
		// not count, so a key held longer than that without repeat events is dropped from
		// pressedKeys.
		if (System.currentTimeMillis() - lastInputTime > 1000l) {
			clearKeys();
		}
		try {
			// Nothing is drawn before startLoop or after stopLoop.
			if (stopped) 
				return;
			if (System.currentTimeMillis() - startTime >= 0l && currentScreen!= null) {
			  currentScreen.render(g);
			}
			g.setColor(0xffffff);
			g.setFont(font);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		lastPaintEnd = System.currentTimeMillis();
		
	}
	
	public static void stopLoop() {
		stopped = true;
		
	}
	
	public void run() {
		try {
			
			while (!stopped) {
				repaint();
				Thread.sleep(25);
			}
		} catch (Exception exc) {
			// Any exception, including an interrupted sleep, starts a fresh repaint thread, and
			// this one ends.
			this.startLoop();
		}
		
	}
	
	public void startLoop() {
		stopped = false;
		(new Thread(this)).start();
	}
	
	public static boolean hasPressedKeys() {
		return pressedQueue.size() > 0;
	}
	
	public static boolean hasReleasedKeys() {
		return releasedQueue.size() > 0;
	}
	
	public static int pollPressedKey() {
		// Takes the newest queued key, so presses are handled last in, first out.
		int i = ((Integer)pressedQueue.lastElement()).intValue();
		pressedQueue.removeElement(pressedQueue.lastElement());
		pressedQueue.trimToSize();
		return i;
	}
	
	public static int pollReleasedKey() {
		int i = ((Integer)releasedQueue.lastElement()).intValue();
		releasedQueue.removeElement(releasedQueue.lastElement());
		return i;
	}
	
	public static void clearKeys() {
		pressedKeys.removeAllElements();
		pressedQueue.removeAllElements();
		releasedQueue.removeAllElements();
	}
}
