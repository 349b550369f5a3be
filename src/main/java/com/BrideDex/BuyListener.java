package com.BrideDex;

import android.content.DialogInterface;

/**
 * Click listener for the buy button: sends the purchase SMS and unlocks the full game on success
 * 
 */


final class BuyListener implements DialogInterface.OnClickListener
{	
	private GameMidlet midlet;	
	
	BuyListener( GameMidlet context )
	{
		 midlet = context;
	}
	
	@Override
	public final void onClick ( DialogInterface dialog, int whichButton )
	{	
		boolean sendSMS=false;
	
		sendSMS = (new SmsPurchaser()).sendPurchaseSms(midlet.gameView.activity);
		if(sendSMS)
		{
			midlet.gameView.difficulty=2;
			midlet.gameView.scoreBonus++;
			midlet.gameView.saveGame();	
			midlet.gameView.view.setScreen( (byte) 3 );
			
			if (midlet.gameView.soundOn) {
				midlet.gameView.soundPlayer.play(3);
			}
		}		
	}
}
