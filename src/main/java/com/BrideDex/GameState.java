/*
 * Holds the shared state of a sliding-car board laid out as 50-pixel columns starting at x=10 and
 * 51-pixel rows starting at y=58. findObstacleAt maps a point to the index of the obstacle under
 * it. The four scan methods look up to five cells away from a car and record the nearest blocking
 * obstacle. The lower limit goes in snapTargetY and snapLaneA, and the upper limit in bottomLimit
 * and snapLaneB. moveCar reads those limits, so a scan for each direction must run before it. It
 * applies slideDistance clamped to them and records trail points, centerOnTile realigns a car one
 * pixel per call, and saveGame stores scores in SQLite.
 */
package com.BrideDex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sprite.Point2;
import app.sprite.Sprite;
import com.game.render.FrameSprite;
import com.game.render.MusicPlayer;
import com.game.render.SoundPlayer;
import com.game.render.Texture;

import java.util.Vector;

public final class GameState implements DataTables {
   public int savedScore;
   public int savedLevel;
   public int unlockedLevels;
   /**
    * The fields below are read and written across this class and by other classes, so most carry
    * no local invariant.
    */
   public int bonusPending;
   public int currentScore;
   public int targetScore;
   public int selectedLevel;
   /**
    * Seven high-score slots, kept in descending order by saveGame.
    */
   public int[] titleScores;
   public int[] mapTextures;
   public byte sortMode;
   public boolean snapPending;
   public float slideY;
   public int draggedCar;
   public int scrollTarget;
   public int carWidth;
   public int carHeight;
   public int tileWidth;
   public int tileHeight;
   public int pressedArrow;
   public int moves;
   public int pageScroll;
   public int pendingCost;
   public int frameDelay;
   public int carCount;
   public int difficulty;
   private String mapFileName;
   public int scoreBonus;
   public boolean paused;
   public float slideDistance;
   public int targetIndex;
   public float speedX;
   public float speedY;
   public float slideX;
   public float velocityX;
   public float velocityY;
   public boolean moving;
   public int splashFrames;
   public int slideDivisor;
   /**
    * Static, so it is shared by every instance; RenderLoop sets it to 100 when its loop ends.
    */
   public static byte gameState;
   public byte openDialog;
   public int carHitCounter;
   public boolean inSlide;
   public int loadProgress;
   /**
    * Upper clamp for a slide on either axis (a y value for vertical cars, an x value for
    * horizontal ones), set by updateRightLimit or updateBottomLimit.
    */
   private int bottomLimit;
   /**
    * Lower clamp for a slide on either axis despite the name, set by snapToLaneY or snapToLaneX.
    */
   private int snapTargetY;
   /**
    * Index of the obstacle that bounds the lower limit, or -1 when the board edge does.
    */
   private int snapLaneA;
   /**
    * Index of the obstacle that bounds the upper limit, -1 at the right edge or -2 at the bottom
    * edge.
    */
   private int snapLaneB;
   public float offsetX;
   public float offsetY;
   public float startX;
   public float startY;
   public Cursor cursor;
   public Texture[] tiles;
   public FrameSprite carSprite;
   public FrameSprite wallSprite;
   public FrameSprite signSprite;
   public FrameSprite bonusSprite;
   public Vector sprites;
   public Snowflake[] particles;
   public byte[][] mapCells;
   public byte loadTarget;
   public byte[][] carCells;
   public Sprite[] obstacles;
   public Sprite[] obstacleHitboxes;
   public SoundPlayer soundPlayer;
   public MusicPlayer musicPlayer;
   public boolean soundOn;
   public GameView view;
   public GameMidlet activity;

   public GameState(GameMidlet activity) {
      this.titleScores = new int[7];
      this.difficulty = 2;
      this.mapFileName = "map.dat";
      this.scoreBonus = 0;
      this.sortMode = 0;
      this.activity = activity;
      // The view gets this instance, so both share one state object.
      this.view = new GameView(activity, this);
   }

   /**
    * Maps groups of four input values to fixed lengths: group is (value-1)/4, so 5 gives group 1
    * and returns 39. Zero truncates to group 0 and gives 41, and any value above 40 or below -3
    * falls through and is returned unchanged.
    */
   public static int segmentLength(byte value) {
      int group = (value - 1) / 4;
      switch(group) {
      case 0:
         value = 41;
         break;
      case 1:
         value = 39;
         break;
      case 2:
         value = 22;
         break;
      case 3:
         value = 25;
         break;
      case 4:
         value = 27;
         break;
      case 5:
         value = 29;
         break;
      case 6:
         value = 31;
         break;
      case 7:
         value = 27;
         break;
      case 8:
         value = 25;
         break;
      case 9:
         value = 22;
         break;
      default:
         break;
      }

      return value;
   }

