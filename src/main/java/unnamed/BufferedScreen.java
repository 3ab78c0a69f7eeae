/*
 * Double-buffers a canvas widget: getGraphics draws into an offscreen RGB_565 bitmap that matches
 * the widget's size, and flush copies that bitmap onto Display2's surface at the top-left corner.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class BufferedScreen extends CanvasWidget {
	
	private Canvas 				   canvas;
	private BitmapImage 	     buffer;
	
	
	boolean fullScreen;
	private Rect clipRect;

	protected BufferedScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		clipRect = new Rect();
		Display2.attach(this);
	}
	
	/**
	 * A buffer of matching size is kept. Any other size recycles the old bitmap before a new blank
	 * one is made.
	 */
	private void ensureBuffer(int width, int height) {
		if(buffer != null) {
			if((buffer.getWidth() != width) || (buffer.getHeight() != height)) {
				buffer.getBitmap().recycle();
			}else {
				return;
			}
		}
		
		buffer = BitmapImage.createBlank(width, height, Bitmap.Config.RGB_565);
	}
	
	protected Graphics getGraphics() {
		if ((buffer == null) || (buffer.getHeight() != getHeight())|| (buffer.getWidth() != getWidth())) {
			ensureBuffer(getWidth(), getHeight());
		}     
		return buffer.getGraphics();
	}
	
	/**
	 * Requires a buffer from an earlier getGraphics call; with no holder or no locked canvas, the
	 * frame is skipped.
	 */
	public void flush() {
		 SurfaceHolder holder = Display2.getSurfaceHolder();
		 if(holder != null) {
			 canvas = holder.lockCanvas();
			 if(canvas != null) {
				 canvas.drawBitmap(buffer.getBitmap(), 0, 0, null);
				 holder.unlockCanvasAndPost(canvas);
			 }
		 }
	}
}
