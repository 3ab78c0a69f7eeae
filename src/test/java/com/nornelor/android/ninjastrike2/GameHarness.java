package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.evsazo.android.AndroidBridgeView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import unnamed.Display2;
import unnamed.GameScreen2;

/** Runs NinjaStrike2Activity with a surface that draws into a bitmap, and drives it by touch and keys. */
class GameHarness
{
	final ActivityController<NinjaStrike2Activity> controller;
	final AndroidBridgeView view;
	final Bitmap screen;
	/**
	 * Written by the thread that draws and read by the waiting test thread, hence volatile.
	 */
	volatile int frames;

	GameHarness()
	{
		this(Robolectric.buildActivity(NinjaStrike2Activity.class).setup());
	}

	/** Brings the surface up for an activity already resumed by the caller. */
	GameHarness(ActivityController<NinjaStrike2Activity> resumed)
	{
		controller = resumed;
		// Taken from Display2, so the activity must already be set up when this runs.
		view = (AndroidBridgeView) Display2.getView();
		int w = view.getWidth(), h = view.getHeight();
		screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Robolectric never raises the surface itself, so each callback is called by hand to start
		// the game drawing at the view's size.
		ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : fake.getCallbacks())
		{
			cb.surfaceCreated(fake);
			cb.surfaceChanged(fake, PixelFormat.RGB_565, w, h);
		}
		// Swapped in after the callbacks: from here every frame the game locks is drawn into the
		// screen bitmap and counted.
		Display2.setSurfaceHolder(new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Canvas lockCanvas()
			{
				// Every lock wraps the same bitmap, so each frame draws over the last.
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas)
			{
				frames++;
			}
		});
	}

	/** Waits up to ms for the condition, letting the main looper run. */
	void await(String what, long ms, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			// Fails the test with the reason once the deadline passes, rather than hanging.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			SystemClock.sleep(20);
			// Runs the work posted to the main thread; without this, such work would never run in
			// the test.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the next frame drawn: the game's step that set the screen seen (its stage, lives, score) is then done. */
	void awaitFrame()
	{
		// The count is taken first, so a frame drawn before the call does not satisfy the wait.
		int drawn = frames;
		await("the next frame", 5000, () -> frames > drawn);
	}

	void tap(int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event is 50 ms after the down at the same point, so it reads as a tap.
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	void key(int keyCode)
	{
		view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	void finish()
	{
		// This is the order the system uses: pause and stop, then hide the window, then let the
		// looper run, then destroy.
		controller.pause().stop();
		// as the system does for a stopped activity: its window is hidden before it is removed
		view.getViewRootImpl().dispatchAppVisibility(false);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
	}

	/** From the start to the main menu: sound on at the prompt, a tap on the title. */
	void toMainMenu()
	{
		MenuDriver.toMenu(this, true);
	}

	/** Taps row i of the list on screen (main menu, mode select, pause menu). */
	void tapRow(int i)
	{
		// Taps 20 in from the row's left edge, at half its height.
		tap(GameScreen2.hitAreaX + 20, GameScreen2.hitAreas[i] + GameScreen2.hitAreaHeight / 2);
	}
}