   /**
    * Converts an x coordinate to a column index by truncation, for example 150 becomes (140/50)=2.
    * Values just under 10 also give 0 because the cast truncates toward zero.
    */
   public static int columnAt(float x) {
      return (int)((x - 10.0F) / 50.0F);
   }

   /**
    * Compares every pair in both orders and swaps whenever the earlier slot holds the larger
    * value, which ends with the array in descending order; it runs in quadratic time, which is
    * fine for seven entries.
    */
   private static void sortDescending(int[] values) {
      for(int i = 0; i < values.length; ++i) {
         for(int j = 0; j < values.length; ++j) {
            if(values[i] > values[j]) {
               int swap = values[i];
               values[i] = values[j];
               values[j] = swap;
            }
         }
      }

   }

   /**
    * Returns the first index whose obstacle rectangle or hitbox contains the point, or -1. The
    * obstacle test excludes its top edge but includes its bottom edge. The hitbox test includes
    * both y edges and excludes both x edges.
    */
   public final int findObstacleAt(float x, float y) {
      int index = 0;

      while(true) {
         if(index < this.obstacles.length) {
            if(x <= (float)this.obstacles[index].getX() || x >= (float)(this.obstacles[index].getX() + (int)this.obstacles[index].width) || y <= (float)this.obstacles[index].getY() || y > (float)(this.obstacles[index].getY() + (int)this.obstacles[index].height)) {
               if(x > (float)this.obstacleHitboxes[index].getX() && x < (float)(this.obstacleHitboxes[index].getX() + (int)this.obstacleHitboxes[index].width) && y >= (float)this.obstacleHitboxes[index].getY() && y <= (float)(this.obstacleHitboxes[index].getY() + (int)this.obstacleHitboxes[index].height)) {
                  // Leaving the loop here skips the -1 assignment, so the current index is
                  // returned.
                  break;
               }

               ++index;
               continue;
            }

            return index;
         }

         index = -1;
         break;
      }

      return index;
   }

