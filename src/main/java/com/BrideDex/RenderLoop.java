/*
 * Drives the view with a render request about every five milliseconds until running is cleared. It
 * then marks the game state 100 and closes the activity.
 */
package com.BrideDex;

public final class RenderLoop extends Thread implements DataTables {
   private GameState owner;
   boolean running = true;

   public RenderLoop(GameState owner) {
      this.owner = owner;
   }

   @Override
   public final synchronized void run() {
      while(this.running) {
         this.owner.view.requestRender();

         try {
            Thread.sleep(5L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      GameMidlet activity = this.owner.activity;
      GameState.gameState = 100;
      activity.finish();
   }
}
