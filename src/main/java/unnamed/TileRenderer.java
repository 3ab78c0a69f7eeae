package unnamed;

public class TileRenderer {
	private int offsetX;
	private int offsetY;

	public TileRenderer(int frontLayerOffsetX, int frontLayerOffsetY) {
		offsetX = frontLayerOffsetX;
		offsetY = frontLayerOffsetY;
	}

	public void drawTile(Graphics g, ImageHolder holder, int dst_x, int dst_y, int src_x, int src_y, int width2, int height, int transform,
			int alpha) {
		g.drawRegion(holder.image, src_x, src_y, width2, height, transform, dst_x, dst_y, 0x14);
	}

	public void drawImage(Graphics g, BitmapImage image, int dst_x, int dst_y, int src_x, int src_y, int width2, int height, int transform,
			int alpha) {
		g.drawRegion(image, src_x, src_y, width2, height, transform, dst_x, dst_y, 0x14);
	}

}
