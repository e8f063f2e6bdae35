import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A strip of equal frames laid side by side in one image, drawn with its anchor at the given point.
 */
public final class AnimSprite {
	public final byte frameCount;
	private final Image image;
	private final int anchorX, anchorY;

	public AnimSprite(String path, int frames, int anchorX, int anchorY) {
		frameCount = (byte) frames;
		image = GameCanvas.loadImage(path);
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	/**
	 * Draws the frame that follows the shared GameCanvas.animFrame counter.
	 */
	public final void draw(Graphics g, int x, int y) {
		drawFrame(GameCanvas.animFrame, g, x, y);
	}

	/**
	 * An index past the last frame wraps, so a counter can keep running.
	 */
	public final void drawFrame(int frame, Graphics g, int x, int y) {
		if (image == null) {
			return;
		}
		int w = image.getWidth() / frameCount;
		frame = (frame % frameCount + frameCount) % frameCount;
		g.drawRegion(image, frame * w, 0, w, image.getHeight(), Sprite.TRANS_NONE, x - anchorX, y - anchorY, Graphics.TOP | Graphics.LEFT);
	}
}
