package com.nornelor.android.ninjastrike2;

import static com.nornelor.android.ninjastrike2.Ninja.field;
import static com.nornelor.android.ninjastrike2.Ninja.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Config;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.LevelController;

/**
 * The rules under play: random rolls, the cheat's first start level, hazards by stage, a next level's start clear of the
 * last one's attack, the level-end threshold.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest
{
	@Test
	public void randomRollsCheatLevelHazardsByStageAndLevelEndThreshold() throws Exception
	{
		GameHarness game = new GameHarness();
		Ninja ninja = new Ninja(game);
		game.toMainMenu();

		// PlayerController.randomRoll, behind the special attack's choices, gives all three outcomes
		Method roll = ninja.player().getClass().getDeclaredMethod("randomRoll");
		roll.setAccessible(true);
		Set<Integer> rolls = new TreeSet<>();
		for (int n = 0; n < 300; n++)
		{
			// 300 rolls leave an outcome missing only if the roll cannot give it.
			rolls.add((Integer) roll.invoke(ninja.player()) % 3);
		}
		assertEquals("[0, 1, 2]", rolls.toString());

		// with the cheat on and no level picked, Story starts at the first level
		ninja.toModeSelect();
		ninja.enterCheat();
		ninja.startStory();
		// With no level picked, the cheat leaves Story at stage 0.
		assertEquals(0, ninja.stage());
		ninja.quitToMainMenu();

		// before stage 8 no water or bird, only falling enemies; from 8 water and bird, no flyer yet
		startAt(game, ninja, 7);
		assertNull(field(ninja.board(), "waterSheet"));
		assertNull(field(ninja.board(), "bird"));
		assertEquals("[0]", attacks(game, ninja).toString());
		ninja.endLevel();
		ninja.leftSoftKey(41);
		game.await("stage 8 with water and bird", 5000, () -> GameState.playState == 4
				&& field(ninja.board(), "waterSheet") != null && field(ninja.board(), "bird") != null);
		assertEquals("[0]", attacks(game, ninja).toString());
		ninja.quitToMainMenu();

		// flyers from stage 11
		startAt(game, ninja, 10);
		assertEquals("[0]", attacks(game, ninja).toString());
		ninja.endLevel();
		ninja.leftSoftKey(41);
		game.await("stage 11", 5000, () -> GameState.playState == 4);
		assertEquals("[0, 1]", attacks(game, ninja).toString());
		ninja.quitToMainMenu();

		// waves from stage 14
		startAt(game, ninja, 13);
		assertEquals("[0, 1]", attacks(game, ninja).toString());
		ninja.endLevel();
		// the next level starts clear of the last one's attack: an enemy left where the ninja stands does not hit it
		// (with spawnReady off, no new enemy replaces it during the title)
		ninja.enemyOnNinja();
		ninja.leftSoftKey(41);
		// A score or any change of kind shows a frame of play has run, so the kind checked below
		// is that frame's.
		game.await("stage 14", 5000, () -> GameState.playState == 4 && (ninja.score() > 0 || ninja.kind() != 0));
		assertEquals("the ninja's state on the new level's first frame", 0, ninja.kind());
		assertEquals("[0, 1, 2]", attacks(game, ninja).toString());

		// the level ends at its own stage's LEVEL_TABLE[stage] x 1000 (14000 here), not before
		// (scores set directly: the level takes 50 s of play to get there)
		int early = Config.LEVEL_TABLE[0] * 1000 + 1000;
		setField(ninja.board(), "score", early);
		// 150 points over the set score show frames ran with the level still in play.
		game.await("the level going on", 5000, () -> ninja.score() > early + 150);
		assertEquals(4, GameState.playState);
		ninja.endLevel();
		// endLevel goes on to the next stage, 15.
		assertEquals(15, ninja.stage());
		game.finish();
	}

	/** Main menu, Play, the cheat with the given stage (start level stage + 1), Story ("continue?" no, when asked). */
	private static void startAt(GameHarness game, Ninja ninja, int stage)
	{
		ninja.toModeSelect();
		ninja.enterCheat();
		// pickCheatLevel counts from 1.
		ninja.pickCheatLevel(stage + 1);
		game.tapRow(0);
		game.await("the level or the continue prompt", 10000, () -> ninja.activeScreen() == 2
				&& (GameState.playState == 4 && ninja.lives() > 0 || GameState.playState == 12));
		// A saved level brings up the continue prompt first; no goes on to the picked stage.
		if (GameState.playState == 12)
		{
			ninja.rightSoftKey(3);
		}
		game.await("stage " + stage, 10000, () -> GameState.playState == 4 && ninja.stage() == stage);
	}

	/** The kinds of attack (0 falling enemy, 1 flyer, 2 wave) the level's own LevelController.nextAttack picks, paused. */
	private static Set<Integer> attacks(GameHarness game, Ninja ninja) throws Exception
	{
		// Paused first, so the level's own frames do not run between the calls.
		ninja.leftSoftKey(60);
		game.await("the pause menu", 5000, () -> GameState.playState == 2 && GameScreen.menuState == 0);
		Set<Integer> kinds = new TreeSet<>();
		for (int n = 0; n < 200; n++)
		{
			((LevelController) ninja.board()).nextAttack();
			// attackType is static: each call overwrites it with the kind just picked.
			kinds.add(LevelController.attackType);
		}
		game.tapRow(0);
		game.await("the level again", 5000, () -> GameState.playState == 4);
		return kinds;
	}
}
