package com.nornelor.android.ninjastrike2;

import unnamed.GameScene;
import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.MenuScreen;
import unnamed.TextScroller;

/** Walks the start screens and the main menu by touch, the way a player does. */
final class MenuDriver
{
	/**
	 * Row indexes into GameScreen2.hitAreas on the main menu, top to bottom.
	 */
	static final int PLAY = 0, SOUND = 1, HIGH_SCORES = 2, HELP = 3, ABOUT = 4, EXIT = 5;

	private MenuDriver()
	{
	}

	/** Waits for this run's sound prompt drawn with its soft keys (2 yes, 3 no); statics of an earlier run in the same JVM may still read so. */
	static void awaitPrompt(GameHarness game)
	{
		game.await("the sound prompt", 30000, () -> GameScreen2.instance2.manager != null && GameScreen2.instance2.manager.getActiveIndex() == 0
				&& GameScene.phase == 5 && GameState.leftSoftKey == 2 && GameState.rightSoftKey == 3);
		int drawn = game.frames;
		// Waits for more than two frames after the state reads right, so the prompt and its soft
		// keys are actually on screen.
		game.await("the sound prompt drawn", 5000, () -> game.frames > drawn + 2);
	}

	/** Answers the sound prompt and opens the main menu from the title. */
	static void toMenu(GameHarness game, boolean sound)
	{
		awaitPrompt(game);
		if (sound)
		{
			tapLeftSoftKey(game);
		}
		else
		{
			tapRightSoftKey(game);
		}
		// Phase 4 is the title, which opens the main menu on a tap anywhere.
		game.await("the title", 5000, () -> GameScene.phase == 4);
		game.tap(game.screen.getWidth() / 2, game.screen.getHeight() / 2);
		// Active index 1 is the main menu; awaitScreen then waits for its rows and soft keys.
		game.await("the main menu", 10000, () -> GameScreen2.instance2.manager.getActiveIndex() == 1);
		awaitScreen(game, 0, -1, -1);
	}

	/** Waits until the menu screen is drawn with the soft key labels given (-1 none); its touch areas are then in place. */
	static void awaitScreen(GameHarness game, int screen, int left, int right)
	{
		game.await("menu screen " + screen, 5000, () -> MenuScreen.currentScreen == screen && GameState.shownMenuScreen == screen
				&& GameState.leftSoftKey == left && GameState.rightSoftKey == right);
	}

	static void tapRow(GameHarness game, int row)
	{
		// Taps 10 inside the row's top-left corner.
		game.tap(GameScreen2.hitAreaX + 10, GameScreen2.hitAreas[row] + 10);
	}

	static void tapButton(GameHarness game, int button)
	{
		game.tap(GameScreen2.buttonX[button] + 5, GameScreen2.buttonY[button] + 5);
	}

	static void tapLeftSoftKey(GameHarness game)
	{
		// The soft keys sit in the bottom corners; each tap lands 5 in from both edges.
		game.tap(5, game.screen.getHeight() - 5);
	}

	static void tapRightSoftKey(GameHarness game)
	{
		game.tap(game.screen.getWidth() - 5, game.screen.getHeight() - 5);
	}

	/** The text a TextScroller or a TextBlock was given to show. */
	static String shownText(Object shown)
	{
		// A TextScroller keeps its text one level down, in its text view.
		Object block = shown instanceof TextScroller ? Ninja.field(shown, "textView") : shown;
		return (String) Ninja.field(block, "text");
	}
}
