package com.nornelor.android.ninjastrike2;

import unnamed.DataRecord;
import unnamed.GameScreen2;
import unnamed.GameState;

/** Steps of a story game driven through the screen, and the high-score tables the running game holds. */
final class Progress
{
	/**
	 * DIGITS.indexOf picks the PAD slot: '0' is slot 15, '1' slot 6, '#' slot 16.
	 */
	private static final String DIGITS = "0123456789#";
	// keypad slots of '0'..'9' and '#' on the name-entry screen (GameScreen2.handlePress, playState 15)
	private static final byte[] PAD = { 15, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16 };

	private Progress()
	{
	}

	/** Main menu -> Play -> (intro slides, skipped) -> mode select -> Story; returns once play or the continue prompt is drawn. */
	static void playStory(GameHarness game, boolean introSlides)
	{
		int w = game.screen.getWidth(), h = game.screen.getHeight();
		game.tapRow(0);
		if (introSlides)
		{
			game.await("the intro slides", 5000, () -> GameState.shownMenuScreen == 11 && GameState.rightSoftKey == 4);
			// Bottom-right corner: the right soft key skips the slides.
			game.tap(w - 5, h - 5);
		}
		game.await("the mode select", 5000, () -> GameState.shownMenuScreen == 7);
		game.tapRow(0);
		// With a saved level the continue prompt comes instead of play; each has its own left soft
		// key.
		game.await("the game screen", 20000, () -> GameScreen2.instance2.manager.getActiveIndex() == 2
				&& (GameState.playState == 4 && GameState.leftSoftKey == 60 || GameState.playState == 12 && GameState.leftSoftKey == 2));
	}

	/**
	 * Stands for finishing stage 19 with the given score, which takes many minutes of play: from the pause menu
	 * (left soft key in play) the game is put on its game-complete screen, whose left soft key opens name entry.
	 */
	static void completeGameWith(GameHarness game, int score)
	{
		int h = game.screen.getHeight();
		game.tap(5, h - 5);
		game.await("the pause menu", 5000, () -> GameState.playState == 2);
		// Set directly while the pause menu holds the game.
		GameState.totalScore = score;
		GameState.playState = 10;
		int drawn = game.frames;
		// Two frames past the change make sure the new screen has been drawn, not just a frame
		// that began before it.
		game.await("the game-complete screen", 5000, () -> game.frames > drawn + 2 && GameState.leftSoftKey == 41);
		game.tap(5, h - 5);
		game.await("name entry", 5000, () -> GameState.playState == 15 && GameState.rightSoftKey == 6);
	}

	/** Taps the on-screen keypad of name entry: digits and '#'. */
	static void type(GameHarness game, String keys)
	{
		for (char c : keys.toCharArray())
		{
			// A character outside DIGITS gives index -1 and an ArrayIndexOutOfBoundsException.
			byte slot = PAD[DIGITS.indexOf(c)];
			// +20 puts the tap inside the button, measured from its top-left corner.
			game.tap(GameScreen2.buttonX[slot] + 20, GameScreen2.buttonY[slot] + 20);
		}
	}

	/** The name typed so far. */
	static String name()
	{
		return GameScreen2.instance2.game.highScores.name;
	}

	/** High-score table t (0 story, 1 arcade) as the running game holds it. */
	static DataRecord[] table(int t) throws Exception
	{
		return ((DataRecord[][]) Ninja.field(GameScreen2.instance2.game.highScores, "entries"))[t];
	}
}
