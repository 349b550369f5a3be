package com.BrideDex;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sprite.Sprite;

import com.game.render.GL10StandIn;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;

/** The steps the tests share, on the host that Play plays: saves, the menu, a level in play. */
abstract class Steps {

	static final String CODE = Play.IMEI.substring(3, 6) + "9";

	Play host;

	GameState game() {
		return host.game.gameView;
	}

	static int screen() {
		return GameState.gameState;
	}

	/** A save of an earlier session: unlocked count, level, score, difficulty, device code, best scores. */
	static void save(int unlocked, int level, int score, int difficulty, String code, int... best) {
		SQLiteDatabase db = new TitleDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Object[] rows = { unlocked, level, score, score, difficulty, code };
		for (int i = 0; i < 7 + rows.length; i++) {
			db.execSQL("insert into titles(ID,V) values(?,?)", new Object[] { i < 7 ? i : i + 1,
					i < 7 ? (i < best.length ? best[i] : 0) : rows[i - 7] });
		}
		db.close();
	}

	static String row(String id) {
		SQLiteDatabase db = new TitleDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.rawQuery("select V from titles where ID=?", new String[] { id });
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return value;
	}

	/** Each GL call of a game started by noting(), by name and arguments. */
	final List<String> glCalls = new ArrayList<>();

	/** Starts the game on the GL stand-in with each of its calls noted in glCalls. */
	void noting() {
		GL10 gl = GL10StandIn.create();
		host = new Play();
		host.gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					Object result = method.invoke(gl, args);
					glCalls.add(method.getName() + Arrays.deepToString(args));
					return result;
				});
		host.start();
	}

	/** The noted calls of one GL method. */
	List<String> glCalls(String method) {
		List<String> calls = new ArrayList<>();
		for (String call : glCalls) {
			if (call.startsWith(method + "[")) {
				calls.add(call);
			}
		}
		return calls;
	}

	/** Starts the game and answers the sound panel: the main menu. */
	void menu(boolean sound) {
		host = new Play().start();
		answer(sound);
	}

	/** Answers the sound panel of a game just started: the main menu. */
	void answer(boolean sound) {
		host.run("frames 101", sound ? "tap 60 240" : "tap 260 240", "frames 40");
		assertEquals(3, screen());
	}

	/** From the menu, steps the option sprite forward n times and slides to its screen. */
	void option(int n) {
		for (int i = 0; i < n; i++) {
			host.run("tap 300 450");
		}
		host.run("tap 160 450", "frames 20");
	}

	/** From the menu, the door at y of the new-game panel: a level in play. */
	void door(int y) {
		option(0);
		host.run("frames 15", "tap 120 " + y, "frames 40");
	}

	/** A new game from the menu, the top door: level 1 in play. */
	void level1() {
		menu(true);
		door(150);
		assertEquals(8, screen());
	}

	/** Continues a save and drives the player's car out past the other cars: the level-complete box. */
	void winSavedLevel() {
		door(330);
		host.run("frames 1");
		Sprite player = null;
		for (Sprite car : game().obstacles) {
			if (car.cols == 0) {
				player = car;
			} else {
				car.setPosition(-500, -500);
			}
		}
		host.run("frames 1", "drag 135 " + (player.getY() + 25) + " 135 360");
		assertEquals(9, screen());
		host.run("frames 110", "frames 600");
		assertEquals(15, screen());
	}

	/** A trial save at level 9, which is then won: the full-version panel. */
	void trialGate() {
		save(9, 8, 0, 1, CODE);
		menu(true);
		winSavedLevel();
		host.run("tap 160 240");
		assertEquals(12, screen());
		host.run("frames 5", "tap 200 400");
	}
}
