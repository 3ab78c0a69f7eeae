/*
 * Plays three story games through to name entry. It checks the multi-tap keypad, the # delete,
 * saving into the story table with the left soft key, and the blink marker on the newest row. The
 * last game checks that leaving with the right soft key saves nothing.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DataRecord;
import unnamed.EntryScreen;
import unnamed.GameScreen2;
import unnamed.GameState;
import unnamed.MenuScreen;

@RunWith(RobolectricTestRunner.class)
public class NameEntryTest
{
	@Test
	public void multiTapNameGoesIntoTheStoryTableInOrderAndTheRightSoftKeyLeavesWithoutSaving() throws Exception
	{
		GameHarness game = new GameHarness();
		// Width and height give the soft key tap points, 5 pixels in from the bottom corners.
		int w = game.screen.getWidth(), h = game.screen.getHeight();
		game.toMainMenu();

		Progress.playStory(game, true);
		Progress.completeGameWith(game, 1234);
		Progress.type(game, "2");
		game.await("A", 5000, () -> "A".equals(Progress.name()));
		// The left soft key saves the name and opens the board, screen 5; the right soft key there
		// returns to the main menu.
		game.tap(5, h - 5);
		game.await("the board", 5000, () -> GameState.shownMenuScreen == 5);
		game.tap(w - 5, h - 5);
		game.await("the main menu", 5000, () -> GameState.shownMenuScreen == 0);

		Progress.playStory(game, true);
		Progress.completeGameWith(game, 700);
		// one tap on 4, three on 6 within the multi-tap time, one on 2, then # deletes the last letter
		Progress.type(game, "4");
		game.await("G", 5000, () -> "G".equals(Progress.name()));
		Progress.type(game, "666");
		game.await("GO", 5000, () -> "GO".equals(Progress.name()));
		Progress.type(game, "2");
		game.await("GOA", 5000, () -> "GOA".equals(Progress.name()));
		Progress.type(game, "#");
		game.await("GO again", 5000, () -> "GO".equals(Progress.name()));
		assertEquals("OK", GameScreen2.text.getString(GameState.leftSoftKey));
		game.tap(5, h - 5);
		game.await("the board", 5000, () -> GameScreen2.instance2.manager.getActiveIndex() == 1 && GameState.shownMenuScreen == 5);
		// The story table holds the two saved games in slots 0 and 1, with 1234 ahead of 700; its
		// third slot and the whole arcade table are empty.
		DataRecord[] story = Progress.table(0);
		assertEquals("A", story[0].name);
		assertEquals(1234, story[0].score);
		assertEquals("GO", story[1].name);
		assertEquals(700, story[1].score);
		assertNull(story[2]);
		assertNull(Progress.table(1)[0]);
		// the row that blinks (EntryScreen.paintEntries) is the new one
		assertTrue(EntryScreen.submitted);
		// newestId matches the second save, so the blinking row is GO's and not A's.
		assertEquals(story[1].id, DataRecord.newestId);
		assertNotEquals(story[0].id, DataRecord.newestId);
		game.tap(w - 5, h - 5);
		game.await("the main menu", 5000, () -> GameState.shownMenuScreen == 0);

		Progress.playStory(game, true);
		Progress.completeGameWith(game, 900);
		Progress.type(game, "9");
		game.await("W", 5000, () -> "W".equals(Progress.name()));
		// The right soft key during name entry goes straight to the main menu; the checks below
		// show the 900 score was not stored.
		game.tap(w - 5, h - 5);
		game.await("the main menu", 5000, () -> GameScreen2.instance2.manager.getActiveIndex() == 1
				&& MenuScreen.currentScreen == 0 && GameState.shownMenuScreen == 0);
		assertEquals(700, Progress.table(0)[1].score);
		assertNull(Progress.table(0)[2]);
		game.finish();
	}
}
