package com.nornelor.android.ninjastrike2;

import static com.nornelor.android.ninjastrike2.Ninja.field;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.MenuScreen;

/** The hidden cheat on the mode select (a start level for Story) and the pause menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayPauseCheatTest
{
	@Test
	public void cheatStartLevelAndPauseMenu()
	{
		GameHarness game = new GameHarness();
		Ninja ninja = new Ninja(game);
		game.toMainMenu();
		ninja.toModeSelect();

		// corner taps spelling Config.secretCode turn the cheat on; '*' then picks Story's start level
		ninja.enterCheat();
		assertEquals("TRUE", MenuScreen.cheatMessage);
		// The picked start level counts from 1: 9 gives stage 8.
		ninja.pickCheatLevel(9);
		ninja.startStory();
		assertEquals(8, ninja.stage());

		// a stage past 7 entered this way has its water and bird, and runs
		game.await("the water and the bird", 5000, () -> field(ninja.board(), "waterSheet") != null && field(ninja.board(), "bird") != null);
		int score = ninja.score();
		// The score passing 100 over its start shows frames are running.
		game.await("the level running", 5000, () -> ninja.score() > score + 100);

		// pause: Resume, Sound on/off, Help, Main menu (behind a prompt)
		ninja.leftSoftKey(60);
		game.await("the pause menu", 5000, () -> GameState.playState == 2 && GameScreen.menuState == 0);
		// The sound item swaps between label 10 (sound on) and 11 (sound off) as soundOn flips.
		assertEquals(10, GameScreen.menu.items[1].labelId);
		game.tapRow(1);
		game.await("sound off", 5000, () -> !GameScreen2.soundOn && GameScreen.menu.items[1].labelId == 11);
		game.tapRow(1);
		game.await("sound on", 5000, () -> GameScreen2.soundOn && GameScreen.menu.items[1].labelId == 10);
		game.tapRow(2);
		game.await("the help", 5000, () -> GameScreen.menuState == 2);
		// Right soft key 1 leaves the help; 3 on the quit prompt declines and stays paused.
		ninja.rightSoftKey(1);
		game.await("the pause menu", 5000, () -> GameScreen.menuState == 0);
		game.tapRow(3);
		game.await("the quit prompt", 5000, () -> GameScreen.menuState == 3);
		assertEquals("Quit to the main menu? Progress in this level will be lost.", GameScreen2.text.getString(47));
		ninja.rightSoftKey(3);
		game.await("the pause menu", 5000, () -> GameScreen.menuState == 0);
		assertEquals(2, GameState.playState);
		// Resume is shown by the score moving past its paused value, still at stage 8.
		int paused = ninja.score();
		game.tapRow(0);
		game.await("the level again", 5000, () -> GameState.playState == 4 && ninja.score() > paused);
		assertEquals(8, ninja.stage());
		ninja.quitToMainMenu();
		game.finish();
	}
}
