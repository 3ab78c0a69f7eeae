/*
 * Starts the activity with a Locale descriptor of multi, which puts a language list before the
 * publisher logo. Tapping a language must swap GameScreen2.text for that language's string table,
 * and later screens must keep drawing from it.
 */
package com.nornelor.android.ninjastrike2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.evsazo.android.AndroidBridgeActivity;

import java.util.Map;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.CompressedStrings;
import unnamed.GameScene;
import unnamed.GameScreen2;
import unnamed.GameState;

@RunWith(RobolectricTestRunner.class)
public class LanguageMenuTest
{
	@Test
	@SuppressWarnings("unchecked")
	public void withLocaleMultiTheLanguageListComesFirstAndTheChoiceLoadsItsTable()
	{
		// the descriptors of the shipped jad plus "Locale: multi", given to the MIDlet before startApp reads them
		ActivityController<NinjaStrike2Activity> controller = Robolectric.buildActivity(NinjaStrike2Activity.class).create();
		Map<String, String> descriptors = AndroidBridgeActivity.loadDescriptors();
		descriptors.put("Locale", "multi");
		GameMIDlet.getInstance().setProperties(descriptors);
		// The controller is stepped by hand from create so the descriptors reach the MIDlet before
		// start; the harness then only attaches the surface.
		GameHarness game = new GameHarness(controller.start().postCreate(null).resume().visible());

		// Phase 1 with row hit areas and no left soft key label is the language list; the long
		// timeout covers the first start.
		game.await("the language list", 20000, () -> GameScene.phase == 1 && GameScreen2.hitAreas != null && GameState.leftSoftKey == -1);
		assertArrayEquals(new int[] {65, 66, 67, 68, 69, 70}, GameMIDlet.localeIds);
		assertEquals("Deutsch", GameScreen2.text.getString(GameMIDlet.localeIds[3]));
		CompressedStrings first = GameScreen2.text;

		// Row 3 is the fourth locale id, the one shown as Deutsch, and it maps to locale code
		// 1027.
		game.tap(GameScreen2.hitAreaX + 10, GameScreen2.hitAreas[3] + 10);
		game.await("the publisher logo", 5000, () -> GameScene.phase == 2);
		assertEquals(3, GameScreen2.selectedIndex);
		assertEquals(1027, GameMIDlet.getLocaleCode(GameScreen2.selectedIndex));
		CompressedStrings chosen = GameScreen2.text;
		assertNotSame("the chosen table is loaded", first, chosen);

		MenuDriver.toMenu(game, true);
		assertSame("later screens draw from the chosen table", chosen, GameScreen2.text);
		assertEquals("Play", GameScreen2.text.getString(12));
		game.finish();
	}
}