   /**
    * Always returns 0; its effect is on the obstacle positions, the lane flags and the trail list.
    */
   public final int moveCar(int index) {
      if(index >= 0) {
         int x = this.obstacles[index].getX();
         int y = this.obstacles[index].getY();
         int width = (int)this.obstacles[index].width;
         int height = (int)this.obstacles[index].height;
         int hitboxWidth = (int)this.obstacleHitboxes[index].width;
         int hitboxHeight = (int)this.obstacleHitboxes[index].height;
         // Slides shorter than one pixel are ignored entirely, including the trail.
         if(!(Math.abs(this.slideDistance) < 1.0F)) {
            float previous;
            if(this.slideDistance < 0.0F) {
               switch(this.obstacles[index].angle) {
               case 0:
                  this.obstacles[index].moveBy(0.0F, this.slideDistance);
                  // For each angle the car is moved first and then clamped back to the limit if it
                  // overran it. The clamp amount is subtracted from slideDistance, so the trail
                  // below covers only the distance actually travelled.
                  if(this.obstacles[index].getY() - hitboxHeight <= this.snapTargetY) {
                     previous = (float)this.obstacles[index].getY();
                     this.obstacles[index].setPosition(x, this.snapTargetY + hitboxHeight);
                     // moving marks that the car reached the blocking obstacle, which targetIndex
                     // names.
                     this.moving = true;
                     this.targetIndex = this.snapLaneA;
                     this.slideDistance -= previous - (float)this.obstacles[index].getY();
                  }
                  break;
               case 90:
                  this.obstacles[index].moveBy(this.slideDistance, 0.0F);
                  if(this.obstacles[index].getX() <= this.snapTargetY) {
                     previous = (float)this.obstacles[index].getX();
                     this.obstacles[index].setPosition(this.snapTargetY, y);
                     this.moving = true;
                     this.targetIndex = this.snapLaneA;
                     this.slideDistance -= previous - (float)this.obstacles[index].getX();
                  }
                  break;
               case 180:
                  this.obstacles[index].moveBy(0.0F, this.slideDistance);
                  if(this.obstacles[index].getY() <= this.snapTargetY) {
                     previous = (float)this.obstacles[index].getY();
                     this.obstacles[index].setPosition(x, this.snapTargetY);
                     this.moving = true;
                     this.targetIndex = this.snapLaneA;
                     this.slideDistance -= previous - (float)this.obstacles[index].getY();
                  }
                  break;
               case 270:
                  this.obstacles[index].moveBy(this.slideDistance, 0.0F);
                  if(this.obstacles[index].getX() - hitboxWidth <= this.snapTargetY) {
                     previous = (float)this.obstacles[index].getX();
                     this.obstacles[index].setPosition(this.snapTargetY + hitboxWidth, y);
                     this.moving = true;
                     this.targetIndex = this.snapLaneA;
                     this.slideDistance -= previous - (float)this.obstacles[index].getX();
                  }
                  break;
               default:
                  break;
               }
            } else if(this.slideDistance > 0.0F) {
               switch(this.obstacles[index].angle) {
               case 0:
                  this.obstacles[index].moveBy(0.0F, this.slideDistance);
                  // Positive slides clamp against bottomLimit, and the car's far edge is compared,
                  // so height or width is added to the position.
                  if(this.obstacles[index].getY() + height >= this.bottomLimit) {
                     previous = (float)this.obstacles[index].getY();
                     this.obstacles[index].setPosition(x, this.bottomLimit - height);
                     this.moving = true;
                     this.targetIndex = this.snapLaneB;
                     this.slideDistance -= previous - (float)this.obstacles[index].getY();
                  }
                  break;
               case 90:
                  this.obstacles[index].moveBy(this.slideDistance, 0.0F);
                  if(this.obstacles[index].getX() + width + hitboxWidth >= this.bottomLimit) {
                     previous = (float)this.obstacles[index].getX();
                     this.obstacles[index].setPosition(this.bottomLimit - width - hitboxWidth, y);
                     this.slideDistance -= previous - (float)this.obstacles[index].getX();
                     this.moving = true;
                     this.targetIndex = this.snapLaneB;
                  }
                  break;
               case 180:
                  this.obstacles[index].moveBy(0.0F, this.slideDistance);
                  if(this.obstacles[index].getY() + height + hitboxHeight >= this.bottomLimit) {
                     previous = (float)this.obstacles[index].getY();
                     this.obstacles[index].setPosition(x, this.bottomLimit - height - hitboxHeight);
                     this.moving = true;
                     this.targetIndex = this.snapLaneB;
                     this.slideDistance -= previous - (float)this.obstacles[index].getY();
                  }
                  break;
               case 270:
                  this.obstacles[index].moveBy(this.slideDistance, 0.0F);
                  if(this.obstacles[index].getX() + width >= this.bottomLimit) {
                     previous = (float)this.obstacles[index].getX();
                     this.obstacles[index].setPosition(this.bottomLimit - width, y);
                     this.slideDistance -= previous - (float)this.obstacles[index].getX();
                     this.moving = true;
                     this.targetIndex = this.snapLaneB;
                  }
                  break;
               default:
                  break;
               }
            }

            if(this.moving) {
               // State 6 is set only once per blocking obstacle; velocity is zeroed and feedback
               // plays only when soundOn is set.
               if(this.targetIndex >= 0 && this.obstacles[this.targetIndex].state != 6) {
                  this.obstacles[this.targetIndex].setState(6);
                  this.velocityX = 0.0F;
                  this.velocityY = 0.0F;
                  if(this.soundOn) {
                     this.soundPlayer.play(1);
                     this.view.vibrator.vibrate(20L);
                  }
               }

               this.moving = false;
            }

            // A negative draggedCar (no car in hand) skips the trail. The loop
            // runs while step < steps, so a fraction adds a point. For example 12 px gives 2.4,
            // which yields 3 points.
            float distance = this.slideDistance;
            float steps = Math.abs(distance) / 5.0F;
            if(this.draggedCar >= 0) {
               // one trail point every 5 pixels of the slide
               for(int step = 0; step < steps; ++step) {
                  Point2 point = null;
                  if(distance < 0.0F) {
                     switch(this.obstacles[this.draggedCar].angle) {
                     case 0:
                        point = new Point2(this.obstacleHitboxes[this.draggedCar].getX(), this.obstacles[this.draggedCar].getY() + 10 - step * 5);
                        break;
                     case 90:
                        point = new Point2(this.obstacleHitboxes[this.draggedCar].getX() + (int)this.obstacleHitboxes[this.draggedCar].width - step * 5 - 50, this.obstacleHitboxes[this.draggedCar].getY() + 4);
                        break;
                     case 180:
                        point = new Point2(this.obstacleHitboxes[this.draggedCar].getX(), this.obstacleHitboxes[this.draggedCar].getY() - step * 5 + (int)this.obstacleHitboxes[this.draggedCar].height - 50);
                        break;
                     case 270:
                        point = new Point2(this.obstacleHitboxes[this.draggedCar].getX() + (int)this.obstacleHitboxes[this.draggedCar].width - step * 5 - 20, this.obstacleHitboxes[this.draggedCar].getY() + 4);
                        break;
                     default:
                        break;
                     }
                  } else {
                     switch(this.obstacles[this.draggedCar].angle) {
                     case 0:
                        point = new Point2(this.obstacleHitboxes[this.draggedCar].getX(), this.obstacleHitboxes[this.draggedCar].getY() + step * 5);
                        break;
                     case 90:
                        point = new Point2(this.obstacleHitboxes[this.draggedCar].getX() + step * 5 - 50, this.obstacleHitboxes[this.draggedCar].getY() + 4);
                        break;
                     case 180:
                        point = new Point2(this.obstacleHitboxes[this.draggedCar].getX(), this.obstacleHitboxes[this.draggedCar].getY() + step * 5);
                        break;
                     case 270:
                        point = new Point2(this.obstacleHitboxes[this.draggedCar].getX() + step * 5, this.obstacleHitboxes[this.draggedCar].getY() + 4);
                        break;
                     default:
                        break;
                     }
                  }

                  // Points are kept only when the point and its wall sprite fit vertically between
                  // 58 and 364.
                  if(point.y > 58 && point.y + (int)this.wallSprite.cellHeight < 364) {
                     this.sprites.addElement(point);
                  }
               }

               return 0;
            }
         }
      }

      return 0;
   }

