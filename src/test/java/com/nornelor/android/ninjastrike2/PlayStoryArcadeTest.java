package com.nornelor.android.ninjastrike2;

import static com.nornelor.android.ninjastrike2.Ninja.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Config;
import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.MenuScreen;

/** Mode select: Story from the saved level (intro slides the first time, the continue prompt later), Arcade's stage select; a level's end. */
@RunWith(RobolectricTestRunner.class)
public class PlayStoryArcadeTest
{
	@Test
	public void storyArcadeLevelEndAndContinue()
	{
		GameHarness game = new GameHarness();
		Ninja ninja = new Ninja(game);
		game.toMainMenu();

		// no saved level: Play shows the intro slides, then the mode select
		assertEquals(0, GameState.savedLevel);
		ninja.toModeSelect();

		// Arcade: the stage select; a locked stage does not start (the Back after it is taken on the stage select)
		game.tapRow(1);
		// Five hit areas on screen 10 mark the stage select as drawn.
		game.await("the stage select", 5000, () -> MenuScreen.currentScreen == 10 && GameScreen2.hitAreas.length == 5);
		assertEquals("Bamboo Forest", GameScreen2.text.getString(54));
		assertFalse(GameState.stageCleared[0]);
		// Stage 0 is not cleared, so this tap starts nothing and the Back below returns to the
		// mode select.
		game.tapRow(0);
		ninja.rightSoftKey(1);
		game.await("the mode select", 5000, () -> MenuScreen.currentScreen == 7);
		// activeScreen 1 shows no level was started.
		assertEquals(1, ninja.activeScreen());

		// Story: the first level, three lives
		ninja.startStory();
		assertEquals(0, ninja.stage());
		assertEquals(Config.startLives, ninja.lives());

		// the level ends at LEVEL_TABLE[stage] x 1000: the next level's title, unlocked and saved
		// (set near the end: the score grows by 15 a frame, about 30 s of play to get there)
		setField(ninja.board(), "score", Config.LEVEL_TABLE[0] * 1000 - 30);
		game.await("the next level's title", 10000, () -> GameState.playState == 22);
		game.await("level 1 saved", 5000, () -> {
			byte[] saved = GameScreen2.instance2.loadPersistentData(1);
			// The save's first byte holds the saved level.
			return saved != null && saved.length > 0 && saved[0] == 1;
		});
		assertEquals(1, GameState.savedLevel);
		assertEquals(1, ninja.stage());
		assertEquals("Level", GameScreen2.text.getString(80));
		assertTrue(GameState.stageCleared[0]);
		ninja.leftSoftKey(41);
		game.await("the next level", 5000, () -> GameState.playState == 4);
		assertEquals(1, ninja.stage());

		// with a saved level Play goes straight to the mode select, and Story asks "continue?": yes resumes it
		ninja.quitToMainMenu();
		ninja.toModeSelect();
		game.tapRow(0);
		game.await("the continue prompt", 10000, () -> ninja.activeScreen() == 2 && GameState.playState == 12);
		assertEquals("Continue your saved game?", GameScreen2.text.getString(63));
		// Left soft key 2 is yes on the continue prompt.
		ninja.leftSoftKey(2);
		game.await("the saved level", 5000, () -> GameState.playState == 4);
		assertEquals(1, ninja.stage());

		// Arcade: the unlocked first stage starts that stage (kept in GameState.arcadeStage)
		ninja.quitToMainMenu();
		ninja.toModeSelect();
		game.tapRow(1);
		game.await("the stage select", 5000, () -> MenuScreen.currentScreen == 10 && GameScreen2.hitAreas.length == 5);
		// Stage 0 was unlocked by the level's end above.
		game.tapRow(0);
		game.await("the arcade stage", 10000, () -> ninja.activeScreen() == 2 && GameState.playState == 4);
		assertEquals(0, GameState.arcadeStage);
		assertEquals(0, ninja.stage());

		// "continue?" no: the story starts again from the first level
		ninja.quitToMainMenu();
		ninja.toModeSelect();
		game.tapRow(0);
		game.await("the continue prompt", 10000, () -> ninja.activeScreen() == 2 && GameState.playState == 12);
		// Right soft key 3 is no.
		ninja.rightSoftKey(3);
		game.await("the first level", 5000, () -> GameState.playState == 4 && ninja.stage() == 0);
		// No also clears the saved level.
		assertEquals(0, GameState.savedLevel);
		game.finish();
	}
}
