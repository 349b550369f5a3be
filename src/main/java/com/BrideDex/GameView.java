/*
 * Drives every screen of the game through one state number, GameState.gameState, which setScreen
 * changes and which both handleTouch and drawFrame switch on. handleTouch turns touches into
 * changes on the shared GameState object: scores, the dragged car, the open dialog, or a pending
 * slide with its nextScreen. drawFrame runs each frame's logic and then its drawing. During a
 * slide it first translates the GL matrix and draws the incoming background, and when the slide
 * ends it calls setScreen(nextScreen). Menu and map loading pass through state 1, where
 * loadProgress rises by 10 per frame and each loading step runs at a fixed progress value. initGl
 * reloads the texture set named by loadStage whenever the GL context is created.
 */
package com.BrideDex;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import app.sprite.Point2;
import app.sprite.Sprite;
import com.game.text.TextSprite;
import com.game.render.FrameSprite;
import com.game.render.GameSurfaceView;
import com.game.render.MusicPlayer;
import com.game.render.SoundPlayer;
import com.game.render.Texture;

/** 
 * GameView contains all of the rendering code for
 * each game screen, as well as the screen state.
 */
public final class GameView extends GameSurfaceView implements DataTables {
	
	/**
	 * Shared game state. Touch handling, per-frame logic and the loading steps all read and write
	 * its fields, often reusing one field for several screens.
	 */
	private GameState game;
	/**
	 * Built in the constructor over the same game state, but started only from initGl stage 0. The
	 * exit dialog and the market link stop it by clearing running.
	 */
	public RenderLoop gameThread;
	
	/**
	 * Read by drawFrame as 0 up, 1 down, 2 left, 3 right. beginSlide only ever sets 2 or 3, so the
	 * first slide after start goes left.
	 */
	private int slideDirection;
	/**
	 * Screen that drawFrame applies once a slide has covered a whole screen. Touch handlers also
	 * compare against it so that a second tap does not restart a slide to the same target.
	 */
	public byte nextScreen;
	
	private boolean sliding = true;
	/**
	 * When set, drawFrame does not restart the music player on the menu screens, even with sound
	 * on.
	 */
	public static boolean musicPaused = false;
	
	/**
	 * Fetched once at the last map loading step, only if still null.
	 */
	public Vibrator vibrator; 
	
	private Random random = new Random();
	
	/**
	 * Wind for the main menu snowflakes: windLeft flips with a 50% chance every 70 menu frames,
	 * and windSpeed ramps by 0.1 per frame toward −3 or +3.
	 */
	private boolean windLeft = false;
	private float windSpeed = 0;
	
	/**
	 * Selects the texture set initGl reloads when the GL context is recreated. It is 0 at start, 1
	 * after the menu finishes loading and 2 after a map finishes loading.
	 */
	private int loadStage = 0;
	

	/**
	 * Chooses the look of the loading screen and of a slide into states 1 and 8: the menu
	 * background with the reel when true, the loading bar background when false.
	 */
	private boolean titleMode;
	
	/**
	 * The loading reel. Frames 0 to 6 are drawn as a fixed strip, and frames 7 to 13 as a
	 * highlight that walks along it.
	 */
	private FrameSprite reel;
	private float animStep = 0.1f, animLimit = 0.5f;
	
	/**
	 * Resource file handed to loadTextures on every initGl call.
	 */
	private String resFileName = "res.dat"; 
	
	/**
	 * scoreFont is rebuilt by both the menu and map loading steps. numberFont is built only for
	 * gameplay.
	 */
	private TextSprite scoreFont, numberFont;
	
    
    /**
     * Creates the render loop without starting it, because initGl starts it once a GL context
     * exists. titleMode starts true, so the first loading screen uses the menu look.
     */
    public GameView(Context context, GameState baseGame) {
        super(context);
        
        game = baseGame;
        gameThread = new RenderLoop(game);
        titleMode = true;
    }
    