   // keeps the seven best scores and writes them with the saved state to the titles table
   public final void saveGame() {
      // scores aliases titleScores, so sorting it reorders the field itself.
      int[] scores = this.titleScores;
      int score = this.currentScore;
      sortDescending(scores);
      // After a descending sort the last slot is the smallest, so a better score replaces it. For
      // example, with 5 in the last slot and a score of 20, the 5 is dropped and the second sort
      // moves 20 into place.
      if(scores[scores.length - 1] < score) {
         scores[scores.length - 1] = score;
      }

      sortDescending(scores);
      SQLiteDatabase database = null;

      try {
         database = new TitleDbHelper(this.activity).getReadableDatabase();
         // The table is dropped and recreated, so each save leaves exactly one row per ID. Any
         // failure is printed, and the database is still closed in finally.
         database.execSQL("DROP TABLE IF EXISTS titles");
         database.execSQL("create table titles(ID text not null,V text);");

         // Rows 0 to 6 hold the scores. Rows 8 to 13 hold the other saved values, and rows 10 and
         // 11 get the same number because savedScore is set from currentScore just before.
         for(int i = 0; i < this.titleScores.length; ++i) {
            database.execSQL("insert into titles(ID,V)values('" + i + "','" + this.titleScores[i] + "')");
         }

         database.execSQL("insert into titles(ID,V)values('8','" + this.unlockedLevels + "')");
         database.execSQL("insert into titles(ID,V)values('9','" + this.scoreBonus + "')");
         this.savedScore = this.currentScore;
         database.execSQL("insert into titles(ID,V)values('10','" + this.savedScore + "')");
         database.execSQL("insert into titles(ID,V)values('11','" + this.currentScore + "')");
         database.execSQL("insert into titles(ID,V)values('12','" + this.difficulty + "')");
         database.execSQL("insert into titles(ID,V)values('13','" + GameMidlet.deviceCode + "')");
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         System.out.println("Resource.saveGame()OVER");
         if(database != null) {
            database.close();
         }
      }
   }

