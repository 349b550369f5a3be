/*
 * Stores each check-box toggle in the activity's soundChecked; nothing changes in the game until
 * the OK button applies it.
 */
package com.BrideDex;

import android.content.DialogInterface;

/**
 * Click listener for dialog with check box
 * 
 */
final class SoundChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{

	private GameMidlet midlet;

	SoundChoiceListener(GameMidlet anActivity)
	{
		midlet = anActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton, boolean isChecked)
	{
		midlet.soundChecked = isChecked;
	}
}