	/**
	 * Releases references to game sprite data.
	 */
	private void releaseGameData() {
		// Drops the menu sprites and frees the music player before a map loads. The menu loading
		// step at progress 150 recreates the sprites, so code that draws the menu must not run
		// between this call and that step.
		game.tiles = null;
		game.carSprite = null;
		game.bonusSprite = null;
		if (game.musicPlayer != null) {
			game.musicPlayer.release();
			game.musicPlayer = null;
		}		
	}
	
	
	/**
	 * Draws the sound option panel with its two toggle buttons.
	 * 
	 * @param gl the OpenGL drawing context
	 */
	private void drawDialogButtons(GL10 gl) {
		// draw background, footer
		drawTexture(gl, textures[12], 0, 0);
		// The footer is placed directly under the background, at its height, rather than at the
		// screen bottom.
		drawTexture(gl, textures[68], 0, textures[12].height);
		
		int x, y;
		
		// draw the panel and the pressed toggle
		x = (int) ((width - textures[55].width) / 2.0f);
		// Centers the panel. The toggle images below are drawn at fixed offsets from this corner,
		// so they move with it.
		y = (int) ((height - textures[55].height) / 2.0f);
		drawTexture(gl, textures[55], x, y);
		
		// sortMode holds the pressed toggle while a finger is down. Touch down sets it to 1 or 2
		// and touch up resets it to 0, which draws no toggle.
		if (game.sortMode == 1) {
			drawTexture(gl, textures[56], x+37, y+108);
		} else if (game.sortMode == 2) {
			drawTexture(gl, textures[57], x+184, y+108);
		}
	}
	
	
	/**
	 * Draws the high score list.
	 * 
	 * @param gl the OpenGL drawing context
	 */
	private void drawHighScores(GL10 gl) {
		// The background, the footer and a back button in the bottom-right corner. The back button
		// matches the touch area x > 216, y > height − 50 in handleTouch.
		drawTexture(gl, textures[3], 0, 0);
		drawTexture(gl, textures[68], 0, textures[3].height);
		drawTexture(gl, textures[18], width - textures[18].width - 10, height - textures[18].height - 5);
		
		// One row per stored score, 40 px apart starting at y 153, with the zero-based index on
		// the left and the score at x 270. During a slide every x also gets slideX added.
		for (int i = 0; i < game.titleScores.length; i++) {
			if (game.inSlide) {
				scoreFont.drawText(i, 30 + (int) game.slideX, 153 + i * 40, 1, gl);
				scoreFont.drawText(game.titleScores[i], 270 + (int) game.slideX, 153 + i * 40, 1, gl, 1);
			} else {
				scoreFont.drawText(i, 30, 153 + i * 40, 1, gl);
				scoreFont.drawText(game.titleScores[i], 270, 153 + i * 40, 1, gl, 1);
			}
		}
	}
	
	
	/**
	 * Draws the scrollable level select map.
	 * 
	 * @param gl the OpenGL drawing context
	 */
	private void drawLevelSelect(GL10 gl) {
		drawTexture(gl, textures[4], 0, 0);
		drawTexture(gl, textures[68], 0, textures[4].height);
		drawTexture(gl, textures[18], width - textures[18].width - 10, height - textures[18].height - 5);
		
		int page, px, py;
		
		// draws level tiles
		for (int i = 0; i < game.unlockedLevels; i++) {
			// Each page holds 16 levels in 4 columns and 4 rows.
			page = i / 16;
			
			// x = column × tile pitch + current drag (savedScore) + committed scroll (pageScroll) +
			// page offset (width + 30).
			px = (int) (15 + 
					i % 4 * (18 + textures[19].width) + 
					game.savedScore + 
					game.pageScroll + 
					page * (width + 30));
			// i / 4 counts rows across all pages, and page * 328 pulls each page's rows back to
			// the top. For example i = 17 gives page 1, column 1 and row index 4, so py = 105 + 4
			// × (20 + tile height) − 328.
			py = (int) (105 + 
					(i / 4) * (20 + textures[19].height) -
					page * 328);
			
			// Tiles that lie wholly off the left edge, or that start past the right edge, are
			// skipped.
			if (px + textures[19].width > 0 && px < width) {
				// draw tile and scaled level number
				if (!game.inSlide) {
					drawTexture(gl, textures[19], px, py);
					scoreFont.drawText( i + 1, px + 8, py + 15, 2, gl);
				} else {
					drawTexture(gl, textures[19], px + (int) game.slideX, py);
					scoreFont.drawText( i + 1, px + 7 + (int) game.slideX, py + 14, 2, gl);
				}
			} 
		}
		
		// Left edge that centers the row of page indicators. There is one indicator per page,
		// unlockedLevels / 16 + 1 in all, each allotted cellWidth + 10.
		int start = (width - (game.unlockedLevels / 16 + 1) * ((int) game.bonusSprite.cellWidth + 10)) / 2;
		
		// Index of the committed page. Each snap moves pageScroll by exactly 350, so a pageScroll
		// of −700 gives page 2.
		int limit = Math.abs(game.pageScroll / 350);
		
		// draws page indicators
		for (int i = 0; i < game.unlockedLevels / 16 + 1; i++) {
			// Indicators are hidden during a slide and when no level is unlocked.
			if(!game.inSlide && game.unlockedLevels > 0) {
				// The current page uses frame 1 and every other page uses frame 0.
				if (limit == i) {
					game.bonusSprite.setFrame(1);
				} else {
					game.bonusSprite.setFrame(0);
				}
				
				game.bonusSprite.setPosition(i * 18 + start, 420);
				game.bonusSprite.drawRotated(gl, 0);
				
				// Arrow images go left of the first indicator and right of the last one.
				if (i == 0) {
					drawTexture(gl, textures[52], start - 20, 418);
				}
				
				if (i == game.unlockedLevels / 16) {
					drawTexture(gl, textures[53], start + i * 18 + 20, 418);
				}
			}
		}
		
		// perform level scroll snapping, after user has dragged
		if (game.snapPending) {
			// Each frame pushes the drag 20 px further from zero in its own direction. A drag of
			// exactly 0 counts as leftward.
			if (game.savedScore <= 0) {
				game.savedScore -= 20;
			} else {
				game.savedScore += 20;
			}
			
			// Once within 40 px of a full page step, the drag is clamped to ±350 and committed.
			// For example −100 steps through −120, −140 … −320, then 350 − 320 = 30 ≤ 40, so
			// pageScroll drops by 350.
			if (350 - Math.abs(game.savedScore) <= 40) {
				if (game.savedScore <= 0) {
					game.savedScore = -350;
				} else {
					game.savedScore = 350;
				}
				
				game.pageScroll += game.savedScore;
				
				game.snapPending = false;
				game.savedScore = 0;
			}
		}
	}
	
	
	/**
	 * Draws the main menu.
	 * 
	 * @param gl the OpenGL drawing context
	 */
	private void drawMainMenu(GL10 gl) {
		// The main menu background, its footer, and the option box along the bottom edge.
		drawTexture(gl, textures[0], 0, 0);
		drawTexture(gl, textures[69], 0, textures[0].height);
		drawTexture(gl, textures[64], 0, height - textures[64].height - 5);
		
		if (!game.inSlide) {
			// Centers the option sprite horizontally, 17 px above the bottom. Its frame is the
			// menu option the arrows select.
			game.carSprite.setPosition((width - (int) game.carSprite.cellWidth) / 2, height - (int) game.carSprite.cellHeight - 17);
		} else {
			game.carSprite.setPosition((width - (int) game.carSprite.cellWidth) / 2 + (int) game.slideX, height - (int) game.carSprite.cellHeight - 17);
		}
		
		game.carSprite.drawRotated(gl, 0);

		// highlight the arrow that is being pressed
		if (game.pressedArrow == 0) {
			// Texture 15 holds both arrows side by side. The left half is drawn at x 4 for arrow 0
			// and the right half at x 260 for arrow 1. pressedArrow −1 draws neither.
			drawTextureClipped(gl, textures[15], 4, height - textures[64].height - 8, 0, 0, textures[15].width / 2.0f, textures[15].height);
		} else if (game.pressedArrow == 1) {
			drawTextureClipped(gl, textures[15], 260, height - textures[64].height - 8, textures[15].width / 2.0f, 0, textures[15].width / 2.0f, textures[15].height);
		}
		
		// snowflake animation
		for (int i = 0; i < game.particles.length; i++) {
			// Flakes are drawn, advanced by the current wind, and respawned at random once past y
			// 340. drawFrame's state 3 logic also advances each flake and steps the wind, so both
			// updates run on every main menu frame.
			drawTextureScaled(gl, textures[63], game.particles[i].posX, game.particles[i].posY, 
					game.particles[i].scale, game.particles[i].scale);
			game.particles[i].advance(windSpeed);
			
			if (game.particles[i].posY > 340) {
				game.particles[i].randomize(random);
			}
		} 
		
		// wind variable used by main menu only
		if (windLeft) {
			windSpeed = Math.max(windSpeed - 0.1f, -3.0f);
		} else {
			windSpeed = Math.min(windSpeed + 0.1f, 3.0f);
		}
		
	}
	
	
	/**
	 * Draws the main gameplay screen.
	 * 
	 * @param gl the OpenGL drawing context
	 */
	private void drawGame(GL10 gl) {
		// One background per block of 25 levels: scoreBonus is the zero-based level, so level 30
		// uses texture 49. This matches the 48 + stage entry loaded at map step 100.
		drawTexture(gl, textures[48 + game.scoreBonus / 25], 0, 0);
		
		// draw and animate effect sprites
		for (int i = 0; i < game.sprites.size(); i++) {
			// Each Point2 is a one-shot effect. Its index is the frame, advanced once per draw.
			// When the last frame is reached it is removed, and i-- keeps the loop on the element
			// that shifted into its slot.
			Point2 p = (Point2) game.sprites.elementAt(i);
			game.wallSprite.setPosition(p.x, p.y);
			p.index++;
			
			game.wallSprite.setFrame(p.index);
			game.wallSprite.drawRotated(gl, 0);
			
			if (game.wallSprite.getFrame() == game.wallSprite.getFrameCount() - 1) {
				game.sprites.remove(i--);
			}
		}
		
		// draw cars
		for (int i = 0; i < game.obstacles.length; i++) {
			// animate the car
			if (GameState.gameState != 9) {
				// The tile comes from the table row for the car's state at its current step. State
				// 1 is set while the car is dragged, so its step and timer do not advance.
				game.obstacles[i].setTile(tables[game.obstacles[i].state][game.obstacles[i].step]);

				if (game.obstacles[i].state != 1) {
					game.obstacles[i].step++;
					game.obstacles[i].step %= tables[game.obstacles[i].state].length;
		
					// tick counts frames and tileIndex is the threshold. When it is reached, a new
					// random threshold below 1000 is drawn, and its value modulo 4 picks one of
					// states 2 to 5.
					game.obstacles[i].tick++;
					if (game.obstacles[i].tick >= game.obstacles[i].tileIndex) {
						game.obstacles[i].tileIndex = random.nextInt(1000);
						game.obstacles[i].setState(game.obstacles[i].tileIndex % 4 + 2);
					}
					switch (game.obstacles[i].state) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						// States 2 to 6 play their table row once and return to state 0 at its
						// last step.
						if (game.obstacles[i].step >= tables[game.obstacles[i].state].length - 1) {
							game.obstacles[i].setState(0);
						}
						break;
					}
				}
			}
			game.obstacles[i].draw(gl, game.obstacles[i].angle);
			
			// draw the hitbox
			switch (game.obstacles[i].angle) {
			case 0: 
				game.obstacleHitboxes[i].setPosition(game.obstacles[i].getX(), game.obstacles[i].getY() - (int) game.obstacleHitboxes[i].height);
				break;
			case 90:
				game.obstacleHitboxes[i].setPosition(game.obstacles[i].getX() + (int) game.obstacles[i].width, game.obstacles[i].getY());
				break;
			case 180: 
				game.obstacleHitboxes[i].setPosition(game.obstacles[i].getX(), game.obstacles[i].getY() + (int) game.obstacles[i].height);
				break;
			case 270: 
				game.obstacleHitboxes[i].setPosition(game.obstacles[i].getX() - (int) game.obstacleHitboxes[i].width, game.obstacles[i].getY());
				break;
			}
			
			if (game.obstacleHitboxes[i].cols == 0) {
				game.obstacleHitboxes[i].reset();
			}
			
			game.obstacleHitboxes[i].draw(gl, game.obstacleHitboxes[i].angle);
		}
		
		// grow the marker over the target car
		if (game.targetIndex >= 0 && game.velocityX < 1) {
			int px = (int) (game.obstacles[game.targetIndex].getX() +  
					((int) game.obstacles[game.targetIndex].width - textures[20].width) / 2.0f);
			
			int py = (int) (game.obstacles[game.targetIndex].getY() +
					((int) game.obstacles[game.targetIndex].height - textures[20].height) / 2.0f);
			
			drawTextureScaled(gl, textures[20], px, py, game.velocityX, game.velocityX);
			game.velocityX += 0.1f;
			game.velocityY += 0.1f;
		}
		
		// draw the sign animation
		if (GameState.gameState == 9) {
			// The sign advances one frame for every frame drawn.
			game.signSprite.nextFrame();
			game.signSprite.drawRotated(gl, 0);
		}
		
		// draws the open confirmation dialog
		switch (game.openDialog) {
		case 1:
			drawTextureScaled(gl, textures[46], 
					(width - textures[46].width) / 2.0f, 
					(height - textures[46].height) / 2.0f, game.velocityX, game.velocityY);
			drawTextureScaled(gl, textures[47], 
					(width - textures[47].width) / 2.0f, 
					(height - textures[47].height) / 2.0f + 30, game.velocityX, game.velocityY);
			
			if (game.velocityX < 1) {
				game.velocityX += 0.2f;
				game.velocityY += 0.2f;
			}
			break;
		case 2:
			drawTextureScaled(gl, textures[45], (width - textures[45].width) / 2.0f, (height - textures[45].height) / 2.0f, game.velocityX, game.velocityY);
			drawTextureScaled(gl, textures[47], (width - textures[47].width) / 2.0f, (height - textures[47].height) / 2.0f + 30, game.velocityX, game.velocityY);
			
			if (game.velocityX < 1) {
				game.velocityX += 0.2f;
				game.velocityY += 0.2f;
			}
			break;
		}

