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
import unnamed.GameScene;
import unnamed.GameScreen2;
import unnamed.GameState;

/** Runs NinjaStrike2Activity with a surface that draws into a bitmap, and drives it by touch and keys. */
class GameHarness
{
	final ActivityController<NinjaStrike2Activity> controller;
	final AndroidBridgeView view;
	final Bitmap screen;
	volatile int frames;

	GameHarness()
	{
		this(Robolectric.buildActivity(NinjaStrike2Activity.class).setup());
	}

	/** Brings the surface up for an activity already resumed by the caller. */
	GameHarness(ActivityController<NinjaStrike2Activity> resumed)
	{
		controller = resumed;
		view = (AndroidBridgeView) Display2.getView();
		int w = view.getWidth(), h = view.getHeight();
		screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : fake.getCallbacks())
		{
			cb.surfaceCreated(fake);
			cb.surfaceChanged(fake, PixelFormat.RGB_565, w, h);
		}
		Display2.setSurfaceHolder(new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Canvas lockCanvas()
			{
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
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			SystemClock.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void tap(int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	void key(int keyCode)
	{
		view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	void finish()
	{
		controller.pause().stop();
		// as the system does for a stopped activity: its window is hidden before it is removed
		view.getViewRootImpl().dispatchAppVisibility(false);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
	}

	/** From the start to the main menu: sound on at the prompt, a tap on the title. */
	void toMainMenu()
	{
		int w = screen.getWidth(), h = screen.getHeight();
		// this run's start scene (statics of an earlier run in the same JVM may still read 5) with its soft keys drawn
		await("the sound prompt", 30000, () -> GameScreen2.instance2.manager != null
				&& GameScreen2.instance2.manager.getActiveIndex() == 0 && GameScene.phase == 5 && GameState.leftItem == 2);
		tap(5, h - 5);
		await("the title", 5000, () -> GameScene.phase == 4);
		tap(w / 2, h / 2);
		await("the main menu", 5000, () -> GameScreen2.instance2.manager.getActiveIndex() == 1);
		int drawn = frames;
		await("the main menu drawn", 5000, () -> frames > drawn + 2 && GameState.listOffset == 0);
	}

	/** Taps row i of the list on screen (main menu, mode select, pause menu). */
	void tapRow(int i)
	{
		tap(GameScreen2.hitAreaX + 20, GameScreen2.hitAreas[i] + GameScreen2.hitAreaHeight / 2);
	}
}
