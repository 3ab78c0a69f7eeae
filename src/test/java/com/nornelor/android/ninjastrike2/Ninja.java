package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import unnamed.Config;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.LevelController;
import unnamed.MenuScreen;

/** The game screen (GameScreen, its LevelController and PlayerController) as a player sees it, and a player's taps. */
final class Ninja
{
	final GameHarness game;

	Ninja(GameHarness game)
	{
		this.game = game;
	}

	Object screen()
	{
		// Slot 2 of the screen manager is the game screen.
		return ((Object[]) field(GameScreen2.instance2.manager, "slots"))[2];
	}

	Object board()
	{
		return field(screen(), "board");
	}

	Object player()
	{
		return field(screen(), "player");
	}

	Object hero()
	{
		return field(player(), "hero");
	}

	/**
	 * Only the first item is used, so the helpers work with one enemy at a time.
	 */
	Object item()
	{
		return ((Object[]) field(board(), "items"))[0];
	}

	int stage()
	{
		// Read through Number, so any integer field type works.
		return ((Number) field(board(), "stage")).intValue();
	}

	int score()
	{
		return (Integer) field(board(), "score");
	}

	int lives()
	{
		return (Integer) field(player(), "lives");
	}

	int kind()
	{
		return ((Number) field(hero(), "kind")).intValue();
	}

	static int i(Object o, String name)
	{
		return ((Number) field(o, name)).intValue();
	}

