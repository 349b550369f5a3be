package com.BrideDex;

import android.content.DialogInterface;

/**
 * Click listener for the cancel button of the settings dialog
 * 
 */
final class DismissListener implements DialogInterface.OnClickListener {

	private GameMidlet midlet;

	DismissListener(GameMidlet anActivity)
	{
		midlet = anActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		midlet.removeDialog(1);
	}
	
}
