/*
 * Exercises the activity lifecycle around the game loop under native graphics: recreation after a
 * configuration change, pausing and resuming the loop, and teardown that clears the static links
 * to the activity, view, surface and engine. It also covers how volume, trackball and back key
 * events are routed. Each test drives the game through GameHarness and MenuDriver and reads engine
 * state through statics or, for package-private fields, Ninja's reflection helpers.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.evsazo.android.AndroidBridgeView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import unnamed.Display2;
import unnamed.GameEngine;
import unnamed.GameScene;
import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.MenuScreen;

// under NATIVE graphics the activity's window is shown as on a device (under LEGACY it stays GONE)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifecycleTest
{
	@Test
	public void recreationEndsTheOldLoopAndTheNewGameGoesBackToTheMainMenuWithTheSoundChoice()
	{
		GameHarness game = new GameHarness();
		game.toMainMenu();
		GameEngine first = GameEngine.instance;
		Thread loop = GameEngine.getThread();
		Bundle state = new Bundle();
		game.controller.saveInstanceState(state);
		// The whole game is saved as one byte array under savedInstance, which the recreated
		// activity restores from.
		assertNotNull(state.getByteArray("savedInstance"));

		// a configuration change: pause, stop, save, destroy, and a new activity restored from the saved state
		game.controller.recreate();
		// By the time recreate returns, the old loop thread has ended.
		assertFalse(loop.isAlive());
		NinjaStrike2Activity activity = game.controller.get();
		GameEngine second = GameEngine.instance;
		assertNotSame(first, second);
		assertSame(second, activity.getCanvasWidget());
		AndroidBridgeView view = (AndroidBridgeView) Display2.getView();
		// The recreated view has its own fake holder, and the harness only fed the first one, so
		// the surface callbacks are fired here as GameHarness's constructor does.
		ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : fake.getCallbacks())
		{
			cb.surfaceCreated(fake);
			cb.surfaceChanged(fake, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
		}
		// Both the screen's and the engine's statics are compared to the second engine, so values
		// left by the first game cannot satisfy the wait; active index 1 is the menu.
		game.await("the new game's main menu", 30000, () -> GameScreen2.instance2 == second && second == GameEngine.instance
				&& GameScreen2.instance2.manager != null && GameScreen2.instance2.manager.getActiveIndex() == 1);
		assertEquals("the start scene has not run: no logo, no sound prompt, no title", 2, GameScene.phase);
		// The sound choice made at the first prompt survives: sound is on and its menu label is
		// string 10.
		assertTrue(GameScreen2.soundOn);
		assertEquals(10, GameState.soundLabel);

		// GameHarness.finish would hide the first view, which the harness still holds, so its
		// steps are repeated here for the recreated one.
		game.controller.pause().stop();
		view.getViewRootImpl().dispatchAppVisibility(false);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		game.controller.destroy();
		assertNull(GameEngine.getThread());
	}

	@Test
	public void pauseAndResumeHoldAndRestartTheLoopAndDestroyEndsItAndReleases() throws Exception
	{
		GameHarness game = new GameHarness();
		MenuDriver.awaitPrompt(game);
		GameEngine engine = GameEngine.instance;
		game.controller.pause();
		// visibilityState reads 1 while paused and 2 once resumed; a frame drawn after the resume
		// shows the loop is drawing again.
		game.await("the loop to pause", 5000, () -> visibility(engine) == 1);
		int drawn = game.frames;
		game.controller.resume();
		game.await("the loop to resume", 5000, () -> visibility(engine) == 2 && game.frames > drawn);
		// the pause screen shows until a tap, and the sound prompt is back behind it
		assertTrue("the pause screen", GameScreen2.paused);
		// A tap in the middle dismisses the pause screen; phase 5 is the sound prompt again.
		game.tap(game.screen.getWidth() / 2, game.screen.getHeight() / 2);
		game.await("the pause screen to go", 5000, () -> !GameScreen2.paused);
		assertEquals(5, GameScene.phase);

		// The thread is taken before finish because finish clears the engine's statics.
		Thread loop = GameEngine.getThread();
		NinjaStrike2Activity activity = game.controller.get();
		game.finish();
		assertFalse(loop.isAlive());
		assertNull(GameEngine.getThread());
		assertNull(GameEngine.instance);
		assertNull(activity.getCanvasWidget());
		assertNull(game.view.getCanvasWidget());
		assertNull(Display2.getActivity());
		assertNull(Display2.getView());
		assertNull(Display2.getSurfaceHolder());
	}

	@Test
	public void volumeKeysSetTheMusicStreamTrackballReachesTheGameAsArrowAndFireAndBackOpensTheExitPrompt() throws Exception
	{
		GameHarness game = new GameHarness();
		game.toMainMenu();
		AudioManager audio = (AudioManager) game.controller.get().getSystemService(Context.AUDIO_SERVICE);
		// Half the maximum leaves room for one step each way: with a maximum of 15, the volume
		// starts at 7, goes up to 8 and back down to 7.
		int volume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		game.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// a key past the game's key table, such as a media key, is passed over
		game.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

		// engine keys 6 (down) and 8 (fire) are set for one frame after a press
		assertTrue("a move down reaches the game", trackball(game, MotionEvent.ACTION_MOVE, 0f, 1f, (byte) 6));
		assertTrue("a click reaches the game", trackball(game, MotionEvent.ACTION_DOWN, 0f, 0f, (byte) 8));
		long t = SystemClock.uptimeMillis();
		game.view.onTrackballEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0));

		game.key(KeyEvent.KEYCODE_BACK);
		// Both the current and the drawn menu screen must be 4, the exit prompt.
		game.await("the exit prompt", 5000, () -> MenuScreen.currentScreen == 4 && GameState.shownMenuScreen == 4);
		assertEquals("Are you sure you want to exit?", GameScreen2.text.getString(24));
		game.finish();
	}

	/** Sends a trackball event and reports whether the engine showed the key pressed within the next frames. */
	private static boolean trackball(GameHarness game, int action, float x, float y, byte key) throws InterruptedException
	{
		// The watcher starts before the event and polls without sleeping, since the key shows as
		// active for a single frame; it gives up after 3 seconds and the result then stays false.
		AtomicBoolean seen = new AtomicBoolean();
		Thread watch = new Thread(() ->
		{
			long end = System.currentTimeMillis() + 3000;
			while (!seen.get() && System.currentTimeMillis() < end)
			{
				seen.set(GameScreen2.instance2.isKeyActive(key));
			}
		});
		watch.start();
		long t = SystemClock.uptimeMillis();
		game.view.onTrackballEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		watch.join();
		return seen.get();
	}

	private static int visibility(GameEngine engine)
	{
		// Read by reflection because the field is package-private in the game's package.
		return Ninja.i(engine, "visibilityState");
	}
}
