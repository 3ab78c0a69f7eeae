/*
 * Holds one loaded image with its size stored as shorts; loadImage clears the previous state
 * first, so a failed load leaves image null and both dimensions zero.
 */
package unnamed;

public class ImageHolder {
	public BitmapImage image;
	public short width;
	public short height;

	public ImageHolder() {
		destroy();
	}

	public boolean loadImage(int resourceId, Object owner) {
		destroy();

		byte[] palette = ResourceLoader.readPalette(resourceId);
		GameEngine.writeCrc32(palette);
		this.image = ResourceLoader.loadImage(resourceId, palette);

		boolean loaded = image != null;
		if (loaded) {
			width = (short) image.getWidth();
			height = (short) image.getHeight();
		}
		return loaded;
	}

	public void destroy() {
		image = null;
		width = 0;
		height = 0;
	}
}
