import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图与按键的公用方法。
 */
public class Util {
	/** 主资源包, set by GameCore once it is loaded */
	public static ResourceArchive resources;
	public static int textColor = 0xffffff;
	/** Folds negative key codes onto their positive values when true. */
	public static boolean absoluteKeys = false;

	/**
	 * Cuts the image into w x h tiles, left to right then top to bottom. transform is the
	 * Sprite transform applied to each tile (0 leaves it as it is).
	 */
	public static Image[] splitImage(Image image, int transform, int w, int h) {
		int columns = image.getWidth() / w;
		Image[] tiles = new Image[columns * (image.getHeight() / h)];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = Image.createImage(image, (i % columns) * w, (i / columns) * h, w, h, transform);
		}
		return tiles;
	}

	/**
	 * Draws at the top-left corner; a null image draws nothing.
	 */
	public static void drawImage(Graphics g, Image image, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * An anchor of 0 counts as TOP | LEFT.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int colour) {
		g.setColor(colour);
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	public static int textWidth(String text) {
		return Font.getDefaultFont().stringWidth(text);
	}

	/**
	 * 确定键: 5, the centre soft key -5 and Canvas.FIRE.
	 */
	public static boolean isFireKey(int key) {
		return key == 53 || key == -5 || key == 8;
	}
}
