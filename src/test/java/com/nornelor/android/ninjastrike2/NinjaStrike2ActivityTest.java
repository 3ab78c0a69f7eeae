/*
 * Checks that a game harness creates the MIDlet and makes the engine instance the canvas widget,
 * that more than five frames get drawn within a minute, and that finishing the harness leaves no
 * engine thread.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class NinjaStrike2ActivityTest
{
	@Test
	public void startCreatesTheMidletFromTheJadAndRunsFrames()
	{
		GameHarness game = new GameHarness();
		assertTrue(GameMIDlet.getInstance() != null);
		assertSame(GameEngine.instance, game.controller.get().getCanvasWidget());
		game.await("frames", 60000, () -> game.frames > 5);
		game.finish();
		assertTrue(GameEngine.getThread() == null);
	}
}