   /**
    * Scans up to five rows above y at the car's horizontal centre (x+25). For y=300 and a hit at
    * rowY=249 the row top is (191/51)*51+58=211, and the limit becomes 262, the top of the next
    * row down. Reaching y 58 or less sets the board edge instead. If no row matches, the previous
    * limit stays.
    */
   public final void snapToLaneY(int x, int y) {
      for(int step = 1; step < 6; ++step) {
         int rowY = y - step * 51;
         if(rowY <= 58) {
            this.snapTargetY = 58;
            this.snapLaneA = -1;
            break;
         }

         int found = this.findObstacleAt((float)(x + 25), (float)rowY);
         if(found >= 0) {
            this.snapLaneA = found;
            this.snapTargetY = (rowY - 58) / 51 * 51 + 58;
            this.snapTargetY += 51;
            break;
         }
      }

   }

   /**
    * The same scan leftwards in 50-pixel steps at mid-height. For x=200 a hit at 150 gives column
    * 2, so the limit is 2*50+10+50=160, the left edge of the column after the blocking car.
    */
   public final void snapToLaneX(float x, float y) {
      for(int step = 1; step < 6; ++step) {
         int columnX = (int)(x - (float)(step * 50));
         if(columnX <= 10) {
            this.snapTargetY = 10;
            this.snapLaneA = -1;
            break;
         }

         int found = this.findObstacleAt((float)columnX, 25.0F + y);
         if(found >= 0) {
            this.snapTargetY = columnAt((float)columnX) * 50 + 10;
            this.snapTargetY += 50;
            this.snapLaneA = found;
            break;
         }
      }

   }

   /**
    * Each call moves the car by one pixel toward the row or column its centre falls in. For angle
    * 0 at y=120 with height 102, the target is ((120+51-58)/51)*51+58=160, so it steps down. When
    * aligned, the snap and scroll flags are cleared.
    */
   public final void centerOnTile(int index) {
      if(index != -1) {
         float targetX = 0.0F;
         float targetY = 0.0F;
         switch(this.obstacles[index].angle) {
         case 0:
         case 180:
            // Only one axis gets a target, so the zero on the other axis makes its branch below
            // skip.
            targetY = (float)((this.obstacles[index].getY() + (int)this.obstacles[index].height / 2 - 58) / 51 * 51 + 58);
            targetX = 0.0F;
            break;
         case 90:
         case 270:
            targetX = (float)((this.obstacles[index].getX() + (int)this.obstacles[index].width / 2 - 10) / 50 * 50 + 10);
            targetY = 0.0F;
            break;
         default:
            break;
         }

         if(targetX != 0.0F && Math.abs((float)this.obstacles[index].getX() - targetX) > 0.0F) {
            if((float)this.obstacles[index].getX() > targetX) {
               this.obstacles[index].moveBy(-1.0F, 0.0F);
            } else {
               this.obstacles[index].moveBy(1.0F, 0.0F);
            }
         } else if(targetY != 0.0F && Math.abs((float)this.obstacles[index].getY() - targetY) > 0.0F) {
            if((float)this.obstacles[index].getY() > targetY) {
               this.obstacles[index].moveBy(0.0F, -1.0F);
            } else {
               this.obstacles[index].moveBy(0.0F, 1.0F);
            }
         } else {
            this.snapPending = false;
            this.scrollTarget = -1;
         }
      }

   }

   /**
    * Scans rightwards for the upper limit. On a hit it stores the left edge of the blocking
    * column, so moveCar stops the car's far edge there. At 310 or beyond it uses the board edge.
    */
   public final void updateRightLimit(float x, float y) {
      for(int step = 1; step < 6; ++step) {
         int columnX = (int)(x + (float)(step * 50));
         if(columnX >= 310) {
            this.bottomLimit = 310;
            this.snapLaneB = -1;
            break;
         }

         int found = this.findObstacleAt((float)columnX, 25.0F + y);
         if(found >= 0) {
            this.bottomLimit = columnAt((float)columnX) * 50 + 10;
            this.snapLaneB = found;
            break;
         }
      }

   }

   /**
    * Scans downwards. On a hit it stores the top edge of the blocking row: for y=100 a hit at 151
    * gives ((93/51)*51)+58=109. From 364 down it uses the board bottom.
    */
   public final void updateBottomLimit(float x, float y) {
      for(int step = 1; step < 6; ++step) {
         int rowY = (int)(y + (float)(step * 51));
         if(rowY >= 364) {
            this.bottomLimit = 364;
            this.snapLaneB = -2;
            break;
         }

         int found = this.findObstacleAt(25.0F + x, (float)rowY);
         if(found >= 0) {
            this.snapLaneB = found;
            this.bottomLimit = (rowY - 58) / 51 * 51 + 58;
            break;
         }
      }

   }
}
