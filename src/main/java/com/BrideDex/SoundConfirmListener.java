/*
 * Copies the settings dialog's check-box choice into soundOn when OK is pressed, and starts or
 * stops the music at once only in game state 3.
 */
package com.BrideDex;

import android.content.DialogInterface;

/**
 * Click listener for the OK button of the settings dialog
 * 
 */
final class SoundConfirmListener implements DialogInterface.OnClickListener
{
	
	private GameMidlet midlet;
	
	SoundConfirmListener ( GameMidlet anActivity )
	{
		midlet = anActivity;
	}
	
	
	@Override
	public final void onClick ( DialogInterface dialog, int whichButton )
	{
		midlet.gameView.soundOn = midlet.soundChecked;
		
		switch ( GameState.gameState )
		{
			case 3:
				if ( midlet.gameView.soundOn )
				{
					midlet.gameView.musicPlayer.start ( );
				}
				else
				{
					midlet.gameView.musicPlayer.stop ( );
				}
				break;
				
			default:
		}
		
		// Removing rather than dismissing makes the next showDialog(1) rebuild the check box.
		midlet.removeDialog ( 1 );
	}
}
