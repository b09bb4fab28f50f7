/*
 * Shows a splash screen painted at most every 600 ms. The second paint swaps in a second logo
 * image, the third loads the menu images, and from the fourth paint a "Start" label blinks, with
 * the intro sound played on the fourth. onKeyPress runs only on a key press, and once at least five
 * paints have passed it switches to the menu, loads sounds 1 to 4, creates the game engine and
 * clears queued keys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends BaseScreen {
    private Image logoImage;
    private int frameCount = 0;

    private final GameMidlet midlet;

    public LogoScreen(GameMidlet midlet) {
        this.interval = 600L;
        this.logoImage = GameStrings.loadImage("/im/logo1.png");
        this.midlet = midlet;
    }

	public final void onKeyPress(int k) {
		if (this.frameCount >= 5) {
			switchTo(midlet.menuScreen);
			this.interval = 0;
			SoundPlayer.loadSound(1);
			SoundPlayer.loadSound(2);
			SoundPlayer.loadSound(3);
			SoundPlayer.loadSound(4);
			midlet.gameScreen = new GameEngine();
			DisplayHolder.clearKeys();
			this.logoImage = null;
		}
	}
	public final void paint(Graphics g) {
		if (logoImage != null) {
			g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		if (frameCount == 20000) {
			frameCount = 21;
		}

		frameCount += 1;

		if (frameCount == 3) {
			MenuScreen.loadImages();
		}

		if (frameCount == 2) {
			logoImage = GameStrings.loadImage("/im/logo2.png");
		} else if (frameCount >= 4) {
			// Even frames draw the label black and odd frames white, so it alternates on every
			// update.
			if (frameCount % 2 == 0) {
				g.setColor(0);
			} else {
				g.setColor(0xffffff);
			}

			g.setFont(boldFont);
			g.drawString("Start", 88, 198, Graphics.HCENTER | Graphics.BOTTOM);
		}

		if (frameCount == 4) {
			SoundPlayer.playSound(0);
		}
	}
}
