/*
 * Plays steps from system properties and saves one screenshot per step. It starts either a
 * GameHarness or the launcher activity. It then sends each step's input to the harness, or to the
 * top dialog or the activity. Next it idles the main looper for the pause and writes a numbered
 * PNG. Input to the launcher goes through the decor view of the window on top, with screen
 * coordinates moved into that window by corner. The same offset places the dialog when draw
 * composes the image.
 */
package com.nornelor.android.ninjastrike2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.teldelin.plugins.wrapper.ZapakMainActivity;
import com.teldelin.subscription.SubscriptionServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: runs the program from its launcher (with the subscription server's
 * stand-in), or the game itself with -Dstart=game, plays the steps given in -Dsteps
 * ("tap X Y", "key NAME" with NAME a KeyEvent.KEYCODE_ suffix, "wait MS", separated by ';')
 * and saves the screen after the start and after each step as target/play/NN.png.
 * From the launcher, a dialog that shows takes the steps and is drawn over the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
	@Test
	public void play() throws Exception
	{
		File dir = new File("target/play");
		dir.mkdirs();
		// The pause is in milliseconds and defaults to 1500. The first image waits twice as long
		// so that startup can settle.
		long pause = Long.getLong("pause", 1500);
		boolean game = "game".equals(System.getProperty("start"));
		GameHarness harness = null;
		ActivityController<ZapakMainActivity> launcher = null;
		if (game)
		{
			harness = new GameHarness();
		}
		else
		{
			SubscriptionServer.start();
			launcher = Robolectric.buildActivity(ZapakMainActivity.class).setup();
		}
		int n = 0;
		// The leading ';' makes the first element empty, so 00.png shows the screen before any
		// step is taken.
		for (String step : (";" + System.getProperty("steps", "")).split(";"))
		{
			// An empty step splits to a single empty word, which matches no command.
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap") && game)
			{
				harness.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			}
			else if (w[0].equals("tap"))
			{
				Dialog dialog = dialog();
				View root = (dialog != null ? dialog.getWindow() : launcher.get().getWindow()).getDecorView();
				int[] at = corner(launcher.get(), root);
				// The touch goes to the window's own view, so the window's offset is taken off.
				// Example: a 480x800 screen with a 400x300 dialog gives corner (40, 250), and "tap
				// 240 400" becomes (200, 150).
				int x = Integer.parseInt(w[1]) - at[0], y = Integer.parseInt(w[2]) - at[1];
				long t = SystemClock.uptimeMillis();
				root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				// The up event is stamped 50 ms after the down event at the same point, so the
				// view sees a short tap.
				root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
			else if (w[0].equals("key") && game)
			{
				harness.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1]));
			}
			else if (w[0].equals("key"))
			{
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
				Dialog dialog = dialog();
				// Dialog and Activity both implement Window.Callback, so a showing dialog gets the
				// key instead of the activity underneath.
				Window.Callback target = dialog != null ? dialog : launcher.get();
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			}
			else if (w[0].equals("wait"))
			{
				Thread.sleep(Long.parseLong(w[1]));
			}
			else if (n > 0)
			{
				// Past the first element, an unknown or empty step is skipped: no wait, no image,
				// and n stays the same.
				continue;
			}
			// Sleeping 20 ms and then idling the main looper lets posted work and redraws run
			// during the wait.
			long end = System.currentTimeMillis() + (n == 0 ? pause * 2 : pause);
			while (System.currentTimeMillis() < end)
			{
				SystemClock.sleep(20);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			save(game ? harness.screen : draw(launcher.get()), new File(dir, String.format("%02d.png", n)));
			System.out.println(String.format("%02d.png: %s", n++, step.trim()));
			// The image of the step that finished the activity is still saved before the loop
			// stops.
			if (!game && launcher.get().isFinishing())
			{
				System.out.println("The activity finished; the steps after this one are not taken.");
				break;
			}
		}
		if (game)
		{
			harness.finish();
		}
		else
		{
			SubscriptionServer.stop();
		}
	}

	/**
	 * Draws the activity's decor view into a bitmap of its size. If a dialog shows, the whole
	 * image is first darkened with black at the dialog's dimAmount, and then the dialog is drawn
	 * centred. For example, a dimAmount of 0.6 gives alpha (int) 153.
	 */
	private static Bitmap draw(Activity activity)
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null)
		{
			View window = dialog.getWindow().getDecorView();
			int[] at = corner(activity, window);
			canvas.drawARGB((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0);
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
		}
		return bitmap;
	}

	/** The dialog on top, if one shows. */
	private static Dialog dialog()
	{
		// Among the shown dialogs, the last one still showing wins. It returns null when none
		// shows.
		Dialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			top = d.isShowing() ? d : top;
		}
		return top;
	}

	/** Where a window's view stands on the activity's screen: centred, as a dialog's window is. */
	private static int[] corner(Activity activity, View window)
	{
		View screen = activity.getWindow().getDecorView();
		// Integer halves of the size difference. For example, (480 - 400) / 2 = 40; a window wider
		// than the screen gives a negative offset.
		return new int[] {(screen.getWidth() - window.getWidth()) / 2, (screen.getHeight() - window.getHeight()) / 2};
	}

	private static void save(Bitmap bitmap, File file) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality of 100 does not change the output.
			bitmap.copy(Bitmap.Config.ARGB_8888, false).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
