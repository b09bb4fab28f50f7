/*
 * Starts the whole game from the constructor: it loads saved data, preloads the intro sound,
 * builds the canvas, menu and logo screen, shows the logo and starts the repaint loop. Pausing
 * only flags the canvas, and destroying stops the loop and then saves.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
	private static Display display;

	private static DisplayHolder canvas;

	public static MenuScreen menuScreen;

	public static GameEngine gameScreen;

	public static MIDlet instance = null;

	public static final boolean isNokia = "Nokia3650".equals(System.getProperty("microedition.platform"));

	public GameMidlet() {
		// Must come before the SoundPlayer call, because that class's static initializer reads its
		// resources through instance.
		instance = this;
		GameData.load();
		new SoundPlayer(); //preload intro sound
		canvas = new DisplayHolder(this);
		display = Display.getDisplay(this);

		menuScreen = new MenuScreen(this);
		menuScreen.setState(0);


		BaseScreen logo = new LogoScreen(this);

		canvas.setScreen(logo);

		display.setCurrent(canvas);

		canvas.startLoop();
		
	}

	public final void startApp() {
	}

	public final void pauseApp() {
		System.out.println("pause");
		canvas.paused = true;
	}

	public final void destroyApp(boolean unconditional) {
	
		canvas.stopLoop();
		GameData.save();
		
		notifyDestroyed();
		display.setCurrent(null);
	}

}
