/*
 * Loads a layered, animated tile map from a binary resource and draws its frames. loadMap fills
 * tileSets with source rectangles, and fills layers with frames whose parts each name a tile set,
 * tile, offset and mirror flag. drawLayer copies every part of one frame from tiles[tileSet]
 * through a TileRenderer. unload drops both map data and images.
 */
package unnamed;

public class TileMap implements Marker {

	byte tileSetCount;
	int layerCount;
	public ImageHolder[] tiles;
	public ShortRect[][] tileSets;
	public AnimationSequence[] layers;
	DataReader reader = new DataReader();
	Bounds bounds = new Bounds();
	Bounds spareRect = new Bounds();

	/**
	 * The flip flag becomes transform code 2, and no flip becomes 0.
	 */
	public void drawTile(Graphics g, TileRenderer r, ImageHolder holder, boolean flipped, int dst_x, int dst_y, int src_x, int src_y, int width, int height, int alpha) {
		// Use caller's TileRenderer
		if (!flipped) {
			r.drawTile(g, holder, dst_x, dst_y, src_x, src_y, width, height, 0, alpha);
		} else if (flipped) {
			r.drawTile(g, holder, dst_x, dst_y, src_x, src_y, width, height, 2, alpha);
		}
	}
	
	public void drawLayer(Graphics g, TileRenderer renderer, boolean flipped, int layer, int frame, int x, int y, int alpha) {
		// Only the lower layer bound and the upper frame bound are checked here, so callers must
		// pass a layer below layerCount and a nonnegative frame.
		if (layers != null && layer >= 0 && frame < layers[layer].frameCount) {
			int partCount = layers[layer].frames[frame].partCount;
			for (int i = 0; i < partCount; i++) {
				AnimationFrame currentFrame = layers[layer].frames[frame];

				int partX = currentFrame.parts[i].x;
				int partY = currentFrame.parts[i].y;
				int tile = currentFrame.parts[i].tile;
				byte tileSet = currentFrame.parts[i].tileSet;
				int frameWidth = currentFrame.width;
				short srcX = tileSets[tileSet][tile].left;
				short srcY = tileSets[tileSet][tile].top;
				short width = tileSets[tileSet][tile].width;
				short height = tileSets[tileSet][tile].height;
				
				int dstX;
				int dstY = partY + y;

				if (flipped) {
					// Flipping mirrors the part across the frame width: frameWidth 40, partX 10,
					// width 8 and x 100 give 40-10-8+100 = 122 instead of 110.
					dstX = frameWidth - partX - width + x;
					srcX = tileSets[tileSet][tile].left;
				} else {
					dstX = (partX) + x;
					srcX = tileSets[tileSet][tile].left;
				}

				// A part's own mirror flag inverts the layer flip, so a mirrored part in a flipped
				// layer is drawn unmirrored.
				boolean mirrored;
				if (!currentFrame.parts[i].mirrored) {
					mirrored = flipped;
				} else {
					mirrored = !flipped;
				}

				// The image comes from tiles at the tile set's index, so tiles needs an entry for
				// every tile set used.
				ImageHolder holder = tiles[tileSet];
				drawTile(g, renderer, holder, mirrored, dstX, dstY, srcX, srcY, width, height, alpha);
			}
		}
	}
	
	/**
	 * Returns one shared Bounds object on every call. An out-of-range request leaves it holding
	 * the previous values, so callers should copy it before calling again.
	 */
	public Bounds frameBounds(int layer, int frame) {
		if (layer >= 0 && (layer) < layerCount && (frame) < layers[layer].frameCount) {
			if (layer >= 0 && frame >= 0) {
				bounds.x = layers[layer].frames[frame].x;
				bounds.y = layers[layer].frames[frame].y;
				bounds.width = layers[layer].frames[frame].width;
				bounds.height = layers[layer].frames[frame].height;
			}
		}
		return bounds;
	}

	public void initTile(int key) {
		// Replaces any existing array with a single holder, so afterwards only tile set 0 has an
		// image.
		tiles = new ImageHolder[1];
		
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = new ImageHolder();
		}

