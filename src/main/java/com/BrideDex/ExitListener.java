package com.BrideDex;

import android.content.DialogInterface;

/**
 * Click listener for the exit button of the purchase dialog
 * 
 */
final class ExitListener implements DialogInterface.OnClickListener {

	private GameMidlet midlet;	
	ExitListener(GameMidlet context)
	{
		midlet = context;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {	
		midlet.finish();
	}
}