		// overlay strip, only loaded for some stages
		if (textures[54] != null) {
			// Map step 100 loads texture 54 only for levels 25 to 49.
			drawTexture(gl, textures[54], 0, 348);
		}
		
		// draws footer strip
		drawTexture(gl, textures[65], 0, height - textures[65].height);
		
		//draws text info
		if (height < 500) {
			numberFont.drawText(game.targetScore, 239, 5, 3, gl, 5);
			scoreFont.drawText(game.moves, 290, 410, 2, gl, 0);
			scoreFont.drawText(game.scoreBonus + 1, 80, 410, 2, gl, 0);
		} else if(height == 533) {
			numberFont.drawText(game.targetScore, 239, 5, 3, gl, 5);
			scoreFont.drawText(game.moves, 290, 465, 2, gl, 0);
			scoreFont.drawText(game.scoreBonus + 1, 80, 465, 2, gl, 0);
		} else if (height == 569) {
			numberFont.drawText(game.targetScore, 239, 5, 3, gl, 5);
			scoreFont.drawText(game.moves, 290, 500, 2, gl, 0);
			scoreFont.drawText(game.scoreBonus + 1, 80, 500, 2, gl, 0);
		}
		
	}
	
	
	/**
	 * Sets up sliding screen transition effect, alternating
	 * the slide direction each time.
	 */
	public final void beginSlide() {
		// Touches stay ignored until drawFrame finishes the slide. Callers set nextScreen around
		// this call, and drawFrame reads it on a later frame.
		game.inSlide = true;
		
		// Alternates between left and right, so consecutive transitions slide in opposite
		// directions.
		if (slideDirection == 2) {
			slideDirection = 3;
		} else {
			slideDirection = 2;
		}
		
		game.slideX = 0.0f;
		game.slideY = 0.0f;
		// Starting divisor for the accelerating slide step in drawFrame.
		game.slideDivisor = 20;
	}
	

	/**
	 * Changes between game screens.
	 * 
	 * @param screen the screen ID
	 */
	public final void setScreen(byte screen) {
		switch (screen) {
		case 0: // init state
			GameState.gameState = 0;
			// The splash shows one texture, 42. splashFrames gives it 100 frames, which drawFrame
			// counts down before moving to screen 2.
			game.tiles = new Texture[1];

			for (int i = 0; i < game.tiles.length; i++) {
				game.tiles[i] = textures[42 + i];
			}

			game.splashFrames = game.tiles.length * 100;

			// load the saved progress
			SQLiteDatabase db = new TitleDbHelper(game.activity).getReadableDatabase();

			// Column 1 holds each stored value and is read by position, so the row order carries
			// the meaning.
			String[] columns = {
					"ID", "V"
			};

			try {
				game.cursor = db.query("titles", columns, null, null, null, null, null);

				if (game.cursor != null) {
					game.cursor.moveToFirst();
					// The last 6 rows are fixed fields and every row before them is a title score.
					// For example 16 rows give 10 scores, and titleScores must hold at least that
					// many.
					int count = game.cursor.getCount();

					for (int i = 0; i < count - 6; i++) {
						game.titleScores[i] = game.cursor.getInt(1);
						game.cursor.moveToNext();
					}

					// In order, the fixed rows are: unlocked levels, current level, saved level,
					// current score, difficulty, then a code string.
					game.unlockedLevels = game.cursor.getInt(1);
					game.cursor.moveToNext();
					game.scoreBonus = game.cursor.getInt(1);
					game.cursor.moveToNext();
					game.savedLevel = game.cursor.getInt(1);
					game.cursor.moveToNext();
					game.currentScore = game.cursor.getInt(1);
					game.cursor.moveToNext();
					game.difficulty = game.cursor.getInt(1);
					game.cursor.moveToNext();
					
					String name = game.cursor.getString(1);
					
					// quit if the stored code does not match
					if (!name.equalsIgnoreCase(GameMidlet.deviceCode)) {
						game.activity.finish();
					}
				}
			} catch (Exception e) {
				// Any failure while reading, including too few rows, is printed and leaves the
				// fields read so far in place.
				System.out.println("Resource.loadGame()+ERR");
				e.printStackTrace();
			} finally {
				// The cursor and database are closed whether or not reading failed.
				if (game.cursor != null) {
					game.cursor.close();
					game.cursor = null;
				}
				
				db.close();
			}
			break;
		case 3: // main menu
			titleMode = true;
			
			// Texture 0 missing means the menu set is not loaded, so the menu is reached through
			// the loading state 1 with loadTarget 3. Otherwise the switch is immediate.
			if (textures[0] == null) {
				game.loadTarget = screen;
				
				if (GameState.gameState == 8 || GameState.gameState != 12) {
					game.loadTarget = screen;
				}
				
				GameState.gameState = 1;
				ready = true;
			} else {
				GameState.gameState = screen;
			}
			break;
		case 7: // exit confirmation
			GameState.gameState = screen;
			// speedX is reused as the exit dialog's highlighted answer: 0 selects the left button
			// and 240 the right, and drawFrame compares it with width / 2.
			game.speedX = 0;
			break;
		case 8: // gameplay, load map file
			titleMode = false;
			
			// Coming from the main menu or level select frees the menu sprites and zeroes both
			// scores. Coming from level complete keeps them, so map step 50 adds the next level's
			// base to the running target.
			if (GameState.gameState == 3 || GameState.gameState == 6) {
				releaseGameData();
				
				game.targetScore = 0;
				game.currentScore = 0;
			}
			
			GameState.gameState = 1;
			game.loadTarget = screen;
			// ready starts the staged loading steps that drawFrame runs in state 1.
			ready = true;
			break;
		case 14: // panel: new game or continue
			// Door positions: the top door starts one texture width off the left edge, and the
			// bottom door starts at the right edge, 40 px below center. drawFrame slides both 20
			// px per frame to the centered x. The case then falls through to set the state.
			game.carWidth = (int) -textures[58].width;
			game.carHeight = (int) (height / 2 - textures[58].height / 2.0f - 40);
			game.tileWidth = width;
			game.tileHeight = height / 2 + 40;
		default:
			GameState.gameState = screen;
			break;
		}
	}

	
	@Override
	public final void handleTouch(MotionEvent e) {
		int x, y;
	
		int action = e.getAction();
		
		// No touch is handled during a slide.
		if (!game.inSlide) {
			switch (GameState.gameState) {
			case 2: // music/sound panel
				x = (int) e.getX();
				y = (int) e.getY();
				if (action == MotionEvent.ACTION_DOWN) {
					// The left and right halves of the screen, within the panel's height band,
					// select sound on and sound off. The toggle look lasts only while the finger
					// is down.
					if (x < width / 2 && y > height / 2 - textures[55].height / 2.0f && y < height / 2 + textures[55].height / 2.0f) {
						game.soundOn = true;
						game.sortMode = 1;
					} else if (x > width / 2 && y > height / 2 - textures[55].height / 2.0f && y < height / 2 + textures[55].height / 2.0f) {
						game.soundOn = false;
						game.sortMode = 2;
					}
				} else if (action == MotionEvent.ACTION_UP) {
					if (x < width / 2 && y > height / 2 - textures[55].height / 2.0f && y < height / 2 + textures[55].height / 2.0f) {
						// Both halves return straight to the menu without a slide. A release
						// outside the band still clears the toggle look.
						setScreen((byte) 3);
					} else if (x > width / 2 && y > height / 2 - textures[55].height / 2.0f && y < height / 2 + textures[55].height / 2.0f) {
						setScreen((byte) 3);
					} 


					game.sortMode = 0;
				}
				break;
			case 3: // main menu
				x = (int) e.getX();
				y = (int) e.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Only the bottom strip reacts: x < 75 is the left arrow, x > 255 the right
					// arrow, and 95 to 240 the center box. Each press in the strip plays sound 3
					// when sound is on.
					if (y > height - (int) game.carSprite.cellHeight - 40) {
						if (game.soundOn) {
							game.soundPlayer.play(3);
						}
					
						if (x < 75) {
							game.pressedArrow = 0;
							game.carSprite.prevFrame();
							
							// frame 7 is skipped in this mode
							if (game.difficulty == 2 && game.carSprite.getFrame() == 7) {
								game.carSprite.prevFrame();
							}
						} else if(x > 255) {
							game.pressedArrow = 1;

							game.carSprite.nextFrame();
							
							if (game.difficulty == 2 && game.carSprite.getFrame() == 7) {
								game.carSprite.nextFrame();
							}
						} else if (x >= 95 && x <= 240) {
							if (!game.inSlide) {
								beginSlide();
								// choose the screen based on the selected car frame 
								switch (game.carSprite.getFrame()) {
								case 0:
									nextScreen = 14;
									break;
								case 1:
									nextScreen = 6;
									game.pageScroll = 0;
									game.savedScore = 0;
									break;
								case 2:
									nextScreen = 13;
									break;
								case 3:
									nextScreen = 4;
									break;
								case 4:
									nextScreen = 5;
									break;
								case 5:
									nextScreen = 10;
									break;
								case 6:
									nextScreen = 7;
									break;
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					game.pressedArrow = -1;
					break;
				}
				break;
			case 4: // high score panel
				x = (int) e.getX();
				y = (int) e.getY();
				
				if (action == MotionEvent.ACTION_DOWN) {
					// The back button area, matching the button drawn in the bottom-right corner.
					if (x > 216 && y > height - 50) {
						// After a first tap sets nextScreen to 3, further taps do not restart the
						// slide.
						if (nextScreen != 3) {
							beginSlide();
							nextScreen = 3;
							if (game.soundOn) {
								game.soundPlayer.play(3);
							}
						}
					}
				}
				break;
			case 5: // info panel
				x = (int) e.getX();
				y = (int) e.getY();
				
				if (action == MotionEvent.ACTION_DOWN) {
					if (x > 216 && y > height - 50) {
						if (nextScreen != 3) {
							beginSlide();
							nextScreen = 3;
							if (game.soundOn) {
								game.soundPlayer.play(3);
							}
						}
					}
				}
				break;
			case 6: // level select panel
				x = (int) e.getX();
				y = (int) e.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// exit from menu
					if (x > 216 && y > height - 50) {
						if (nextScreen != 3) {
							beginSlide();
							nextScreen = 3;
							if (game.soundOn) {
								game.soundPlayer.play(3);
							}
						}
					} else if (y > 110 && y < height - 50) { // navigate the level map
						// A tap during a snap completes it at once, committing the full page step,
						// so the tile math below sees a settled pageScroll.
						if (game.snapPending) {
							if (game.savedScore <= 0) {
								game.savedScore = -350;
							} else {
								game.savedScore = 350;
							}
							
							game.pageScroll += game.savedScore;
							
							game.snapPending = false;
							game.savedScore = 0;
						}
						
						// Column and row of the tapped tile within the visible page. selectedLevel
						// is one-based within that page, and a value above unlockedLevels means a
						// locked tile.
						int gx = (int) ((x - 15) / (18.0f + textures[19].width));
						int gy = (int) ((y - 110) / (20.0f + textures[19].height));
						
						game.selectedLevel = gx + gy * 4 + 1;
						
						// invalidate selection if level greater than unlocked
						if (game.selectedLevel > game.unlockedLevels) {
							game.selectedLevel = -1;
						}
					}
					// used for scrolling
					game.startX = x;
					break;
				case MotionEvent.ACTION_MOVE:
					// Once a level has been chosen and the slide to gameplay is pending, dragging
					// no longer scrolls.
					if (nextScreen != 8) {
						int limit = game.unlockedLevels / 16;
						int offset = (int) (x - game.startX);
						
						// scroll the map
						if (offset < 0) {
							if (Math.abs(game.pageScroll / 350) < limit) {
								if (game.pageScroll + offset + (limit + 1) * width < width) {
									game.pageScroll = -(limit * (width + 30));
									game.savedScore = 0;
								} else {
									game.savedScore = offset;
								}
							}
						} else if (offset > 0) {
							// A right drag past the first page pins the scroll at 0.
							if (game.pageScroll + offset > 0) {
								game.pageScroll = 0;
								game.savedScore = 0;
							} else {
								game.savedScore = offset;
							}
						}

						// Dragging more than 10 px cancels the tap selection.
						if (Math.abs(offset) > 10) {
							game.selectedLevel = -1;
						}
						
						game.targetScore = 0;
						game.currentScore = 0;
					}
					break;
				case MotionEvent.ACTION_UP:
					// A release on a valid tile starts that level. Otherwise, with more than one
					// page and an uncommitted drag, drawLevelSelect animates the snap.
					if (y > 110 && y < 420 && game.selectedLevel != -1 && game.selectedLevel <= game.unlockedLevels) {
						// Zero-based level: page index × 16 plus position on the page. For example
						// the third tile with pageScroll −350 and width 320 gives 2 + 1 × 16 = 18.
						int level = game.selectedLevel - 1 + Math.abs(game.pageScroll) / width * 16;
						
						if (level < game.unlockedLevels) {
							game.scoreBonus = level;
							beginSlide();
							titleMode = false;
							nextScreen = 8;
							if (game.soundOn) {
								game.soundPlayer.play(3);
							}
						}
					} else {
						if (game.unlockedLevels / 16 > 0) {
							if (game.savedScore != 0) {
								game.snapPending = true;
							}
						}
					}
					break;
				}
				break;
			case 7: // exit confirmation
				x = (int) e.getX();
				y = (int) e.getY();
				
				switch( action ) {
				case MotionEvent.ACTION_DOWN:
					if (game.soundOn) {
						game.soundPlayer.play(3);
					}
					// Touch down only highlights an answer: left sets speedX 0 and right sets it
					// to 240. Sound 3 plays on any down.
					if (x < width / 2 && y > 200 && y < 350) {
						game.speedX = 0;
					} else if (x > width / 2 && y > 200 && y < 350) {
						game.speedX = 240;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Releasing on the right half returns to the menu. Releasing on the left half
					// stops the render loop.
					if (x > width / 2 && y > 200 && y < 350) {
						nextScreen = 3;
						beginSlide();
						game.speedX = 240;
					} else if (x < width / 2 && y > 200 && y < 350) {
						gameThread.running = false;
					}
				}
				break;
			case 8: // gameplay
				float gx = e.getX();
				float gy = e.getY();
				int index;
				
				if (action == MotionEvent.ACTION_DOWN) {
					if (game.openDialog != -1) {
						// a confirmation dialog is open
						if (gy > 255 && gy < 338) {
							switch (game.openDialog) {
							case 1:
								if (gx > 35 && gx < 160) {
									// restart: put every car back to its start position
									for (int i = 0; i < game.obstacles.length; i++) {
										// Same grid placement as map step 200: cells 50 px wide
										// and 51 px tall from (10, 58), with the car centered in
										// its cell horizontally.
										int px = game.carCells[i][2] * 50 + 10 + (50 - (int) game.obstacles[i].width) / 2;
										int py = game.carCells[i][1] * 51 + 58;
										game.obstacles[i].setPosition(px, py);
									}
									
									game.velocityX = 0;
									game.velocityY = 0;
									game.openDialog = -1;
									if (game.soundOn) {
										game.soundPlayer.play(3);
									}
									game.moves = 0;
									// The target resets to the level base plus the score carried
									// in. For example level 12 gives (12 / 10 + 1) × 500 = 1000,
									// plus currentScore.
									game.targetScore = (game.scoreBonus / 10 + 1) * 500 + game.currentScore;
									game.pendingCost = 0;
									game.speedX = 0;
									game.draggedCar = -1;
									game.targetIndex = -1;
								} else if (gx > 165 && gx < 300) {
									game.openDialog = -1;
									game.velocityX = 0;
									game.velocityY = 0;
									if (game.soundOn) {
										game.soundPlayer.play(3);
									}
									game.draggedCar = -1;
									game.speedX = 0;
									game.targetIndex = -1;
								}
								break;
							case 2:
								if (gx > 35 && gx < 160) {
									// The left button of dialog 2 goes to the main menu through
									// the loading state.
									setScreen((byte) 3);
									game.openDialog = -1;
									game.velocityX = 0;
									game.velocityY = 0;
									if (game.soundOn) {
										game.soundPlayer.play(3);
									}
									game.draggedCar = -1;
									game.targetIndex = -1;
								} else if (gx > 165 && gx < 300) {
									game.velocityX = 0;
									game.velocityY = 0;
									game.openDialog = -1;
									if (game.soundOn) {
										game.soundPlayer.play(3);
									}
									game.draggedCar = -1;
									game.targetIndex = -1;
								}
								break;
							}
						}
					} else {
						// The bottom bar: x > 190 opens the restart dialog and x < 110 the quit
						// dialog. Taps between them do nothing.
						if (gy > 420) {
							if (gx > 190) {
								game.openDialog = 1;
								if (game.soundOn) {
									game.soundPlayer.play(3);
								}
							} else if (gx < 110) {
								game.openDialog = 2;
								if (game.soundOn) {
									game.soundPlayer.play(3);
								}
							}
						} else {
							game.startX = gx;
							game.startY = gy;
							// draggedCar is −1 when no car is under the finger.
							game.draggedCar = game.findObstacleAt(gx, gy);
							
							if (game.draggedCar != -1) {
								// speedX and speedY are reused to hold the car's start position,
								// so the release can tell how far it moved.
								game.speedX = game.obstacles[game.draggedCar].getX();
								game.speedY = game.obstacles[game.draggedCar].getY();
								// State 1 freezes the car's animation in drawGame while it is
								// held.
								game.obstacles[game.draggedCar].setState(1);
								
								// Along the car's axis, the limits are probed at points 10 px
								// inside the far end of the car plus its hitbox and inside the
								// near end.
								switch (game.obstacles[game.draggedCar].angle) {
								case 0: // north
									game.snapToLaneY(game.obstacles[game.draggedCar].getX(), 
											game.obstacles[game.draggedCar].getY() - (int) game.obstacleHitboxes[game.draggedCar].height + 10);
									
									game.updateBottomLimit(
											game.obstacles[game.draggedCar].getX(), 
											game.obstacles[game.draggedCar].getY() + 10);
									break;
								case 90: // east
									game.snapToLaneX(game.obstacles[game.draggedCar].getX() + 10, 
											game.obstacles[game.draggedCar].getY());
									
									game.updateRightLimit(
											game.obstacles[game.draggedCar].getX() + (int) game.obstacles[game.draggedCar].width +
											(int) game.obstacleHitboxes[game.draggedCar].width - 10, 
											game.obstacles[game.draggedCar].getY());
									break;
								case 180: // south
									game.snapToLaneY(game.obstacles[game.draggedCar].getX(), 
											game.obstacles[game.draggedCar].getY() + 10);
									
									game.updateBottomLimit(
											game.obstacles[game.draggedCar].getX(), 
											game.obstacles[game.draggedCar].getY() + (int) game.obstacles[game.draggedCar].height +
											(int) game.obstacleHitboxes[game.draggedCar].height - 10);
									break;
								case 270: // west
									game.snapToLaneX(game.obstacles[game.draggedCar].getX() - (int) game.obstacleHitboxes[game.draggedCar].width + 10, 
											game.obstacles[game.draggedCar].getY());
									
									game.updateRightLimit(
											game.obstacles[game.draggedCar].getX() + (int) game.obstacles[game.draggedCar].width - 10, 
											game.obstacles[game.draggedCar].getY());
									break;
								}
							}
						}
					}
				} else if (action == MotionEvent.ACTION_MOVE) {
					// cars move only vertically and horizontally
					if (game.openDialog == -1) {
						// Moves outside the board, y 58 to 364 and x 10 to width − 10, are ignored
						// without updating the start point.
						if (gy < 58 || gy > 364 || gx < 10 || gx > width - 10) {
						} else {
							index = game.draggedCar;
							if (index >= 0) {
								switch (game.obstacles[index].angle) {
								case 0:
								case 180:
									// Vertical cars take only the vertical delta and horizontal
									// cars only the horizontal one. Each delta runs from the
									// previous move event, because startX and startY are updated
									// after each call.
									game.slideDistance = gy - game.startY;
									game.moveCar(index);
									break;
								case 90:
								case 270:
									game.slideDistance = gx - game.startX;
									game.moveCar(index);
									break;
								}

								game.startX = gx;
								game.startY = gy;
							}
						}
					}
				} else if (action == MotionEvent.ACTION_UP) {
					if (game.openDialog == -1) {
						index = game.draggedCar;
						if (index >= 0) {
							game.obstacles[index].setState(0);
							
							// A car in column 2 with cols 0 and y at least 280 finishes the level:
							// state 9 plays the sign, and the return skips move counting.
							if (game.obstacles[index].cols == 0 && game.obstacles[index].getY() >= 280) {
								if (GameState.columnAt(game.obstacles[index].getX()) == 2) {
									GameState.gameState = 9;
									
									if (game.soundOn) {
										game.soundPlayer.play(4);
									}
									
									return;
								}
							}
							
							if (game.speedX != 0) {
								if(game.draggedCar >= 0) {
									// A release counts as a move only if the car is 25 px or more
									// from where it was grabbed on either axis. Each move queues a
									// cost of (level / 10 + 1) × 10, which drawFrame drains off
									// targetScore.
									if (Math.abs(game.obstacles[game.draggedCar].getX() - game.speedX) >= 25 || 
											Math.abs(game.obstacles[game.draggedCar].getY() - game.speedY) >= 25) {
										game.moves++;
										game.pendingCost += (game.scoreBonus / 10 + 1) * 10;
									}
								}
							}
							
							// The released car becomes the car to center, unless another car is
							// still pending. drawFrame calls centerOnTile for it while paused is
							// set.
							if (game.scrollTarget == -1 || game.scrollTarget == game.draggedCar) {
								game.scrollTarget = game.draggedCar;
								
								game.paused = true;
							}
							
							game.draggedCar = -1;
						}
					}
				}
				break;
			case 10: // panel: instructions
				x = (int) e.getX();
				y = (int) e.getY();
				
				if (action == MotionEvent.ACTION_DOWN) {
					if (x > 216 && y > height - 50) {
						if (nextScreen != 3) {
							beginSlide();
							nextScreen = 3;
							if (game.soundOn) {
								game.soundPlayer.play(3);
							}
						}
					}
				}
				break;
			case 11: // panel: all levels complete
				// Taps are ignored until drawFrame has counted 2000 frames on this screen.
				if (game.frameDelay >= 2000) {
					if (action == MotionEvent.ACTION_DOWN) {
						setScreen((byte) 3);
					}
				}
				break;
			case 12: // full version panel
				x = (int) e.getX();
				y = (int) e.getY();
				
				// a tap on the info text shows the dialog or opens the market search
				if (x > 70 && y > height - 200) {
					if (game.soundOn) {
						game.soundPlayer.play(3);
					}
					
					if (game.difficulty == 1) {
						game.activity.showDialog(3);
					} else {
						GameMidlet activity = game.activity;
						Uri uri = Uri.parse("market://search?q=ParkingBreak");
						Intent search = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(search);
						gameThread.running = false;
					}
				}
				break;
			case 13: // music/sound panel
				x = (int) e.getX();
				y = (int) e.getY();

				// The same halves and band as state 2. Here the release slides back to the menu,
				// starting the music for the left half and stopping it for the right half when
				// sound is off.
				if (action == MotionEvent.ACTION_DOWN) {
					if (x < width / 2 && y > height / 2 - textures[55].height / 2.0f && y < height / 2 + textures[55].height / 2.0f) {
						game.soundOn = true;
						game.sortMode = 1;
					} else if (x > width / 2 && y > height / 2 - textures[55].height / 2.0f && y < height / 2 + textures[55].height / 2.0f) {
						game.soundOn = false;
						game.sortMode = 2;
					}
				} else if (action == MotionEvent.ACTION_UP) {
					if (x < width / 2 && y > height / 2 - textures[55].height / 2.0f && y < height / 2 + textures[55].height / 2.0f) {
						if (game.soundPlayer != null) {
							game.musicPlayer.start();
						}

						beginSlide();
						nextScreen = 3;
					} else if (x > width / 2 && y > height / 2 - textures[55].height / 2.0f && y < height / 2 + textures[55].height / 2.0f) {
						if (!game.soundOn) {
							game.musicPlayer.stop();
						}

						beginSlide();
						nextScreen = 3;
					}

					game.sortMode = 0;
				}
				break;
			case 14: // panel: new game or continue
				x = (int) e.getX();
				y = (int) e.getY();
				if (action == MotionEvent.ACTION_DOWN) {
					if (x > 216 && y > height - 50 && nextScreen != 3) {
						beginSlide();
						nextScreen = 3;
						if (game.soundOn) {
							game.soundPlayer.play(3);
						}
					} else if (x > 30 && x < 240) {
						// The upper door, y 30 to height / 2 − 40, starts a new game from level 0
						// with zeroed scores.
						if (y > 30 && y < height / 2 - 40) {
							if (game.soundOn) {
								game.soundPlayer.play(3);
							}

							titleMode = false;
							
							game.scoreBonus = 0;
							game.targetScore = 0;
							game.currentScore = 0;
							setScreen((byte) 8);
						} else if (y > height / 2 + 40 && y < height - 40) {
							if (game.soundOn) {
								game.soundPlayer.play(3);
							}
							
							titleMode = false;
							setScreen((byte) 8);
							game.targetScore = game.savedLevel;
						}
					}
				}
				break;
			case 15:
				x = (int) e.getX();
				y = (int) e.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// A tap after the count-up has reached the target moves on.
					if (game.currentScore >= game.targetScore) {
						if (game.scoreBonus < 98) {
							// From level index 8 onward, difficulty 1 goes to the full version
							// panel instead of the next level.
							if (game.scoreBonus >= 8) {
								if (game.difficulty == 1) {
									game.view.setScreen((byte) 12);
								} else {
									game.scoreBonus++;
									
									// Unlocks the next level if it is new. For example finishing
									// index 4 with 5 unlocked gives scoreBonus 5, and 6 > 5
									// unlocks a sixth.
									if (game.scoreBonus + 1 > game.unlockedLevels) {
										game.unlockedLevels++;
									}
									
									game.view.setScreen((byte) 8);
								}
							} else {
								game.scoreBonus++;
								
								if (game.scoreBonus + 1 > game.unlockedLevels) {
									game.unlockedLevels++;
								}
								
								game.view.setScreen((byte) 8);
								
							}
						} else {
							// At index 98 or above, the all-levels screen starts its count from
							// frame 0 and progress is saved.
							game.velocityX = 0;
							game.velocityY = 0;
							game.view.setScreen((byte) 11);
							game.frameDelay = 0;
							game.saveGame();
						}
					} else {
						// After 120 frames, a tap skips the count-up to 10 below the target, and
						// drawFrame's next +10 finishes it.
						if (game.frameDelay >= 120) {
							game.currentScore = game.targetScore - 10;
						}
					}
					break;
				}
				break;
			}
		}
	}

	
	@Override
	public final void initGl(GL10 gl) {
		// The resource file is read on every context creation because old GL textures do not
		// survive a lost context.
		loadTextures(resFileName, game.activity);
		
		switch (loadStage) {
		case 0:
			// First start: the splash, the loading screen and the sound panel set. setScreen(0)
			// then begins the splash and reads the saved progress.
			refreshTextures(gl, new int[] { 1, 6, 16, 42, 12, 55, 57, 56, 66, 68 });
			
			reel = new FrameSprite(textures[16], 2, 7);
			
			setScreen((byte) 0);
			// A Thread can be started only once, so a GL context recreated on these screens leaves
			// the running loop as it is.
			if (gameThread.getState() == Thread.State.NEW) {
				gameThread.running = true;
				gameThread.start();
			}
			break;
		case 1:
			refreshTextures(gl, new int[] {
                    12, // menu background
                    1, // loading background
                    6, // loading bar
                    0, // main menu background
                    15, // menu arrows
                    2, // info background
                    3, // high scores background
                    4, // level select background
                    18, // button - back
                    43, // instructions background
                    13, // exit dialog
                    5, // exit dialog, second state
                    47, // dialog buttons
                    7, // menu option sprite
                    9, // score number font
                    19, // level select tiles
                    
                    11, // page indicator
                    
                    52, // page arrow
                    53, // page arrow
                    
                    55, // sound panel
                    57, // toggle right
                    56, // toggle left
                    
                    58, // slide doors
                    59, // full version panel
                    61,
                    
                    64, // option box
                    66, // loading footer
                    63, // snowflakes
                    
                    68, // bottom bar
                    69, // main menu footer

            });
			
			// The menu sprites are rebuilt because they hold the texture objects just reloaded.
			game.carSprite = new FrameSprite(textures[7], 8, 1);
			scoreFont = new TextSprite(textures[9]);
			game.bonusSprite = new FrameSprite(textures[11], 1, 2);
			break;
		case 2:
			refreshTextures(gl, new int[] {
                    1, // loading background
                    6, // loading bar
                    12, // menu background
                    55, // sound panel
                    57, // toggle right
                    56, // toggle left
                    16, // loading reel
                    9, // score font
                    8, // number font
                    10, // effect sprites
                    17, // sign sprites
            });
			
			reel = new FrameSprite(textures[16], 2, 7);
			scoreFont = new TextSprite(textures[9]);
			numberFont = new TextSprite(textures[8]);
			
			game.wallSprite = new FrameSprite(textures[10], 1, 5);
			game.signSprite = new FrameSprite(textures[17], 3, 1);
			game.signSprite.setPosition(
					(width - (int) game.signSprite.cellWidth) / 2, 
					(height - (int) game.signSprite.cellHeight) / 2);
				
			// mapTextures was recorded at map step 100, so the same car and hitbox textures come
			// back.
			refreshTextures(gl, game.mapTextures);

			// Each car and hitbox is rebuilt on the new textures at its current position. The
			// random animation values are rolled again, and its table step restarts.
			for (int i = 0; i < game.obstacles.length; i++) {
				int length = GameState.segmentLength(game.carCells[i][0]);
				int px = game.obstacles[i].getX();
				int py = game.obstacles[i].getY();
			
				// Car textures hold 7 frames side by side, so each frame is a seventh of the
				// width. The hitbox texture id is always one below the car's.
				game.obstacles[i] = new Sprite(game.view.textures[length],  
						(int) game.view.textures[length].width / 7,
						(int) game.view.textures[length].height, 
						game.carCells[i][0], px, py, 
						game.view.random.nextInt(3000), 7);
				
				game.obstacles[i].tileIndex = game.view.random.nextInt(50) + 50;
				
				// texture 41 holds two hitbox frames
				if (length == 41) {
					game.obstacleHitboxes[i] = new Sprite(game.view.textures[length - 1], 
							(int) game.view.textures[length - 1].width / 2, (int) game.view.textures[length - 1].height,
							game.carCells[i][0], px, py, 1, 2);
				} else {
					game.obstacleHitboxes[i] = new Sprite(game.view.textures[length - 1], 
							(int) game.view.textures[length - 1].width, (int) game.view.textures[length - 1].height,
							game.carCells[i][0], px, py, 1, 1);
				}
			}
			break;
		}
	}
	
	
	@Override
	public final void drawFrame(GL10 gl) {
		// inSlide is set during sliding transitions
		if (game.inSlide) {
			// The slide ends once the offset covers a whole screen. inSlide is cleared before
			// setScreen so the new screen takes touches again. Until then every touch is ignored.
			if (Math.abs(game.slideX) >= width || Math.abs(game.slideY) >= height) {
				game.inSlide = false;
				setScreen(nextScreen);
			} else {
				// cx and cy place the incoming background one screen away on the side it comes
				// from. For direction 2, cx = −width, and once slideX reaches width that
				// background sits at 0.
				int cx = 0, cy = 0;
				// slideDivisor divides the slide step. beginSlide sets it to 20 and it drops by 2
				// each frame, so the divisors are 18, 16, 14 … and the slide speeds up. It is held at
				// 1 so the division below never divides by zero.
				game.slideDivisor -= 2;
				
				if (game.slideDivisor <= 0) {
					game.slideDivisor = 1;
				}
				
				switch (slideDirection) {
				case 0: // up
					cx = 0;
					cy = -height;
					game.slideY += (height / game.slideDivisor);
					if (game.slideY > height) {
						game.slideY = height;
					}
					break;
				case 1: // down
					cx = 0;
					cy = height;
					game.slideY -= (height / game.slideDivisor);
					if (game.slideY < -height) {
						game.slideY = -height;
					}
					break;
				case 2: // left
					cx = -width;
					cy = 0;
					game.slideX += (width / game.slideDivisor);
					if (game.slideX > width) {
						game.slideX = width;
					}
					break;
				case 3: // right
					cx = width;
					cy = 0;
					game.slideX -= (width / game.slideDivisor);
					if (game.slideX < -width) {
						game.slideX = -width;
					}
					break;
				}
				
				// The translation also applies to the current screen drawn below, so it slides out
				// while the incoming background slides in.
				gl.glTranslatef(game.slideX, game.slideY, 0);
				
				switch(nextScreen) {
				case 1:
				case 8:
					if (titleMode) {
						drawTexture(gl, textures[12], cx, cy);
						drawTexture(gl, textures[68], cx, cy + textures[2].height);
					} else {
						drawTexture(gl, textures[1], cx, cy);
						drawTexture(gl, textures[66], cx, height - textures[66].height);
					}
					break;
				case 2:
				case 7:
				case 13:
				case 14:
					drawTexture(gl, textures[12], cx, cy);
					drawTexture(gl, textures[68], cx, 512);
					break;
				case 3:
					drawTexture(gl, textures[0], cx, cy);
					drawTexture(gl, textures[69], cx, 512);
					break;
				case 4:
					drawTexture(gl, textures[3], cx, cy);
					drawTexture(gl, textures[68], cx, 512);
					break;
				case 5:
					drawTexture(gl, textures[2], cx, cy);
					drawTexture(gl, textures[68], cx, 512);
					break;
				case 6:
					drawTexture(gl, textures[4], cx, cy);
					drawTexture(gl, textures[68], cx, 512);
					break;
				case 10:
					drawTexture(gl, textures[43], cx, cy);
					drawTexture(gl, textures[68], cx, 512);
					break;
				case 12:
					drawTexture(gl, textures[59], cx, cy);
					break;
				}
			} 
		}
		
		// run logic, depending on game state
		switch (GameState.gameState) {
		case 0:
			// The splash counts down one frame at a time, then opens the sound panel.
			game.splashFrames--;
			
			if (game.splashFrames <= 0) {
				game.view.setScreen((byte)2);
				game.view.sliding = true;
			}
			break;
		case 1:
			// frameDelay drives the reel highlight while loading.
			game.frameDelay++;

			// loadProgress rises by 10 per frame up to the screen width. The state changes only
			// after the last loading step clears ready, so that step must fall within the width.
			if (game.loadProgress >= game.view.width && !game.view.ready) {
				GameState.gameState = game.loadTarget;
				game.loadProgress = 0;
				game.frameDelay = 0;
			} else if (game.loadProgress < game.view.width) {
				game.loadProgress += 10;
			}
			break;
		case 2:
		case 5:
		case 6:
		case 10:
		case 12:
			// On these panels a stopped music player is restarted whenever sound is on and music
			// is not paused.
			if (!musicPaused) {
				if (game.soundOn && game.musicPlayer != null) {
					if (!game.musicPlayer.isPlaying()) {
						game.musicPlayer.start();
					}
				}
			}
			break;
		case 3:
			// frameDelay wraps after 4000 frames, and the wind may flip every 70 frames with a 50%
			// chance.
			if (game.frameDelay > 4000) {
				game.frameDelay = 0;
			}
			
			game.frameDelay++;
			
			if (windLeft) {
				windSpeed = Math.max(windSpeed - 0.1f, -3.0f);
			} else {
				windSpeed = Math.min(windSpeed + 0.1f, 3.0f);
			}
			
			for (int i = 0; i < game.particles.length; i++) {
				game.particles[i].advance(windSpeed);
				
				// Flakes respawn here past y 480, while drawMainMenu respawns them past y 340.
				if (game.particles[i].posY > 480) {
					game.particles[i].randomize(game.view.random);
				}
			}
			
			if (game.frameDelay % 70 == 0) {
				if (game.view.random.nextInt(10) < 5) {
					windLeft = !windLeft;
				}	
			}
			
			if (!musicPaused) {
				if (game.soundOn && game.musicPlayer != null) {
					if (!game.musicPlayer.isPlaying()) {
						game.musicPlayer.start();
					} 
				}
			}	
			break;
		case 8:
			// move the pending points off the target score over time
			if (game.pendingCost > 0) {
				// pendingCost holds move costs not yet charged. They are taken off targetScore at
				// the level's multiplier per frame, and targetScore never falls below
				// currentScore.
				int dec = game.scoreBonus / 10 + 1;
				
				// For example at level 12 the multiplier is 2, so one move's queued cost of 20
				// drains over 10 frames.
				game.pendingCost -= dec;
				game.targetScore -= dec;
			}
			
			if (game.targetScore <= game.currentScore) {
				game.targetScore = game.currentScore;
				game.pendingCost = 0;
			}
			
			if (game.snapPending) {
				game.centerOnTile(game.draggedCar);
			}
			
			if (game.paused) {
				game.centerOnTile(game.scrollTarget);
			}
			break;
		case 9: // playing sign animation
			// The finishing car slides down 10 px per frame until its hitbox is 200 px below the
			// screen. After frame 100, the level complete screen opens with its counter reset.
			if (game.obstacleHitboxes[game.draggedCar].getY() < game.view.height + 200) {
				game.obstacles[game.draggedCar].moveBy(0, 10);
			} else {
				if (game.frameDelay > 100) {
					game.view.setScreen((byte)15);
					game.frameDelay = 0;
				}
			}
			game.frameDelay++;
			break;
		case 11:
			// Counts to 2000 and stops, which is the point where state 11 starts accepting taps.
			if (game.frameDelay < 2000) {
				game.frameDelay++;
			}
			break;
		case 15:
			game.frameDelay++;
			break;
		}
		
		// draw gfx
		switch(GameState.gameState) {
		case 0:
			drawTexture(gl, textures[42], 0, 0);
			break;
		case 1:
			if (titleMode) {
				drawTexture(gl, textures[12], 0, 0);
				
				// draws and animates reel strip
				int sx = (width - (int) reel.cellWidth * 7) / 2;
				int sy = height / 2;
				
				int cells = (int) reel.cellWidth;
				
				for (int i = 0; i < 7; i++) {
					reel.setPosition((i % 7) * cells + sx, sy);
					reel.setFrame(i);
					reel.drawRotated(gl, 0);
				}
				
				reel.setPosition(sx + cells * (game.frameDelay % 7), sy);
				reel.setFrame((game.frameDelay % 7) + 7);
				reel.drawRotated(gl, 0);
				
				drawTexture(gl, textures[68], 0, textures[12].height);
			} else {
				drawTexture(gl, textures[1], 0, 0);
				drawTexture(gl, textures[66], 0, height - textures[6].height);
				// The bar is clipped to loadProgress pixels, so it fills as loading advances.
				drawTextureClipped(gl, textures[6], 
						0, height - textures[6].height, 
						0, 0, 
						game.loadProgress, textures[6].height);
				scoreFont.drawText(game.scoreBonus + 1 , 220, height - 30, 2, gl, 0);
			}
			
			// staged loading for the next screen
			if (ready) {
				// Each loading step runs on the one frame where loadProgress equals its value. The
				// values are multiples of 10, so each is reached exactly once.
				switch (game.loadTarget) {
				case 3: // mainMenu
					if (game.loadProgress == 0) {
						game.obstacleHitboxes = null;
						game.obstacles = null;
						game.wallSprite = null;
						game.carCells = null;
						game.sprites = null;
						numberFont = null;
					} else if (game.loadProgress == 10) {
						// Clears menu input and slide state left from before the load.
						game.pressedArrow = -1;
						game.inSlide = false;
						game.snapPending = false;
					} else if (game.loadProgress == 50) {
						refreshTextures(gl, new int[] {
								12, // menu background
								1, // loading background
								6, // loading bar
								0, // main menu background
								15, // menu arrows
								2, // info background
								3, // high scores background
								4, // level select background
								18, // button - back
								43, // instructions background
								13, // exit dialog
								5, // exit dialog, second state
								47, // dialog buttons
								7, // menu option sprite
								9, // score number font
								19, // level select tiles
								
								11, // page indicator
								
								52, // page arrow
								53, // page arrow
								
								55, // sound panel
								57, // toggle right
								56, // toggle left
								
								58, // slide doors
								59, // full version panel
								61,
								
								64, // option box
								66, // loading footer
								63, // snowflakes
								
								68, // bottom bar
								69, // main menu footer
								
						});
					} else if (game.loadProgress == 150) {
						game.carSprite = new FrameSprite(textures[7], 8, 1);
						scoreFont = new TextSprite(textures[9]);
						game.bonusSprite = new FrameSprite(textures[11], 1, 2);
						
						// Seven snowflakes are created and scattered at random for the main menu.
						game.particles = new Snowflake[7];
						
						for (int i = 0; i < game.particles.length; i++) {
							game.particles[i] = new Snowflake();
							game.particles[i].randomize(random);
						}
					} else if (game.loadProgress == 200) {
						// The sound and music players are created only if missing, so repeated
						// menu loads reuse them.
						if (game.soundPlayer == null) {
							game.soundPlayer = new SoundPlayer(game.activity);
							game.soundPlayer.load();
						}
						
						if (game.musicPlayer == null) {
							game.musicPlayer = new MusicPlayer(game.activity);
						}
						
						if (game.soundOn) {
							game.musicPlayer.start();
						}
					} else if (game.loadProgress == 320) {
						// Clearing ready ends the loading steps and lets state 1 switch to the
						// menu. loadStage 1 makes a recreated context reload the menu set.
						ready = false;
						loadStage = 1;
						
						game.activity.adHandler.sendEmptyMessage(2);
					}
					break;
				case 8: // race track
					switch (game.loadProgress) {
					case 10:
						// Zero-pads the level to three digits: level 5 reads map005.dat and level
						// 42 reads map042.dat.
						String fill = "00" + game.scoreBonus;
						
						if (game.scoreBonus > 9) {
							fill = "0" + game.scoreBonus;
						} else if (game.scoreBonus > 99) {
							fill = "" + game.scoreBonus;
						}
						
						// the first two bytes hold the map size
						byte[] buffer = readAsset("map" + fill + ".dat", game.activity);
						// After the two size bytes, cells follow row by row, one byte each.
						game.mapCells = new byte[buffer[0]][buffer[1]];
						
						int index = 2;
						
						for (int r = 0; r < game.mapCells.length; r++) {
							for (int c = 0; c < game.mapCells[r].length; c++) {
								game.mapCells[r][c] = buffer[index++];
							}
						}
						break;
					case 50:
						// carCount is reset here because stage 70 uses it to count cars. This
						// stage must run first.
						game.moves = 0;
						game.frameDelay = 0;
						game.draggedCar = -1;
						game.targetIndex = -1;
						game.moving = false;
						game.openDialog = -1;
						// For example level 12 adds (12 / 10 + 1) × 500 = 1000 to the target.
						game.targetScore += (game.scoreBonus / 10 + 1) * 500;
						game.pendingCost = 0;
						game.carCount = 0;
						game.saveGame();
						break;
					case 70:
						// Every positive cell is a car. Its type, row and column are recorded, and
						// the array holds at most 34 cars.
						game.carCells = new byte[34][3];
						for (int r = 0; r < game.mapCells.length; r++) {
							for (int c = 0; c < game.mapCells[r].length; c++) {
								if (game.mapCells[r][c] > 0) {
									game.carCells[game.carCount][0] = game.mapCells[r][c];
									game.carCells[game.carCount][1] = (byte) r;
									game.carCells[game.carCount][2] = (byte) c;
									game.carCount++;
								}
							}
						}
						break;
					case 100: // loading textures used by this map
						int stage = game.scoreBonus / 25;
						// Levels 25 to 49 load the overlay strip 54 and other levels load 44.
						int particleTile = (stage == 1) ? 54 : 44;
						
						int[] mapResources = new int[] {
								12, // menu background
								1, // loading background
								6, // loading bar
								48 + stage, // game background
								20, // target marker
								17, // sign sprites
								10, // effect sprites
								8, // number font
								particleTile, // overlay strip
								45, // dialog title
                                46, // dialog title
                                47, // dialog buttons
								44,
								59, // full version panel
								60, // level complete box
								65, // game footer
								66, // loading footer
								68, // bottom bar
								70,
						};
					
						// The first carCount entries are car texture ids and the rest are their
						// hitbox ids, one lower. For example car ids 41 and 39 give {41, 39, 40,
						// 38}.
						int[] entries = new int[game.carCount * 2];
						
						for (int i = 0; i < entries.length; i++) {
							if (i < game.carCount) { // car textures
								entries[i] = GameState.segmentLength(game.carCells[i][0]);
							} else { // hitbox textures
								entries[i] = entries[i - game.carCount] - 1;
							}
						}
						
						game.view.refreshTextures(gl, mapResources);
						
						for (int i = 0; i < entries.length; i++) {
							game.view.loadTexture(gl, entries[i]);
						}
						
						// mapTextures keeps the full texture list of this map, so initGl stage 2
						// can reload the same set.
						game.mapTextures = new int[mapResources.length + entries.length];
						for (int i = 0; i < mapResources.length; i++) {
							game.mapTextures[i] = mapResources[i];
						}
						
						for (int i = 0; i < entries.length; i++) {
							game.mapTextures[i + mapResources.length] = entries[i];
						}
						break;
					case 200: // load the cars
						game.obstacles = new Sprite[game.carCount];
						game.obstacleHitboxes = new Sprite[game.carCount];
						
						for (int i = 0; i < game.obstacles.length; i++) {
							int length = GameState.segmentLength(game.carCells[i][0]);
							int px = 10 + game.carCells[i][2] * 50 + 
									(50 - (int) game.view.textures[length].width / 7) / 2;
							// For example a car at row 3 gets y = 58 + 3 × 51 = 211.
							int py = 58 + game.carCells[i][1] * 51;
							
							game.obstacles[i] = new Sprite(game.view.textures[length],  
									(int) game.view.textures[length].width / 7,
									(int) game.view.textures[length].height, 
									game.carCells[i][0], px, py, 
									game.view.random.nextInt(3000), 7);
							
							game.obstacles[i].tileIndex = game.view.random.nextInt(50) + 50;
							
							// texture 41 holds two hitbox frames
							if (length == 41) {
								game.obstacleHitboxes[i] = new Sprite(game.view.textures[length - 1], 
										(int) game.view.textures[length - 1].width / 2, (int) game.view.textures[length - 1].height,
										game.carCells[i][0], px, py, 1, 2);
							} else {
								game.obstacleHitboxes[i] = new Sprite(game.view.textures[length - 1], 
										(int) game.view.textures[length - 1].width, (int) game.view.textures[length - 1].height,
										game.carCells[i][0], px, py, 1, 1);
							}
						}
						
						// The map grid is no longer needed once carCells holds every car.
						game.mapCells = null;
						break;
					case 320:
						// loadStage 2 makes a recreated context rebuild the gameplay textures and
						// cars.
						loadStage = 2;
						
						// The sign and effect sprites are built only once. The first time, the
						// menu sprites are also dropped.
						if (game.signSprite == null) {
							game.signSprite = new FrameSprite(textures[17], 3, 1);
							game.signSprite.setPosition(
									(width - (int) game.signSprite.cellWidth) / 2, 
									(height - (int) game.signSprite.cellHeight) / 2);
							
							releaseGameData();
							
							// effect sprites
							game.wallSprite = new FrameSprite(textures[10], 1, 5);
						}
						
						if(game.sprites == null) {
							game.sprites = new Vector<Point2>(50, 20);
						} else {
							game.sprites.removeAllElements();
						}
						
						if (random == null) {
							random = new Random();
						}
						
						numberFont = new TextSprite(textures[8]);
						
						// Music is released for gameplay, and the menu load creates it again.
						if (game.musicPlayer != null) {
							game.musicPlayer.release();
							game.musicPlayer = null;
						}
						
						if(game.soundPlayer == null) {
							game.soundPlayer = new SoundPlayer(game.activity);
						}
						
						if (vibrator == null) {
							vibrator = (Vibrator)game.activity.getSystemService(Context.VIBRATOR_SERVICE);
						}

						// Clears drag, centering and move state from any earlier level before play
						// starts.
						game.snapPending = false;
						game.paused = false;
						game.scrollTarget = -1;
						game.moves = 0;
						
						// Ends loading, so state 1 switches to gameplay.
						ready = false;
						
						game.activity.adHandler.sendEmptyMessage(1);
						break;
					}
					break;
				}
				
			}
			break;
		case 2:
			drawDialogButtons(gl);
			break;
		case 3:
			drawMainMenu(gl);
			break;
		case 4:
			drawHighScores(gl);
			break;
		case 5:
			drawTexture(gl, textures[2], 0, 0);
			drawTexture(gl, textures[68], 0, textures[2].height);
			drawTexture(gl, textures[18], width - textures[18].width - 10, height - textures[18].height - 5);
			break;
		case 6:
			drawLevelSelect(gl);
			break;
		case 7:
			drawTexture(gl, textures[12], 0, 0);
			drawTexture(gl, textures[68], 0, textures[12].height);
			
			// draws the exit dialog for the chosen answer
			if (game.speedX < width / 2) {
				drawTexture(gl, textures[13], (width - textures[13].width) / 2.0f , 150);
			} else {
				drawTexture(gl, textures[5], (width - textures[13].width) / 2.0f, 150);
			}
			
			// The left and right halves of texture 47 are each centered in their half of the
			// screen at y 250.
			drawTextureClipped(gl, textures[47], (width / 2 - textures[47].width / 2.0f) / 2.0f, 250, 0, 0, textures[47].width / 2.0f, textures[47].height);
			drawTextureClipped(gl, textures[47], width / 2 + (width / 2 - textures[47].width / 2.0f) / 2.0f, 250, textures[47].width / 2.0f, 0, textures[47].width / 2.0f, textures[47].height);
			break;
		case 8:
		case 9:
			drawGame(gl);
			break;
		case 10:
			drawTexture(gl, textures[43], 0, 0);
			drawTexture(gl, textures[68], 0, 512);
			drawTexture(gl, textures[18], width - textures[18].width - 10, height - textures[18].height - 5);
			break;
		case 11:
			drawTexture(gl, textures[12], 0, 0);
			drawTexture(gl, textures[68], 0, textures[12].height);
			
			// The final score, centered as if four glyphs wide.
			scoreFont.drawText(game.currentScore, (int) (width - (int) scoreFont.frames.cellWidth * 4.0f) / 2, 50, 4, gl);
			
			// update the fade-in values
			if (game.velocityX < 1) {
				// Grows by 0.02 per frame until it reaches 1, which takes 50 frames from 0.
				game.velocityX += 0.02f;
				game.velocityY += 0.02f;
			}
			break;
		case 12:
			drawTexture(gl, textures[59], 0, 0);
			break;
		case 13:
			drawDialogButtons(gl);
			break;
		case 14:
			int cx = (int) ((width - textures[58].width) / 2.0f);
			
			drawTexture(gl, textures[12], 0, 0);
			drawTexture(gl, textures[68], 0, textures[12].height);
			
			// slide the two doors in
			if (!game.inSlide) {
				if (game.carWidth < cx) {
					game.carWidth += 20;
				} else {
					game.carWidth = cx;
				}
				
				if (game.tileWidth > cx) {
					game.tileWidth -= 20;
				} else {
					game.tileWidth = cx;
				}
				
				// The top half of texture 58 is the upper door and the bottom half is the lower
				// door.
				drawTextureClipped(gl, textures[58], game.carWidth, game.carHeight, 0, 0, textures[58].width, textures[58].height / 2.0f);
				drawTextureClipped(gl, textures[58], game.tileWidth, game.tileHeight, 0, textures[58].height / 2.0f, textures[58].width, textures[58].height / 2.0f);
			
				drawTexture(gl, textures[18], width - textures[18].width - 10, 
						height - textures[18].height - 5);
			}
			break;
		case 15: // level complete
			drawGame(gl);
			drawTexture(gl, textures[60], (width - textures[60].width) / 2.0f, (480 - textures[60].height) / 2.0f);
			
			// Each line of the summary appears 30 frames after the last: level base points, moves,
			// move cost, then the score. For example level 3 with 4 moves shows 500, 4 and 40.
			if (game.frameDelay <= 30) {
				numberFont.drawText((game.scoreBonus / 10 + 1) * 500, 250, 169, 3, gl, 3);
			} else if (game.frameDelay <= 60) {
				numberFont.drawText((game.scoreBonus / 10 + 1) * 500, 250, 169, 3, gl, 3);
				numberFont.drawText(game.moves, 250, 206, 1, gl, 3);
			} else if (game.frameDelay <= 90) {
				numberFont.drawText((game.scoreBonus / 10 + 1) * 500, 250, 169, 3, gl, 3);
				numberFont.drawText(game.moves, 250, 206, 1, gl, 3);
				numberFont.drawText((game.scoreBonus / 10 + 1) * 10 * game.moves, 250, 245, 2, gl, 3);
			} else {
				if (game.frameDelay >= 90) {
					numberFont.drawText((game.scoreBonus / 10 + 1) * 500, 250, 169, 3, gl, 3);
					numberFont.drawText(game.moves, 250, 206, 1, gl, 3);
					numberFont.drawText((game.scoreBonus / 10 + 1) * 10 * game.moves, 250, 245, 2, gl, 3);
					numberFont.drawText(game.currentScore, 250, 280, 3, gl, 3);
					
					// The score counts up by 10 per frame until it reaches the target, which the
					// level complete touch handler waits for.
					if (game.currentScore < game.targetScore) {
						game.currentScore += 10;
					}
				}
			}
			break;
		}
	}
}
