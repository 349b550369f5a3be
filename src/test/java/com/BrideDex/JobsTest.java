/*
 * Drives the whole game through Play, one test for each job a player does. After each step it
 * checks the screen number in GameState.gameState, the GameState fields, the saved rows and the
 * Android shadows. Tests build on Steps: save writes an earlier session into the titles table
 * before the game starts, menu and level1 reach the menu or level one, and host.run feeds taps,
 * drags, keys and rendered frames. The asserts fix 0 as the splash, 3 as the menu, 8 as a level in
 * play, 9 then 15 as a won level, and 11 as the end screen.
 */
package com.BrideDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.View;

import app.sprite.Sprite;

import com.game.render.GameRenderer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the game, through the game as its host runs it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends Steps {

	@Test
	public void startShowsTheSplashThenLoadsTheSave() {
		// Rows 10 and 11 both get 340, so savedLevel and currentScore both read it back; level 11
		// lands in scoreBonus, and the two best scores fill titleScores from index 0.
		save(12, 11, 340, 2, CODE, 900, 800);
		host = new Play().start();
		// The splash lasts 100 frames: after 99 it is still screen 0, and the 100th frame loads
		// the save and moves to screen 2, the sound panel.
		host.run("frames 99");
		assertEquals(0, screen());
		host.run("frames 1");
		assertEquals(2, screen());
		GameState s = game();
		assertEquals(12, s.unlockedLevels);
		assertEquals(11, s.scoreBonus);
		assertEquals(340, s.savedLevel);
		assertEquals(340, s.currentScore);
		assertEquals(900, s.titleScores[0]);
		// A save whose device code matches CODE keeps the activity running;
		// aSaveFromAnotherDeviceQuits checks the other case.
		assertFalse(host.game.isFinishing());
	}

	@Test
	public void aSurfaceMadeAgainOnTheSplashKeepsTheLoopRunning() throws InterruptedException {
		host = new Play().start();
		host.run("frames 50");
		// the GL thread, as after a pause on a device
		Thread glThread = new Thread(() -> new GameRenderer(game().view).onSurfaceCreated(host.gl, null));
		glThread.setDaemon(true);
		glThread.start();
		// onSurfaceCreated, called off the main thread during the splash, must return within five
		// seconds; a thread still alive means it blocked.
		glThread.join(5000);
		assertFalse(glThread.isAlive());
		// 50 + 101 frames pass the 100-frame splash, so reaching screen 2 shows the loop kept
		// counting after the surface was made again.
		host.run("frames 101");
		assertEquals(2, screen());
	}

	@Test
	public void aSaveFromAnotherDeviceQuits() {
		// The code "1239" differs from CODE, which Steps takes from Play.IMEI, so loading this
		// save finishes the activity.
		save(12, 11, 340, 2, "1239");
		assertTrue(new Play().start().game.isFinishing());
	}

	@Test
	public void theSoundChoiceLoadsTheMenuWithOrWithoutMusic() {
		host = new Play().start();
		// A tap at x 260 answers no sound: one frame shows screen 1, and 40 more reach the menu
		// with the music player stopped.
		host.run("frames 101", "tap 260 240", "frames 1");
		assertEquals(1, screen());
		host.run("frames 40");
		assertEquals(3, screen());
		assertFalse(game().soundOn);
		assertFalse(game().musicPlayer.isPlaying());
		// restart is a fresh process that keeps the save; a tap at x 60 turns sound on, and frames
		// 41 covers the same 1 + 40 frames.
		host.run("restart", "frames 101", "tap 60 240", "frames 41");
		assertEquals(3, screen());
		assertTrue(game().soundOn);
		assertTrue(game().musicPlayer.isPlaying());
	}

	@Test
	public void theMenuStepsItsOptionsAndSlidesToTheChosenOne() {
		menu(true);
		Snowflake flake = game().particles[0];
		// Each snowflake falls 6 px a frame, unless it has been put back at or above the top,
		// which posY <= 0 allows for.
		int y = flake.posY;
		host.run("frames 1");
		assertTrue(flake.posY == y + 6 || flake.posY <= 0);
		// A tap at x 30 steps the option sprite back; from option 0 it wraps to 6, the last of
		// seven options.
		host.run("tap 30 450");
		assertEquals(6, game().carSprite.getFrame());
		// A tap at x 300 steps forward, wrapping 6 to 0, and the tap at x 85 leaves it on 0.
		host.run("tap 300 450", "tap 85 450");
		assertEquals(0, game().carSprite.getFrame());
		// option(2) steps twice from 0 and selects, giving screen 13, the sound panel used in
		// theSoundPanelStartsAndStopsTheMusic.
		option(2);
		assertEquals(13, screen());
	}

	@Test
	public void aNewGameLoadsLevelOneAndSavesIt() {
		level1();
		assertEquals(0, game().scoreBonus);
		// A level's target starts 500 above the score carried in, which is 0 here.
		assertEquals(500, game().targetScore);
		assertEquals(10, game().obstacles.length);
		// Row 9 holds the saved level index, in the row order that Steps.save writes.
		assertEquals("0", row("9"));
		assertEquals(View.INVISIBLE, host.game.adView.getVisibility());
	}

	@Test
	public void continueLoadsTheSavedLevelWithTheSavedScore() {
		save(5, 4, 250, 2, CODE);
		menu(true);
		// The door at y 330 continues the save: index 4 and score 250 come back, and the target is
		// 250 + 500 = 750.
		door(330);
		assertEquals(8, screen());
		assertEquals(4, game().scoreBonus);
		assertEquals(250, game().currentScore);
		assertEquals(750, game().targetScore);
	}

	@Test
	public void aDraggedCarFollowsItsAxisAndStopsAtTheNextCar() {
		level1();
		Sprite player = game().obstacles[7];
		// Car 7 starts at (112, 211); a move of (25, 20) shifts it only along its vertical axis,
		// 20 px down to 231.
		host.run("down 135 236", "move 160 256");
		assertEquals(112, player.getX());
		assertEquals(231, player.getY());
		// Pulled 110 px down, it stops at 263 against the next car, whose state becomes 6, and the
		// device vibrates for 20 ms.
		host.run("move 160 346", "up 160 346");
		assertEquals(263, player.getY());
		assertEquals(6, game().obstacles[9].state);
		assertEquals(20, shadowOf((Vibrator) host.game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Twelve frames settle it onto the grid row at 262; the one counted move takes 10 off the
		// target, 500 to 490.
		host.run("frames 12");
		assertEquals(262, player.getY());
		assertEquals(1, game().moves);
		assertEquals(490, game().targetScore);
	}

	@Test
	public void winningALevelCountsTheScoreAndLoadsTheNextOne() {
		level1();
		// The first drag moves the car under (85, 336) sideways, and the second takes the player's
		// car out: screen 9, then screen 15 after 110 frames.
		host.run("drag 85 336 200 336", "frames 10", "drag 135 236 135 345");
		assertEquals(9, screen());
		host.run("frames 110");
		assertEquals(15, screen());
		// After 150 more frames the score has counted up to 490, the target left by the one move
		// that counted.
		host.run("frames 150");
		assertEquals(490, game().currentScore);
		// Tapping the box loads the next level; rows 8 and 9 both hold 1, and the target is 490 +
		// 500.
		host.run("tap 160 240", "frames 40");
		assertEquals(8, screen());
		assertEquals(1, game().scoreBonus);
		assertEquals("1", row("8"));
		assertEquals("1", row("9"));
		assertEquals(990, game().targetScore);
	}

	@Test
	public void replayingALevelBelowTheLastUnlocksNoMore() {
		// Five levels are unlocked and index 3 is saved, so winning it moves to index 4 while
		// unlockedLevels stays 5.
		save(5, 3, 0, 2, CODE);
		menu(true);
		winSavedLevel();
		host.run("tap 160 240");
		assertEquals(4, game().scoreBonus);
		assertEquals(5, game().unlockedLevels);
	}

	@Test
	public void restartPutsEveryCarBack() {
		level1();
		// Car 7 settles at 262 and car 6 is dragged as well; the tap at (250, 450) opens dialog 1,
		// the restart question.
		host.run("drag 135 236 135 300", "drag 35 236 35 345", "frames 12", "tap 250 450");
		assertEquals(1, game().openDialog);
		// The tap at (230, 300) closes the dialog and leaves the cars where they are.
		host.run("frames 5", "tap 230 300");
		assertEquals(-1, game().openDialog);
		assertEquals(262, game().obstacles[7].getY());
		// The tap at (100, 300) confirms: both cars return to their start row 211, moves go to 0
		// and the target back to 500.
		host.run("tap 250 450", "frames 5", "tap 100 300");
		assertEquals(-1, game().openDialog);
		assertEquals(211, game().obstacles[7].getY());
		assertEquals(211, game().obstacles[6].getY());
		assertEquals(0, game().moves);
		assertEquals(500, game().targetScore);
	}

	@Test
	public void quitAsksThenLoadsTheMenu() {
		level1();
		// A tap at (50, 450) opens dialog 2, the quit question; the back key opens the same
		// dialog.
		host.run("tap 50 450");
		assertEquals(2, game().openDialog);
		host.run("frames 5", "tap 230 300");
		assertEquals(-1, game().openDialog);
		host.run("key back");
		assertEquals(2, game().openDialog);
		// Confirming at (100, 300) loads the menu within 40 frames, and the banner shows again.
		host.run("frames 5", "tap 100 300", "frames 40");
		assertEquals(3, screen());
		assertEquals(View.VISIBLE, host.game.adView.getVisibility());
	}

	@Test
	public void quittingDeletesTheTexturesThatTheMenuLeavesOut() {
		// noting() records each GL call, so texture generate and delete calls can be counted.
		noting();
		answer(true);
		door(150);
		host.run("tap 50 450", "frames 5", "tap 100 300", "frames 40");
		assertEquals(3, screen());
		// Generate calls minus delete calls must equal the slots of view.textures still filled
		// once the menu is back.
		assertEquals(Arrays.stream(game().view.textures).filter(t -> t != null).count(),
				glCalls("glGenTextures").size() - glCalls("glDeleteTextures").size());
	}

	@Test
	public void levelSelectScrollsPagesAndLoadsOnlyUnlockedLevels() {
		save(20, 0, 0, 2, CODE);
		menu(true);
		option(1);
		assertEquals(6, screen());
		// A 150 px drag to the left settles, after 20 frames, one page on at a scroll of -350.
		host.run("drag 250 200 100 200", "frames 20");
		assertEquals(-350, game().pageScroll);
		// The tile at (44, 218) on that page is locked, so the screen stays 6.
		host.run("tap 44 218", "frames 20");
		assertEquals(6, screen());
		host.run("tap 120 136", "frames 20", "frames 40");
		assertEquals(8, screen());
		assertEquals(17, game().scoreBonus);
	}

	@Test
	public void aLockedTileOnALaterPageLeavesTheContinueLevel() {
		save(20, 4, 0, 2, CODE);
		menu(true);
		option(1);
		// Back leaves the option sprite on level select, and the tap at x 30 steps it back to
		// option 0 for door(330).
		host.run("drag 250 200 100 200", "frames 20", "tap 44 218", "frames 20", "key back", "frames 20", "tap 30 450");
		door(330);
		assertEquals(8, screen());
		// Continue still loads the saved index 4, not the locked tile's level.
		assertEquals(4, game().scoreBonus);
	}

	@Test
	public void highScoresShowTheSevenBestAndGoBack() {
		save(1, 0, 0, 2, CODE, 900, 700, 500, 400, 300, 200, 100);
		menu(true);
		option(3);
		assertEquals(4, screen());
		assertArrayEquals(new int[] { 900, 700, 500, 400, 300, 200, 100 }, game().titleScores);
		// A tap at (250, 460) goes back to the menu.
		host.run("tap 250 460", "frames 20");
		assertEquals(3, screen());
	}

	@Test
	public void infoAndInstructionsGoBackToTheMenu() {
		menu(true);
		option(4);
		assertEquals(5, screen());
		host.run("key back", "frames 20");
		assertEquals(3, screen());
		// option steps on from wherever the sprite was left, so one step from option 4 reaches
		// screen 10, not the level select.
		option(1);
		assertEquals(10, screen());
		host.run("tap 250 460", "frames 20");
		assertEquals(3, screen());
	}

	@Test
	public void theSoundPanelStartsAndStopsTheMusic() {
		menu(false);
		option(2);
		// Started with sound off, a tap at x 60 on the panel turns sound and music on.
		host.run("tap 60 240", "frames 20");
		assertEquals(3, screen());
		assertTrue(game().musicPlayer.isPlaying());
		// option(0) selects the option already shown, which opens the same panel again.
		option(0);
		host.run("tap 260 240", "frames 20");
		assertFalse(game().soundOn);
		assertFalse(game().musicPlayer.isPlaying());
	}

	@Test
	public void exitStopsTheRenderLoopAndFinishes() {
		menu(true);
		option(6);
		assertEquals(7, screen());
		// option(6) opens the exit question, screen 7, and a tap at x 260 answers no.
		host.run("tap 260 300", "frames 20");
		assertEquals(3, screen());
		option(0);
		// A tap at x 60 answers yes; one frame sets screen 100, and the frames command waits for
		// the stopped render loop.
		host.run("tap 60 300", "frames 1");
		assertEquals(100, screen());
		assertTrue(host.game.isFinishing());
	}

	@Test
	public void aTallSurfaceKeepsItsWholeScissorBox() {
		noting();
		answer(true);
		host.run("key back", "frames 20");
		assertEquals(7, screen());
		// A 320 x 1280 surface, taller than the starting 320 x 480, must get a scissor box that
		// covers all of it, both at the change and after the next frame.
		new GameRenderer(game().view).onSurfaceChanged(host.gl, 320, 1280);
		List<String> boxes = glCalls("glScissor");
		assertEquals("glScissor[0, 0, 320, 1280]", boxes.get(boxes.size() - 1));
		host.run("frames 1");
		boxes = glCalls("glScissor");
		assertEquals("glScissor[0, 0, 320, 1280]", boxes.get(boxes.size() - 1));
	}

	@Test
	public void theSettingsDialogAppliesOnOkOnly() {
		menu(true);
		host.run("key menu");
		assertEquals("设置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// OK with no change leaves sound on; checking item 0 and then pressing the negative button
		// applies nothing.
		host.run("button positive", "key menu", "check 0", "button negative");
		assertTrue(game().soundOn);
		// Item 0 toggles sound only on the positive button: turning it off stops the music, and
		// turning it on again starts it.
		host.run("key menu", "check 0", "button positive");
		assertFalse(game().soundOn);
		assertFalse(game().musicPlayer.isPlaying());
		host.run("key menu", "check 0", "button positive");
		assertTrue(game().musicPlayer.isPlaying());
	}

	@Test
	public void theTrialStopsAfterLevelNineAtTheFullVersionPanel() {
		// trialGate wins level nine on a trial save with difficulty 1 and ends at the full-version
		// panel.
		trialGate();
		assertEquals("购买游戏完整版！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		host.run("key back", "frames 60");
		assertEquals(3, screen());
	}

	@Test
	public void aPurchaseInAirplaneModeFailsAndExitQuits() {
		ShadowSettings.setAirplaneMode(true);
		// With airplane mode on, sending fails: a failure toast shows, difficulty stays 1 and
		// screen 12 remains.
		trialGate();
		host.run("button positive");
		assertEquals("发送短信失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, game().difficulty);
		assertEquals(12, screen());
		// Reopening the panel and pressing the negative button finishes the activity.
		host.run("tap 200 400", "button negative");
		assertTrue(host.game.isFinishing());
	}

	@Test
	public void aPurchaseUnlocksTheFullVersion() {
		trialGate();
		// The positive button sends one text message; on success difficulty becomes 2, saved as
		// row 12, and row 9 moves on to index 9.
		host.run("button positive");
		assertEquals("10650000000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("购买成功,谢谢支持!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, game().difficulty);
		assertEquals("2", row("12"));
		assertEquals("9", row("9"));
		host.run("frames 40");
		assertEquals(3, screen());
	}

	@Test
	public void tryOpensTheSoundPanelAndBuyDoesNothing() {
		menu(true);
		// Dialog 0 asks try or buy: negative leaves the menu on screen 3, and positive opens the
		// sound panel, screen 2.
		host.game.showDialog(0);
		assertEquals("试玩还是购买？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		host.run("button negative");
		assertEquals(3, screen());
		host.game.showDialog(0);
		host.run("button positive");
		assertEquals(2, screen());
	}

	@Test
	public void finishingTheLastLevelShowsTheEndScreen() {
		// Index 98 is the last of the 99 maps that RulesTest checks.
		save(99, 98, 0, 2, CODE);
		menu(true);
		winSavedLevel();
		host.run("tap 160 240");
		assertEquals(11, screen());
		// The end screen saves the final score in row 11.
		assertEquals(String.valueOf(game().currentScore), row("11"));
		// Taps are ignored for the first 2000 frames after the end screen opens, so the tap after
		// frame 1999 does nothing and the tap after frame 2000 loads the menu.
		host.run("frames 1999", "tap 160 240");
		assertEquals(11, screen());
		host.run("frames 1", "tap 160 240", "frames 40");
		assertEquals(3, screen());
	}

	@Test
	public void pauseReleasesTheMusicAndResumeStartsItAgain() {
		menu(true);
		host.run("pause");
		// Pausing releases the music player and leaves the field null; resuming makes a new player
		// and clears musicPaused.
		assertNull(game().musicPlayer);
		host.run("resume");
		assertTrue(game().musicPlayer.isPlaying());
		assertFalse(GameView.musicPaused);
	}

	@Test
	public void theBannerShowsOnTheMenusAndHidesInPlay() {
		level1();
		assertEquals(View.INVISIBLE, host.game.adView.getVisibility());
		host.run("tap 50 450", "frames 5", "tap 100 300", "frames 40");
		assertEquals(View.VISIBLE, host.game.adView.getVisibility());
	}

	@Test
	public void backLeavesEveryMenuScreenForTheMenuAndTheMenuForExit() {
		menu(true);
		// Back on the menu opens the exit question, screen 7.
		host.run("key back", "frames 20");
		assertEquals(7, screen());
		for (int s : new int[] { 4, 5, 6, 7, 10, 13, 14 }) {
			// Each listed screen is written straight into the static GameState.gameState, and back
			// must return it to the menu.
			GameState.gameState = (byte) s;
			host.run("key back", "frames 20");
			assertEquals(3, screen());
		}
	}
}
