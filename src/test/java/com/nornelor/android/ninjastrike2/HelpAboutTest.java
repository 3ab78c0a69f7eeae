package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GameScreen2;
import unnamed.TextBlock;
import unnamed.TextScroller;

/** On a 240x320 screen, where the help text is longer than the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h320dp")
public class HelpAboutTest
{
	@Test
	public void helpScrollsWithTheArrowsAboutShowsTheVersionAndTheSoftKeyReturnsToTheMenu() throws Exception
	{
		GameHarness game = new GameHarness();
		MenuDriver.toMenu(game, true);
		MenuDriver.tapRow(game, MenuDriver.HELP);
		MenuDriver.awaitScreen(game, 2, -1, 1);
		TextScroller help = GameScreen2.instance2.textScroller;
		// The help screen shows strings 25 and 27 joined by a blank line.
		assertEquals(GameScreen2.text.getString(25) + "\n\n" + GameScreen2.text.getString(27), MenuDriver.shownText(help));
		// This holds only because of the small screen set on the class.
		assertTrue("the help text is longer than the screen", help.canScrollDown);
		assertFalse(help.canScrollUp);
		// the arrows are drawn 25 right of their touch slots, the up arrow 30 below its slot (TextScroller.paint)
		game.tap(GameScreen2.buttonX[GameScreen2.btnScrollDown] + 25, GameScreen2.buttonY[GameScreen2.btnScrollDown] + 5);
		game.await("a scroll down", 5000, () -> help.canScrollUp);
		game.tap(GameScreen2.buttonX[GameScreen2.btnScrollUp] + 25, GameScreen2.buttonY[GameScreen2.btnScrollUp] + 35);
		game.await("a scroll back to the top", 5000, () -> !help.canScrollUp && help.canScrollDown);
		// on a line narrower than a character each character takes a line of its own
		TextBlock narrow = new TextBlock(GameScreen2.instance2);
		// The layout runs on a daemon thread, so a layout that never ends fails the test after 5 s
		// instead of hanging it.
		Thread layout = new Thread(() -> narrow.layout(GameScreen2.font, "HELP", 1));
		layout.setDaemon(true);
		layout.start();
		layout.join(5000);
		assertFalse("the layout of a line narrower than a character ended", layout.isAlive());
		// Each character of "HELP" gets a line of its own.
		assertEquals(4, narrow.getLineCount());
		MenuDriver.tapRightSoftKey(game);
		MenuDriver.awaitScreen(game, 0, -1, -1);

		MenuDriver.tapRow(game, MenuDriver.ABOUT);
		// About is screen 3 and shows only a right soft key, label 1.
		MenuDriver.awaitScreen(game, 3, -1, 1);
		// 33, then 35 with the jad's MIDlet-Version, then 34
		assertEquals("Ninja Strike 2\nVersion 1.0.0\nThanks for playing!", MenuDriver.shownText(GameScreen2.instance2.textScroller));
		MenuDriver.tapRightSoftKey(game);
		MenuDriver.awaitScreen(game, 0, -1, -1);
		game.finish();
	}
}
