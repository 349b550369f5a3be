/*
 * Runs the game under Robolectric with no device. start builds GameMidlet through an
 * ActivityController and plays its GL thread by calling GameRenderer with the gl field. run turns
 * text commands into frames, touches, keys, dialog clicks and lifecycle steps. After each input
 * the main looper idles, so posted work runs before the next command. Steps drives it for JobsTest
 * and RulesTest, and play runs a whole command file.
 */
package com.BrideDex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.game.render.GL10StandIn;
import com.game.render.GameRenderer;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the host's part that Robolectric leaves out. It gives the device an IMEI and its
 * media, starts GameMidlet, plays the GL thread with GameRenderer on a GL10 stand-in, and runs
 * the commands of the file named by -Dplay (README), printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	/**
	 * Given to the telephony service as the device ID; Steps derives its save code from it.
	 */
	public static final String IMEI = "356938035643809";

	public ActivityController<GameMidlet> controller;
	public GameMidlet game;
	/**
	 * Steps.noting replaces this with a recording proxy before start, so the surface calls are
	 * recorded too.
	 */
	public GL10 gl = GL10StandIn.create();
	private GameRenderer renderer;

	@Test
	public void play() throws Exception {
		start();
		// Commands come one per line from the file named by the play system property, and each
		// line's output prints as it runs.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			System.out.print(run(line));
		}
	}

	/** A process start on this device: a fresh GameMidlet and surface, the save kept. */
	public Play start() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// Every media source reports a 500 ms duration and no preparation delay, so the music can
		// be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// once made, a player fails a call out of its states as on a device
		ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setOnPreparedListener(
				prepared -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE)));
		// a new process starts with the class's own value
		GameView.musicPaused = false;
		// setup takes the activity through create, start and resume, so the game view exists
		// before the renderer is built on it.
		controller = Robolectric.buildActivity(GameMidlet.class).setup();
		game = controller.get();
		renderer = new GameRenderer(game.gameView.view);
		// The surface is created and then sized to 320 x 480, the order a GL surface uses; all
		// test coordinates are in this size.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 480);
		return this;
	}

	/** Runs commands, one a line, and gives back what they print. */
	public String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			// Anything after # is dropped and the words are split on whitespace; n[i] holds word i
			// as a number, or 0 when it is not one.
			String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
			int[] n = new int[w.length];
			for (int i = 1; i < w.length; i++) {
				n[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
			}
			switch (w[0]) {
			case "frames":
				// Each frame is drawn, and then the looper idles so anything the frame posted
				// runs.
				for (int i = 0; i < n[1]; i++) {
					renderer.onDrawFrame(gl);
					idle();
				}
				// a stopped render loop ends the game on its own thread
				RenderLoop loop = game.gameView.view.gameThread;
				if (!loop.running) {
					try {
						loop.join(1000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				break;
			case "down":
				touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
				break;
			case "move":
				touch(MotionEvent.ACTION_MOVE, n[1], n[2]);
				break;
			case "up":
				touch(MotionEvent.ACTION_UP, n[1], n[2]);
				break;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
				touch(MotionEvent.ACTION_UP, n[1], n[2]);
				break;
			case "drag":
				touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
				// Drags move every 10 px along the longer axis, rounded up: (85, 336) to (200,
				// 336) covers 115 px in 12 moves, and a zero-length drag sends only down and up.
				int steps = (Math.max(Math.abs(n[3] - n[1]), Math.abs(n[4] - n[2])) + 9) / 10;
				for (int i = 1; i <= steps; i++) {
					// With integer division, the last move (i = steps) lands exactly on the end
					// point.
					touch(MotionEvent.ACTION_MOVE, n[1] + (n[3] - n[1]) * i / steps, n[2] + (n[4] - n[2]) * i / steps);
				}
				touch(MotionEvent.ACTION_UP, n[3], n[4]);
				break;
			case "key":
				// Any word but back sends the menu key, as a down followed by an up.
				int code = w[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				idle();
				break;
			case "check":
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n[1]);
				idle();
				break;
			case "button":
				// Any word but positive presses the negative button of the latest dialog.
				ShadowAlertDialog.getLatestAlertDialog().getButton(w[1].equals("positive")
						? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
				idle();
				break;
			case "pause":
				controller.pause();
				break;
			case "resume":
				controller.resume();
				break;
			case "restart":
				// A new activity and surface on the same database, the way a process restart keeps
				// the save.
				start();
				break;
			case "show":
				out.append(show());
				break;
			default:
				// Blank and comment-only lines split to one empty word and print nothing.
				if (!w[0].isEmpty()) {
					out.append("unknown command: ").append(line).append('\n');
				}
			}
		}
		return out.toString();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state; the event goes straight to
		// the game view, not through the activity.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.gameView.view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	private String show() {
		GameState s = game.gameView;
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		StringBuilder out = new StringBuilder(String.format(
				"screen %d level %d score %d target %d moves %d unlocked %d sound %s music %s ad %s dialog %s toast %s finishing %s%n",
				GameState.gameState, s.scoreBonus + 1, s.currentScore, s.targetScore, s.moves,
				s.unlockedLevels, s.soundOn ? "on" : "off",
				s.musicPlayer != null && s.musicPlayer.isPlaying() ? "playing" : "stopped",
				game.adView.getVisibility() == View.VISIBLE ? "visible" : "hidden",
				dialog != null && dialog.isShowing() ? "\"" + shadowOf(dialog).getTitle() + "\"" : "-",
				ShadowToast.getTextOfLatestToast() == null ? "-" : "\"" + ShadowToast.getTextOfLatestToast() + "\"",
				game.isFinishing() ? "yes" : "no"));
		// Car lines print only on screens 8, 9 and 15, a level in play or won.
		if (GameState.gameState == 8 || GameState.gameState == 9 || GameState.gameState == 15) {
			for (int i = 0; i < s.obstacles.length; i++) {
				out.append(String.format("  car %d type %d x %d y %d angle %d width %d height %d%n", i,
						s.carCells[i][0], s.obstacles[i].getX(), s.obstacles[i].getY(),
						s.obstacles[i].angle, (int) s.obstacles[i].width, (int) s.obstacles[i].height));
			}
		}
		return out.toString();
	}
}
