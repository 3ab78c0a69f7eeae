package com.nornelor.android.ninjastrike2;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the game under Robolectric, plays the steps given in -Dsteps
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
		GameHarness game = new GameHarness();
		Thread.sleep(pause * 2);
		save(game.screen, new File(dir, "00.png"));
		String[] steps = System.getProperty("steps", "").split(";");
		int n = 0;
		for (String step : steps)
		{
			String[] w = step.trim().split("\\s+");
			if (w[0].equals("tap"))
			{
				game.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			}
			else if (w[0].equals("key"))
			{
				game.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1]));
			}
			else if (w[0].equals("wait"))
			{
				Thread.sleep(Long.parseLong(w[1]));
			}
			else
			{
				continue;
			}
			game.await("a frame", 10000, () -> true);
			Thread.sleep(pause);
			save(game.screen, new File(dir, String.format("%02d.png", ++n)));
			System.out.println(n + ": " + step.trim());
		}
		game.finish();
	}

	private static void save(Bitmap bitmap, File file) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.copy(Bitmap.Config.ARGB_8888, false).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