	/** A member of a game object by name (the game's members are package-private). */
	static Object field(Object owner, String name)
	{
		try
		{
			return member(owner, name).get(owner);
		}
		catch (IllegalAccessException e)
		{
			// A member that is found but cannot be read fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	static void setField(Object owner, String name, Object value)
	{
		try
		{
			member(owner, name).set(owner, value);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field member(Object owner, String name)
	{
		// Walks up the class chain, so members declared in a superclass are found too.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
				// declared higher up
			}
		}
		// A missing member fails the test with its name.
		throw new AssertionError("no field " + name);
	}

	int activeScreen()
	{
		return GameScreen2.instance2.manager.getActiveIndex();
	}

	/** Taps the left soft key once it shows the label (string id). */
	void leftSoftKey(int label)
	{
		game.await("the left soft key " + label, 5000, () -> GameState.leftSoftKey == label);
		MenuDriver.tapLeftSoftKey(game);
	}

	/** Taps the right soft key once it shows the label (string id). */
	void rightSoftKey(int label)
	{
		game.await("the right soft key " + label, 5000, () -> GameState.rightSoftKey == label);
		MenuDriver.tapRightSoftKey(game);
	}

	/** Main menu, Play: the mode select (through the intro slides, skipped, when there is no saved level). */
	void toModeSelect()
	{
		game.await("the main menu rows", 5000, () -> MenuScreen.currentScreen == 0 && GameScreen2.hitAreas != null && GameScreen2.hitAreas.length == 6);
		game.tapRow(0);
		// A savedLevel of 0 means there is no saved level, so the intro slides come first; label 4
		// skips them.
		if (GameState.savedLevel == 0)
		{
			game.await("the intro slides", 5000, () -> MenuScreen.currentScreen == 11);
			rightSoftKey(4);
		}
		// drawn too: the corner taps of the cheat count only once the mode select has been painted
		game.await("the mode select", 5000, () -> MenuScreen.currentScreen == 7 && GameScreen2.hitAreas.length == 2
				&& GameState.shownMenuScreen == 7);
	}

	/** Mode select, Story: the level running. */
	void startStory()
	{
		game.tapRow(0);
		game.await("the level", 10000, () -> activeScreen() == 2 && GameState.playState == 4 && lives() > 0);
	}

	/** Pause, Main menu, Yes: the main menu. */
	void quitToMainMenu()
	{
		leftSoftKey(60);
		game.await("the pause menu", 5000, () -> GameState.playState == 2 && GameScreen.menuState == 0);
		game.tapRow(3);
		game.await("the quit prompt", 5000, () -> GameScreen.menuState == 3);
		leftSoftKey(2);
		game.await("the main menu", 5000, () -> activeScreen() == 1 && MenuScreen.currentScreen == 0);
	}

	/** Mode select: corner taps spelling Config.secretCode (top left '*', top right '#'). */
	void enterCheat()
	{
		for (char c : Config.secretCode.toCharArray())
		{
			tapCorner(c);
		}
		game.await("the cheat", 5000, () -> MenuScreen.cheatEntered);
	}

	/** A corner tap: '*' top left (below the hidden up arrow's touch area), '#' top right. */
	void tapCorner(char c)
	{
		int before = cheatInput();
		if (c == '*')
		{
			// The '*' tap lands at 50,80, below the up arrow's touch area, so it counts as a
			// corner tap and not as the arrow.
			game.tap(50, 80);
		}
		else
		{
			game.tap(game.screen.getWidth() - 20, 20);
		}
		// Once the code is complete the count need not grow, so the wait is skipped.
		if (!MenuScreen.cheatEntered)
		{
			game.await("the corner tap " + c, 5000, () -> MenuScreen.cheatEntered || cheatInput() > before);
		}
	}

	/** How many corner taps the mode select has taken towards the code. */
	private int cheatInput()
	{
		// Slot 1 holds the mode select's corner-tap input, which is null before the first tap.
		StringBuffer input = (StringBuffer) field(((Object[]) field(GameScreen2.instance2.manager, "slots"))[1], "cheatInput");
		return input == null ? 0 : input.length();
	}

	/** After the cheat: taps '*' until GameState.cheatLevel (the start level) is n. */
	void pickCheatLevel(int n)
	{
		// Each '*' tap changes cheatLevel; n must be a value the taps reach, or a wait times out.
		while (GameState.cheatLevel != n)
		{
			int before = GameState.cheatLevel;
			tapCorner('*');
			game.await("the next cheat level", 5000, () -> GameState.cheatLevel != before);
		}
	}

	/**
	 * Ends the level the way play does, from a score just below LEVEL_TABLE[stage] x 1000 (set directly: each level
	 * takes 30 s or more of play), and waits for the next level's title or the game-complete screen (a life lost on the
	 * way is continued).
	 */
	void endLevel()
	{
		// 22 is the next level's title, 10 the game-complete screen, and 11 the lives or game over
		// screen.
		while (GameState.playState != 22 && GameState.playState != 10)
		{
			if (GameState.playState == 11)
			{
				// Label 62 continues after a lost life.
				leftSoftKey(62);
				game.await("the level again", 5000, () -> GameState.playState == 4);
			}
			// Sets the score 30 below the level's target, so a few points from play end the level;
			// a table value of 5 gives 4970.
			setField(board(), "score", Config.LEVEL_TABLE[stage()] * 1000 - 30);
			game.await("the level's end", 5000, () -> GameState.playState == 22 || GameState.playState == 10 || GameState.playState == 11);
			// Waits one frame, so the next pass sees the screen that state has drawn.
			game.awaitFrame();
		}
	}

	/** Taps the play area (a jump). */
	void jump()
	{
		game.tap(game.screen.getWidth() / 2, game.screen.getHeight() / 2);
	}

	/**
	 * Places an enemy where the ninja stands on its wall until the game's own collision knocks the ninja off: the lives
	 * or game over screen; a level's end on the way is continued.
	 */
	void takeHit(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (GameState.playState != 11)
		{
			assertTrue("timed out waiting for a hit", System.currentTimeMillis() < end);
			SystemClock.sleep(5);
			if (GameState.playState == 22)
			{
				// Label 41 goes on to the next level.
				leftSoftKey(41);
				game.await("the next level", 5000, () -> GameState.playState != 22);
			}
			else if (GameState.playState == 4 && (kind() == 0 || kind() == 3))
			{
				enemyOnNinja();
				game.awaitFrame();
			}
		}
		game.awaitFrame();
	}

	/** Puts the level's enemy (a falling one, type 4) where the ninja stands, with no new one to replace it. */
	void enemyOnNinja()
	{
		// Stops the level spawning a replacement over the placed enemy.
		LevelController.spawnReady = false;
		for (String side : new String[] {"x", "y", "width", "height"})
		{
			// Copies the hit box side by side, so the enemy covers the ninja exactly.
			setField(field(item(), "bounds"), side, field(field(hero(), "hitBox"), side));
		}
		setField(item(), "enemyType", 4);
		setField(item(), "visible", true);
		setField(board(), "activeCount", 1);
	}

	/**
	 * Leaves one life (set directly: losing the others on the wall takes a minute or more) and takes the hit that ends
	 * the game; a level's end on the way gives all lives back, so it is set again after it.
	 */
	void loseLastLife(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (true)
		{
			// Set again on every pass, since a level's end gives all lives back.
			setField(player(), "lives", 1);
			takeHit(end - System.currentTimeMillis());
			if (lives() == 0)
			{
				return;
			}
			leftSoftKey(62);
			game.await("the level again", 5000, () -> GameState.playState == 4);
		}
	}

	/** Plays until done, taking Continue after a lost life or a level's end, and Retry after a game over; fails after ms. */
	void playUntil(String what, long ms, BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out playing until " + what, System.currentTimeMillis() < end);
			SystemClock.sleep(5);
			if (GameState.playState == 11)
			{
				// Label 62 continues while lives are left; label 51 retries after a game over.
				leftSoftKey(lives() > 0 ? 62 : 51);
				game.await("the level again", 5000, () -> GameState.playState != 11);
			}
			else if (GameState.playState == 22)
			{
				leftSoftKey(41);
				game.await("the next level", 5000, () -> GameState.playState != 22);
			}
			else if (GameState.playState == 4 && shouldJump())
			{
				jump();
				// Gives the jump time to start, so one choice does not become several taps.
				SystemClock.sleep(120);
			}
		}
	}

	/**
	 * A player's choice on a wall: keep to the left wall, jump away from an enemy coming down the ninja's wall or a
	 * shot coming at it, and jump into an enemy sliding across towards it (a kill in mid-jump).
	 */
	private boolean shouldJump()
	{
		int kind = kind();
		if (kind != 0 && kind != 3)
		{
			// Mid-jump there is nothing to decide.
			return false;
		}
		boolean heroLeft = kind == 0;
		Object item = item();
		if (i(board(), "activeCount") == 0 || !(Boolean) field(item, "visible"))
		{
			// With no enemy showing, the ninja returns to the left wall.
			return !heroLeft;
		}
		Object r = field(item, "bounds");
		int x = i(r, "x"), y = i(r, "y"), type = i(item, "enemyType");
		int heroY = i(field(hero(), "hitBox"), "y");
		boolean rightwards = (Boolean) field(item, "flipX");
		if ((Boolean) field(item, "shotActive"))
		{
			int shotX = i(field(item, "shotBounds"), "x");
			// The shot is within reach of the ninja's wall: below x 120 on the left, above 180 on
			// the right.
			if (heroLeft ? shotX < 120 : shotX > 180)
			{
				return true;
			}
		}
		if (type == 3 && i(item, "slidePhase") == 3)
		{
			// sliding across, down towards the far wall
			if (rightwards == heroLeft)
			{
				// The enemy is sliding away from the ninja, so it stays put.
				return false;
			}
			// Jumps once the slider is close: x at most 150 seen from the left wall, at least 130
			// from the right.
			return heroLeft ? x <= 150 : x >= 130;
		}
		if (type == 3)
		{
			// A type 3 enemy that is not yet sliding sends the ninja off the right wall only while
			// it is still above the screen.
			return !heroLeft && y < 0;
		}
		// The walls are split at x 160.
		boolean sameWall = (x < 160) == heroLeft;
		if (sameWall)
		{
			// Jumps away while the enemy is between 130 above and 20 below the ninja.
			return y > heroY - 130 && y < heroY + 20;
		}
		// On the right wall, the ninja goes back left when the enemy on the other wall is far
		// above it.
		return !heroLeft && y < heroY - 200;
	}
}
