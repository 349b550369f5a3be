/*
 * Holds one falling particle: randomize places it up to 300 pixels above the top at x 0 to 319,
 * and advance moves it down, drifts, spins and grows.
 */
package com.BrideDex;

import java.util.Random;

public final class Snowflake {
   public int posX;
   public int posY;
   private float angle;
   public float scale;

   public final void advance(float drift) {
      this.posY += 3;
      this.posX = (int)((float)this.posX + drift);
      this.angle = (this.angle + 2.0F) % 360.0F;
      this.scale += 0.01F;
   }

   public final void randomize(Random random) {
      this.posX = random.nextInt(320);
      this.posY = -random.nextInt(300);
      this.angle = (float)random.nextInt(90);
      this.scale = 0.05F;
   }
}
