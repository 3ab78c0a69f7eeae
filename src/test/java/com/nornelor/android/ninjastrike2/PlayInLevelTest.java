package com.nornelor.android.ninjastrike2;

import static com.nornelor.android.ninjastrike2.Ninja.field;
import static com.nornelor.android.ninjastrike2.Ninja.setField;
import static com.nornelor.android.ninjastrike2.Ninja.i;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Config;
import unnamed.GameScreen2;
import unnamed.GameState;

/** In a level: jumps, falling enemies, kills, the special attack, a hit, the lives screen, game over. */
@RunWith(RobolectricTestRunner.class)
public class PlayInLevelTest
{
	@Test
	public void jumpsEnemiesKillsHitsAndGameOver()
	{
		GameHarness game = new GameHarness();
		Ninja ninja = new Ninja(game);
		game.toMainMenu();
		ninja.toModeSelect();
		ninja.startStory();

		// a tap jumps from the left wall through the air to the right wall
		assertEquals(0, ninja.kind());
		ninja.jump();
		game.await("the jump", 5000, () -> ninja.kind() == 1);
		game.await("the right wall", 5000, () -> ninja.kind() == 3);

		// a hit knocks the ninja off the wall and costs a life: the lives screen, then the level again
		ninja.takeHit(60000);
		assertEquals(Config.startLives - 1, ninja.lives());
		assertEquals("Lives: ", GameScreen2.text.getString(81));
		// The level comes back at the same stage with the lost life still gone.
		ninja.leftSoftKey(62);
		int stage = ninja.stage();
		game.await("the level again", 5000, () -> GameState.playState == 4);
		assertEquals(stage, ninja.stage());
		assertEquals(Config.startLives - 1, ninja.lives());

		// no lives with no score: game over offers Retry (and Menu); Retry gives the level again with all lives
		ninja.loseLastLife(60000);
		assertEquals(0, ninja.lives());
		assertEquals(0, GameState.totalScore);
		game.await("Retry and Menu", 5000, () -> GameState.leftSoftKey == 51 && GameState.rightSoftKey == 6);
		ninja.leftSoftKey(51);
		game.await("the level again", 5000, () -> GameState.playState == 4);
		game.awaitFrame();
		assertEquals(Config.startLives, ninja.lives());

		// an enemy falls along a wall and leaves at the bottom; the next one comes from the top
		int[] count = {-1};
		ninja.playUntil("an enemy falling out at the bottom", 90000, () -> {
			int before = count[0];
			count[0] = i(ninja.board(), "activeCount");
			// A drop from 1 to 0 with the enemy below the screen is a fall-out rather than a kill;
			// enemyType 3 is left out.
			return before == 1 && count[0] == 0 && i(ninja.item(), "enemyType") != 3
					&& i(field(ninja.item(), "bounds"), "y") > GameState.screenHeight;
		});
		ninja.playUntil("the next enemy", 30000, () -> i(ninja.board(), "activeCount") == 1);
		int top = i(field(ninja.item(), "bounds"), "y");
		assertTrue(top < 0);
		ninja.playUntil("the enemy falling", 10000, () -> i(field(ninja.item(), "bounds"), "y") > top);

		// touching an enemy in mid-jump kills it: 50 points; enough kills of a kind start the special attack
		// (the counts of the kinds killed in mid-jump, 0 and 3, set one short of Config.killsPerAttack: that many kills
		// take minutes; a new level or a retry clears them, so they are set again then)
		Object[] killCounts = (Object[]) field(ninja.board(), "killCounts");
		int[] points = {GameState.killPoints, 0}; // the kill points when last on a wall, and those of the jump that started the attack
		long end = System.currentTimeMillis() + 180000;
		// Kinds 6 to 8 are the special attack; every pass shares one 180 s deadline.
		while (ninja.kind() < 6 || ninja.kind() > 8)
		{
			setField(killCounts[0], "count", Config.killsPerAttack - 1);
			setField(killCounts[3], "count", Config.killsPerAttack - 1);
			ninja.playUntil("a kill", end - System.currentTimeMillis(), () -> {
				boolean attack = ninja.kind() >= 6 && ninja.kind() <= 8;
				if (attack)
				{
					// The kill points since the ninja last stood on a wall: one 50-point kill
					// starts the attack.
					points[1] = GameState.killPoints - points[0];
				}
				else if (ninja.kind() == 0 || ninja.kind() == 3)
				{
					points[0] = GameState.killPoints;
				}
				return attack || i(killCounts[0], "count") == 0 && i(killCounts[3], "count") == 0;
			});
		}
		assertEquals(50, points[1]);
		assertTrue((Boolean) field(ninja.player(), "attacking"));
		// the attack ends by itself, at the end of an arc once it has run Config.lowAttackTime (sideAttackTime) of its own
		// frames: waited for frame by frame, since on a busy machine frames come slowly
		int attackFrames = Math.max(Config.lowAttackTime, Config.sideAttackTime) + 4 * Config.arcSteps + 1;
		// playState 22 also ends the wait, since the level can end during the attack.
		while ((Boolean) field(ninja.player(), "attacking") && GameState.playState != 22)
		{
			assertTrue("the attack's end within " + attackFrames + " of its frames", i(ninja.player(), "attackFrames") <= attackFrames);
			game.awaitFrame();
		}

		// A level that ended during the attack shows its title first, passed with 41.
		if (GameState.playState == 22)
		{
			ninja.leftSoftKey(41);
		}
		game.await("the level", 5000, () -> GameState.playState == 4);

		// the level's end adds the kill points to the game's score
		int total = GameState.totalScore + GameState.killPoints;
		assertTrue(total > 0);
		ninja.endLevel();
		game.await("the saved progress", 5000, () -> GameState.totalScore == total);
		assertEquals(0, GameState.killPoints);
		ninja.leftSoftKey(41);
		game.await("the next level", 5000, () -> GameState.playState == 4);

		// no lives with a score: game over offers Submit (the name entry) beside Retry; Retry keeps the level's start score
		ninja.loseLastLife(60000);
		game.await("Retry and Submit", 5000, () -> GameState.leftSoftKey == 51 && GameState.rightSoftKey == 37);
		ninja.leftSoftKey(51);
		game.await("the level again", 5000, () -> GameState.playState == 4);
		game.awaitFrame();
		// Retry brings back the score the level started with.
		assertEquals(total, GameState.totalScore);

		// every level's end up to the last stage shows the next level's title and starts it (water and bird from stage 8);
		// the last one shows the game-complete screen, then, with a score, the name entry
		while (ninja.stage() < 19)
		{
			int next = ninja.stage() + 1;
			ninja.endLevel();
			assertEquals(22, GameState.playState);
			assertEquals(next, ninja.stage());
			ninja.leftSoftKey(41);
			// A score above 0 shows the new level has run frames, not just switched state.
			game.await("level " + next, 5000, () -> GameState.playState == 4 && ninja.score() > 0);
			// Stages count from 0: next > 7 means stage 8 on.
			assertEquals(next > 7, field(ninja.board(), "bird") != null && field(ninja.board(), "waterSheet") != null);
		}
		ninja.endLevel();
		assertEquals(10, GameState.playState);
		assertEquals("Level complete!", GameScreen2.text.getString(78));
		ninja.leftSoftKey(41);
		game.await("the name entry", 5000, () -> GameState.playState == 15);
		game.finish();
	}
}
