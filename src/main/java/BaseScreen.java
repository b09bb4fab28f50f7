/*
 * Base for screens shown by DisplayHolder. render lets a screen update at most once per interval
 * milliseconds. On each update it delivers one polled press to onKeyPress, one polled release to
 * onKeyRelease, and every held key to onKeyHold before calling paint. switchTo marks the old screen
 * transitioning so render skips it, calls onEnter on the new one before making it current, then
 * calls onExit on the old one.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
	public static final Font smallFont = 
		Font.getFont(
				Font.FACE_SYSTEM, 
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

	public static final Font defaultFont = 
		Font.getFont(
				Font.FACE_SYSTEM,
				Font.STYLE_BOLD, 
				Font.SIZE_MEDIUM);

	public static final Font largeFont = 
		Font.getFont(
				Font.FACE_SYSTEM, 
				Font.STYLE_BOLD, 
				Font.SIZE_LARGE);
	public static final Font boldFont = 
		Font.getFont(
				Font.FACE_SYSTEM, 
				Font.STYLE_BOLD, 
				Font.SIZE_SMALL);
	
	private long lastUpdate = System.currentTimeMillis(), now;
	
	
	public long interval = 10; // minimum milliseconds between updates
	
	private boolean initialized = false;
	
	/**
	 * Read once when this class loads, so it is null if that happens before a DisplayHolder has
	 * been constructed.
	 */
	public static final GameMidlet midlet = DisplayHolder.midlet;
	
	public boolean transitioning = false;

	protected BaseScreen() {
	}
	
	public final void switchTo(BaseScreen nextScreen) {
		nextScreen.transitioning = false;
		transitioning = true;
		DisplayHolder.instance.serviceRepaints();
		nextScreen.onEnter();
		DisplayHolder.setScreen(nextScreen);
		DisplayHolder.instance.serviceRepaints();
		onExit();
		
	}
		
	public void onEnter() {}
	
	public void onExit() {}
	
	public void onKeyPress(int k) {}
	public void onKeyRelease(int k) {}
	public void onKeyHold(int k) {}
	
	public final void render(Graphics g) {
		if (transitioning) return;
		now = System.currentTimeMillis();
		if (now - lastUpdate < interval) return;
		if (DisplayHolder.hasPressedKeys()) {
			onKeyPress(pollKey());
		}
		if (DisplayHolder.hasReleasedKeys()) {
			onKeyRelease(pollRelease());
		}
		for (int i = 0; i < DisplayHolder.pressedKeys.size(); i++) {
			onKeyHold(((Integer)DisplayHolder.pressedKeys.elementAt(i)).intValue());
		}
		lastUpdate = now;
		paint(g);
	}
	
	public abstract void paint(Graphics g);
	
	private static int pollKey() {
		return DisplayHolder.pollPressedKey();
	}

	private static int pollRelease() {
		return DisplayHolder.pollReleasedKey();
	}
}