		tiles[0].loadImage(key, null);
	}

	public int getLayerHeight(int layer) {
		if (layer < layerCount && layer >= 0) {
			return layers[layer].frameHeight;
		}
		return 0;
	}

	public int getLayerWidth(int layer) {
		byte i = (byte)layer;
		if (i < layerCount && i >= 0) {
			return layers[i].frameWidth;
		}
		return 0;
	}

	public void loadMap(int key) {
		ResourceLoader.seekEntry(key);
		
		// Layout: a byte tile-set count, then for each set a short count followed by rectangles of
		// four shorts each.
		tileSetCount = reader.readByte();
		tileSets = new ShortRect[tileSetCount][];
		short n = 0;
		
		for (int j = 0; j < tileSetCount; j++) {
			n = reader.readShort();
			short[] values = new short[4];
			tileSets[j] = new ShortRect[n];
		
			// The count is divided by 8 to get the number of rectangles read; for example, 32
			// reads 4 rectangles into slots 0 to 3 of a 32-slot array.
			for (int r = 0; r < (n >> 3); r++) {
				for (int k = 0; k < 4; k++) {
					values[k] = reader.readShort();
				}
				tileSets[j][r] = new ShortRect(values[0], values[1], values[2], values[3]);
			}
		}
		
		// Layer count
		n = reader.readShort();
		layerCount = n;
		
		// Each layer holds a short frame count, width and height. Each frame then holds a short
		// part count, width, height, x and y.
		layers = new AnimationSequence[n];
		for (int l = 0; l < n; l++) {
			short frameCount = reader.readShort();
			short width = reader.readShort();
			short height = reader.readShort();

			layers[l] = new AnimationSequence();
			layers[l].frameCount = frameCount;
			layers[l].frameWidth = width;
			layers[l].frameHeight = height;
			layers[l].frames = new AnimationFrame[frameCount];
			
			for (int f = 0; f < frameCount; f++) {
				short partCount = reader.readShort();
				short frameWidth = reader.readShort();
				short frameHeight = reader.readShort();
				short frameX = reader.readShort();
				short frameY = reader.readShort();
				
				layers[l].frames[f] = new AnimationFrame();
				layers[l].frames[f].partCount = partCount;
				layers[l].frames[f].width = frameWidth;
				layers[l].frames[f].height = frameHeight;
				layers[l].frames[f].x = frameX;
				layers[l].frames[f].y = frameY;
				layers[l].frames[f].parts = new Span[partCount];
					
				for (int j = 0; j < partCount; j++) {
					AnimationFrame frame = layers[l].frames[f];
					Span part = new Span();
					// Each part is read as x, y and tile shorts, then a mirror boolean, then a
					// tile-set byte, in that order.
					part.x = reader.readShort();
					part.y = reader.readShort();
					part.tile = reader.readShort();
					part.mirrored = reader.readBoolean();
					part.tileSet = reader.readByte();
					frame.parts[j] = part;
				}
			}
		}
	}

	public void releaseTiles() {
		if (tiles != null) {
			byte b = 0;
			for (int i = 0; i < tiles.length; i++)
			{
				if (tiles[b] != null)
				{
					tiles[b].destroy();
					tiles[b] = null;
				}
				b++;
			}
		}
		if (tiles != null)
		{
			tiles = null;
		}
	}

	public void unload() {
		clearMapData();
		releaseTiles();
	}

	public void clearMapData() {
		int count = layerCount;
		if (layers != null) {
			for (int i = 0; i < count; i++) {
				int frameCount = layers[i].frameCount;
				for (int j = 0; j < frameCount; j++) {
					if (layers[i].frames[j].parts != null) {
						layers[i].frames[j].parts = null;
					}
				}
				layers[i].frameCount = 0;
				if (layers[i].frames != null) {
					layers[i].frames = null;
				}
			}
			layers = null;
		}

		if (tileSets != null) {
			for (int i = 0; i < tileSets.length; i++) {
				if (tileSets[i] != null) {
					tileSets[i] = null;
				}
			}
			tileSets = null;
		}
		layerCount = 0;
	}
}
