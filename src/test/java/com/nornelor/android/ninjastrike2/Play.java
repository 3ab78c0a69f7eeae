package com.nornelor.android.ninjastrike2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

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

/**
 * The start command: runs the program from its launcher (with the subscription server's
 * stand-in), or the game itself with -Dstart=game, plays the steps given in -Dsteps
 * ("tap X Y", "key NAME" with NAME a KeyEvent.KEYCODE_ suffix, "wait MS", separated by ';')
 * and saves the screen after the start and after each step as target/play/NN.png.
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
		for (String step : (";" + System.getProperty("steps", "")).split(";"))
		{
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap") && game)
			{
				harness.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			}
			else if (w[0].equals("tap"))
			{
				View root = launcher.get().getWindow().getDecorView();
				long t = SystemClock.uptimeMillis();
				root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]), 0));
				root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]), 0));
			}
			else if (w[0].equals("key") && game)
			{
				harness.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1]));
			}
			else if (w[0].equals("key"))
			{
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
				launcher.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				launcher.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			}
			else if (w[0].equals("wait"))
			{
				Thread.sleep(Long.parseLong(w[1]));
			}
			else if (n > 0)
			{
				continue;
			}
			long end = System.currentTimeMillis() + (n == 0 ? pause * 2 : pause);
			while (System.currentTimeMillis() < end)
			{
				SystemClock.sleep(20);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			save(game ? harness.screen : draw(launcher.get()), new File(dir, String.format("%02d.png", n)));
			System.out.println(String.format("%02d.png: %s", n++, step.trim()));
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

	private static Bitmap draw(Activity activity)
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void save(Bitmap bitmap, File file) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.copy(Bitmap.Config.ARGB_8888, false).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
