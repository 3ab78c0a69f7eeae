package unnamed;

public class TileMap implements Marker {

	byte tileSetCount;
	int layerCount;
	public ImageHolder[] tiles;
	public ShortRect[][] tileSets;
	public AnimationSequence[] layers;
	DataReader reader = new DataReader();
	Bounds viewport = new Bounds();
	Bounds spareRect = new Bounds();

	public void drawTile(Graphics g, TileRenderer r, ImageHolder holder, boolean direction, int dst_x, int dst_y, int src_x, int src_y, int width, int height, int alpha) {
		// Use caller's TileRenderer
		if (!direction) {
			r.drawTile(g, holder, dst_x, dst_y, src_x, src_y, width, height, 0, alpha);
		} else if (direction) {
			r.drawTile(g, holder, dst_x, dst_y, src_x, src_y, width, height, 2, alpha);
		}
	}
	
	public void drawLayer(Graphics g, TileRenderer renderer, boolean flipped, int layer, int frame, int x, int y, int alpha) {
		if (layers != null && layer >= 0 && frame < layers[layer].frameCount) {
			int len = layers[layer].frames[frame].flags;
			for (int i = 0; i < len; i++) {
				AnimationFrame currentFrame = layers[layer].frames[frame];

				int srcX = currentFrame.parts[i].startX;
				int srcY = currentFrame.parts[i].startY;
				int length = currentFrame.parts[i].length;
				byte kind = currentFrame.parts[i].kind;
				int offX = currentFrame.offsetX;
				short left = tileSets[kind][length].left;
				short top = tileSets[kind][length].top;
				short right = tileSets[kind][length].right;
				short bottom = tileSets[kind][length].bottom;
				
				int scrX;
				int scrY = srcY + y;

				if (flipped) {
					int temp2 = offX - srcX;
					scrX = temp2 - right + x;
					left = tileSets[kind][length].left;
				} else {
					scrX = (srcX) + x;
					left = tileSets[kind][length].left;
				}

				boolean direction;
				if (!currentFrame.parts[i].active) {
					direction = flipped;
				} else {
					direction = !flipped;
				}

				int tileIndex = 0;
				tileIndex = tileIndex + kind;
				ImageHolder ihcurrent = tiles[tileIndex];
				drawTile(g, renderer, ihcurrent, direction, scrX, scrY, left, top, right, bottom, alpha);
			}
		}
	}
	
	public Bounds viewportAt(int layer, int frame) {
		if (layer >= 0 && (layer) < layerCount && (frame) < layers[layer].frameCount) {
			if (layer >= 0 && frame >= 0) {
				viewport.x = layers[layer].frames[frame].width;
				viewport.y = layers[layer].frames[frame].height;
				viewport.width = layers[layer].frames[frame].offsetX;
				viewport.height = layers[layer].frames[frame].offsetY;
			}
		}
		return viewport;
	}

	public void initTile(int key) {
		tiles = new ImageHolder[1];
		
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = new ImageHolder();
		}

		ImageHolder temp = tiles[0];
		temp.loadImage(key, null);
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
		
		tileSetCount = reader.readByte();
		tileSets = new ShortRect[tileSetCount][];
		short n = 0;
		
		for (int j = 0; j < tileSetCount; j++) {
			n = reader.readShort();
			short[] tempShortArray = new short[4];
			tileSets[j] = new ShortRect[n];
		
			for (int a = 0; a < (n >> 3); a++) {
				for (int f = 0; f < 4; f++) {
					tempShortArray[f] = reader.readShort();
				}
				tileSets[j][a] = new ShortRect(tempShortArray[0], tempShortArray[1], tempShortArray[2], tempShortArray[3]);
			}
		}
		
		// Layer count
		n = reader.readShort();
		layerCount = n;
		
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
			
			for (int m2 = 0; m2 < frameCount; m2++) {
				short flags = reader.readShort();
				short offsetX = reader.readShort();
				short offsetY = reader.readShort();
				short mwidth = reader.readShort();
				short mheight = reader.readShort();
				
				layers[l].frames[m2] = new AnimationFrame();
				layers[l].frames[m2].flags = flags;
				layers[l].frames[m2].offsetX = offsetX;
				layers[l].frames[m2].offsetY = offsetY;
				layers[l].frames[m2].width = mwidth;
				layers[l].frames[m2].height = mheight;
				layers[l].frames[m2].parts = new Span[flags];
					
				for (int j = 0; j < flags; j++) {
					AnimationFrame frameTemp = layers[l].frames[m2];
					Span tempSpan = new Span();
					tempSpan.startX = reader.readShort();
					tempSpan.startY = reader.readShort();
					tempSpan.length = reader.readShort();
					tempSpan.active = reader.readBoolean();
					tempSpan.kind = reader.readByte();
					frameTemp.parts[j] = tempSpan;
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
