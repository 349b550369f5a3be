/*
 * Checks the rules that JobsTest relies on, one at a time: where a dragged car stops and settles,
 * which points hit a car, how piece types map to textures and columns, what the save keeps, how a
 * turned sprite is sized and where digits land. It also checks that every texture slot and map
 * file loads as the game expects. Board tests start level one through Steps and read positions
 * straight from GameState, while sprite and digit tests build on a bare Texture.
 */
package com.BrideDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import app.sprite.Sprite;

import com.game.render.GL10StandIn;
import com.game.render.GameSurfaceView;
import com.game.render.Texture;
import com.game.text.TextSprite;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: the board's limits, settling, the save, sprites, digits and data. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Steps {

	/** Drags car i by (dx, dy) and gives back where it stopped, before it settles. */
	private int[] drag(int i, int dx, int dy) {
		// The drag grips the car 20 px in from its top-left and records where it stopped right at
		// release; 15 frames then settle it before the next drag.
		Sprite car = game().obstacles[i];
		int x = car.getX() + 20, y = car.getY() + 20;
		host.run("drag " + x + " " + y + " " + (x + dx) + " " + (y + dy));
		int[] stop = { car.getX(), car.getY() };
		host.run("frames 15");
		return stop;
	}

	@Test
	public void carsStopAtTheNextCarOrTheEdgeAtEveryAngle() {
		level1();
		// 0 degrees, hitbox above: the top edge, then the bottom edge
		assertArrayEquals(new int[] { 12, 108 }, drag(6, 0, -150));
		assertArrayEquals(new int[] { 12, 314 }, drag(6, 0, 250));
		// 90 degrees, hitbox right: the next car, then the left edge
		assertArrayEquals(new int[] { 60, 58 }, drag(0, 150, 0));
		assertArrayEquals(new int[] { 10, 58 }, drag(0, -50, 0));
		// 270 degrees, hitbox left: the left edge, then the next car's hitbox
		assertArrayEquals(new int[] { 60, 109 }, drag(3, -60, 0));
		assertArrayEquals(new int[] { 160, 109 }, drag(3, 150, 0));
		// 180 degrees, hitbox below: the next car's body, the next car's hitbox, the edges
		assertArrayEquals(new int[] { 212, 60 }, drag(1, 0, 100));
		assertArrayEquals(new int[] { 212, 160 }, drag(4, 0, -100));
		assertArrayEquals(new int[] { 212, 214 }, drag(4, 0, 150));
		assertArrayEquals(new int[] { 212, 58 }, drag(1, 0, -50));
	}

	@Test
	public void findObstacleAtKeepsTheEdgesOfBodyAndHitbox() {
		level1();
		host.run("frames 1");
		GameState s = game();
		// For car 7 at (112, 211): x 112 and 158 miss and 113 hits, y 161 hits and 160 misses
		// above, and y 261 hits and 262 misses below.
		assertEquals(-1, s.findObstacleAt(112, 230));
		assertEquals(7, s.findObstacleAt(113, 230));
		assertEquals(7, s.findObstacleAt(135, 261));
		assertEquals(-1, s.findObstacleAt(135, 262));
		assertEquals(7, s.findObstacleAt(135, 161));
		assertEquals(-1, s.findObstacleAt(135, 160));
		assertEquals(-1, s.findObstacleAt(158, 180));
	}

	@Test
	public void aReleasedCarSettlesOntoTheGridAndOnlyLongDragsCount() {
		level1();
		// A 20 px drag is released at 231, settles back to 211 and counts no move; a 30 px drag
		// settles one row down at 262, 51 px lower, and counts one.
		host.run("down 35 236", "move 35 256", "up 35 256");
		assertEquals(231, game().obstacles[6].getY());
		host.run("frames 25");
		assertEquals(211, game().obstacles[6].getY());
		assertEquals(0, game().moves);
		host.run("drag 35 236 35 266", "frames 25");
		assertEquals(262, game().obstacles[6].getY());
		assertEquals(1, game().moves);
	}

	@Test
	public void piecesTakeTheirTexturesByGroupsOfFour() {
		int[] lengths = { 41, 39, 22, 25, 27, 29, 31, 27, 25, 22 };
		for (int t = 1; t <= 44; t++) {
			// Types 1 to 40 take lengths four at a time, so type 5 gives lengths[1] = 39; types
			// above 40 give their own value.
			assertEquals(t > 40 ? t : lengths[(t - 1) / 4], GameState.segmentLength((byte) t));
		}
		// Column 1 begins at exactly 60.
		assertEquals(0, GameState.columnAt(59.9f));
		assertEquals(1, GameState.columnAt(60));
	}

	@Test
	public void theSaveKeepsTheSevenBestAndLoadsBackInItsOrder() {
		level1();
		GameState s = game();
		s.titleScores = new int[] { 10, 70, 20, 60, 30, 50, 40 };
		s.currentScore = 35;
		s.unlockedLevels = 6;
		s.scoreBonus = 5;
		// The first save puts 35 into the best scores and drops 10; the second, with 5, is below
		// all seven and changes only the level and score rows.
		s.saveGame();
		s.currentScore = 5;
		s.saveGame();
		host.run("restart");
		assertFalse(host.game.isFinishing());
		s = game();
		assertArrayEquals(new int[] { 70, 60, 50, 40, 35, 30, 20 }, s.titleScores);
		assertEquals(6, s.unlockedLevels);
		assertEquals(5, s.scoreBonus);
		assertEquals(5, s.savedLevel);
		assertEquals(5, s.currentScore);
		assertEquals(2, s.difficulty);
	}

	@Test
	public void aTurnedPieceSwapsItsCellSize() {
		Texture body = new Texture(GL10StandIn.create(), Bitmap.createBitmap(322, 50, Bitmap.Config.ARGB_8888));
		for (int type = 5; type <= 8; type++) {
			Sprite car = new Sprite(body, 46, 50, type, 0, 0, 1, 7);
			boolean turned = car.angle == 90 || car.angle == 270;
			// Angles 90 and 270 turn the 46 x 50 cell into 50 x 46, and cellWidth follows width.
			assertEquals(turned ? 50 : 46, (int) car.width);
			assertEquals(turned ? 46 : 50, (int) car.height);
			assertEquals(car.width, car.cellWidth, 0);
		}
	}

	@Test
	public void digitsAlignLeftOrEndAtTheirCells() {
		GL10 gl = GL10StandIn.create();
		// A texture 160 px wide cut into 10 cells gives digits 16 px wide.
		TextSprite text = new TextSprite(new Texture(gl, Bitmap.createBitmap(160, 24, Bitmap.Config.ARGB_8888)));
		text.drawText(45, 30, 0, 2, gl);
		// The 5 of 45 starts at 30 + (16 + 2) = 48.
		assertEquals(48, text.frames.getOffsetX());
		assertEquals(5, text.frames.getFrame());
		text.drawText(123, 239, 5, 3, gl, 5);
		// 123, right-aligned in 5 cells with a gap of 3, starts at 239 + 2 × 16 - 2 × 3 = 265, so
		// its 3 starts at 265 + 2 × 19 = 303.
		assertEquals(239 + 5 * 16 - 16, text.frames.getOffsetX());
		text.drawText(7, 80, 410, 2, gl, 0);
		// With 0 cells the single 7 starts one cell before x, at 64, and ends at 80.
		assertEquals(80 - 16, text.frames.getOffsetX());
	}

	@Test
	public void theTexturePackSlicesEveryImage() {
		host = new Play().start();
		GameSurfaceView view = game().view;
		// Each row gives a texture slot followed by its width and height once loaded.
		int[][] sizes = { { 0, 320, 512 }, { 7, 140, 320 }, { 41, 322, 50 }, { 42, 320, 480 }, { 70, 4, 4 } };
		for (int[] size : sizes) {
			view.loadTexture(host.gl, size[0]);
			assertEquals(size[1], (int) view.textures[size[0]].width);
			assertEquals(size[2], (int) view.textures[size[0]].height);
		}
	}

	@Test
	public void everyMapHoldsOnePlayersCarInColumnTwoAndNoOverlaps() {
		host = new Play().start();
		GameSurfaceView view = game().view;
		for (int level = 0; level < 99; level++) {
			// Maps map000 to map098 begin with two bytes of 6, followed by 36 cells read row by
			// row.
			byte[] map = GameSurfaceView.readAsset(String.format("map%03d.dat", level), host.game);
			assertEquals(6, map[0]);
			assertEquals(6, map[1]);
			boolean[][] taken = new boolean[6][6];
			int players = 0;
			for (int i = 2; i < map.length; i++) {
				if (map[i] == 0) {
					continue;
				}
				int length = GameState.segmentLength(map[i]);
				view.loadTexture(host.gl, length - 1);
				// A piece takes its own cell plus one more for each 50 px of its texture's height:
				// upward at 0, right at 90, down at 180, left at 270. No cell may be taken twice.
				int cells = (int) view.textures[length - 1].height / 50;
				int angle = new Sprite(view.textures[length - 1], 1, 1, map[i], 0, 0, 1, 1).angle;
				int r = (i - 2) / 6, c = (i - 2) % 6;
				for (int k = 0; k <= cells; k++) {
					int row = r + (angle == 0 ? -k : angle == 180 ? k : 0);
					int col = c + (angle == 90 ? k : angle == 270 ? -k : 0);
					assertEquals("level " + (level + 1), false, taken[row][col]);
					taken[row][col] = true;
				}
				// Types with type / 4 == 0 must be exactly type 2 in column 2, and each map must
				// hold exactly one.
				if (map[i] / 4 == 0) {
					assertEquals(2, map[i]);
					assertEquals(2, c);
					players++;
				}
			}
			assertEquals(1, players);
		}
	}
}
