/*
 * Copies a rectangular image region to a screen position with a transform code through
 * Graphics.drawRegion. The source is either an ImageHolder's image or a BitmapImage.
 */
package unnamed;

public class TileRenderer {
	private int screenWidth;
	private int screenHeight;

	public TileRenderer(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Reads holder.image, so holder must not be null.
	 */
	public void drawTile(Graphics g, ImageHolder holder, int dst_x, int dst_y, int src_x, int src_y, int width, int height, int transform,
			int alpha) {
		g.drawRegion(holder.image, src_x, src_y, width, height, transform, dst_x, dst_y, 0x14);
	}

	public void drawImage(Graphics g, BitmapImage image, int dst_x, int dst_y, int src_x, int src_y, int width, int height, int transform,
			int alpha) {
		g.drawRegion(image, src_x, src_y, width, height, transform, dst_x, dst_y, 0x14);
	}

}
