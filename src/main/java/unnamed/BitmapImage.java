/*
 * Wraps an Android Bitmap as a drawable image, built from blank dimensions, raw resources, encoded
 * bytes or ARGB pixel arrays. Every factory passes through the protected constructor. It adds a
 * Canvas-backed Graphics only when the bitmap is mutable, and hands each new image to
 * Display2.attach. Bytes the platform decoder rejects fall back to ImageDecoder, but only when
 * they are PNG data. A BitmapDrawable is built lazily for drawing without smoothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.evsazo.android.AndroidBridgeActivity;

import java.io.IOException;
import java.io.InputStream;

public class BitmapImage {
	    private Bitmap bitmap;
	    /**
	     * Null for immutable bitmaps; it is created together with canvas in the constructor.
	     */
	    private Graphics graphics;
	    private Canvas canvas;
	    private BitmapDrawable drawable;

	    protected BitmapImage(Bitmap bitmap) {
	        this.bitmap = bitmap;
	        
	        if(bitmap.isMutable()){
	        	canvas = new Canvas(bitmap);
	            graphics = new Graphics(canvas);
	        }

	        Display2.attach(this);
	    }

	    /**
	     * Bitmap.createBitmap with a config returns a mutable bitmap, so images made here get a
	     * Graphics; the pixels start as opaque white rather than transparent.
	     */
	    public static BitmapImage createBlank( int width, int height , Bitmap.Config config){
	    	Bitmap buffer = Bitmap.createBitmap(width, height, config);
	    	buffer.eraseColor(0xffffffff);
	    	return new BitmapImage(buffer);
	    }
	    
	    
	    /**
	     * Scans from the last pixel and stops at the first one whose alpha byte is not 0xFF; an
	     * empty array yields false. Example: 0x80FF0000 has alpha 0x80, so the result is true.
	     */
	    public static boolean hasTransparency(int[] pixels) {
	        for (int index = pixels.length - 1; index >= 0; --index) {
	            if ((pixels[index] & 0xFF000000) != 0xFF000000)
	                return true;
	        }

	        return false;
	    }

	    public static BitmapImage createImage(InputStream stream) {
	        // The whole stream is read into memory before decoding starts.
	        byte[] bytes = AndroidBridgeActivity.readStream(stream);
	        return createImage(bytes, 0, bytes.length);
	    }
	    
	    public static BitmapImage createImage(String name) throws IOException {
	        InputStream stream;

	        // Names are mapped into the /res/raw resource folder, adding a slash when one is
	        // missing: "logo.png" and "/logo.png" both become "/res/raw/logo.png", while
	        // "/res/raw/logo.png" is kept as is.
	        if (!name.startsWith("/res/raw")) {
	            StringBuffer builder = new StringBuffer();
	            builder.append("/res/raw");

	            if (!name.startsWith("/"))
	                builder.append('/');

	            builder.append(name);
	            name = builder.toString();
	        }

	        stream = BitmapImage.class.getResourceAsStream(name);


	        if (stream == null)
	            throw new IOException("Image.createImage failed, resource not found: " + name);

	        // The stream is closed whether decoding succeeds or throws, and an error from close
	        // itself is ignored so it cannot replace the decoding result.
	        try {
	            return createImage(stream);
	        } finally {
	            try {
	                stream.close();
	            } catch (IOException error) {
	            }
	        }
	    }

	    public static BitmapImage createImage(byte[] imageData, int offset, int length) {
	        BitmapImage image;
	        int size = imageData.length;

	        // Only the upper end is checked: offset 10 with length 20 on a 25-byte array gives 30
	        // > 25 and throws.
	        if (offset + length > size)
	            throw new ArrayIndexOutOfBoundsException("Failed to create image, invalid offset/length: " + offset + " + " + length + " > " + size);
	        // BitmapFactory returns null, rather than throwing, when it cannot decode the data.
	        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, offset, length);
	        if (bitmap != null) {
	            image = new BitmapImage(bitmap);
	        } else {
	        	// data the platform decoder cannot read goes through ImageDecoder
	        	if(!ImageDecoder.isPng( imageData, offset, length )) throw new IllegalArgumentException("Failed to decode image!");
	        
	        	ImageDecoder decoder = new ImageDecoder( imageData, offset, length ); 
	        	image = decoder.toBitmap();
	        }
	
	       return image;
	    }      
	    public static BitmapImage createRGBImage(int[] pixels, int width, int height, boolean alpha) {
	        // Opaque pixels get RGB_565 even when alpha is requested, which halves the memory
	        // used; ARGB_8888 is chosen only when some pixel really has alpha below 0xFF.
	        boolean hasAlpha = alpha ? BitmapImage.hasTransparency(pixels) : alpha;
	        Bitmap bitmap = null;

	        try {
	            bitmap = Bitmap.createBitmap(pixels, width, height, hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	            
	        } catch (Throwable e) {
	            System.out.println("Exception in createRGBImage: " + (pixels == null ? pixels : pixels.length + " " + width + " " + height));
	            e.printStackTrace();
	        }

	        return new BitmapImage(bitmap);
	    }

	    /**
	     * Needs an image with a mutable bitmap, since graphics and canvas exist only then; the
	     * canvas is reattached on each call before the shared Graphics is returned.
	     */
	    public Graphics getGraphics() {
	        graphics.setCanvas(canvas);
	        return graphics;
	    }

	    /**
	     * Built once and cached; turning off dither, anti-alias and filtering keeps scaled drawing
	     * pixel-sharp with nearest-neighbour sampling.
	     */
	    protected BitmapDrawable getDrawable() {
	        if (drawable == null) {
	            drawable = new BitmapDrawable(bitmap);
	            drawable.setDither(false);
	            drawable.setAntiAlias(false);
	            drawable.setFilterBitmap(false);
	        }

	        return drawable;
	    }

	    public Bitmap getBitmap() {
	        return bitmap;
	    }

	    public int getHeight() {
	        return bitmap.getHeight();
	    }

	    public int getWidth() {
	        return bitmap.getWidth();
	    }
	}
