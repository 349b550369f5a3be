package com.BrideDex;

import android.content.DialogInterface;

/**
 * Click listener for the Try button of the try-or-buy dialog
 * 
 */
final class TryListener implements DialogInterface.OnClickListener
{

	private GameMidlet midlet;

	TryListener(GameMidlet anActivity)
	{
		midlet = anActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		midlet.gameView.view.setScreen((byte) 2);
	}
}
