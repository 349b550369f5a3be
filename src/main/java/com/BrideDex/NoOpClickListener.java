package com.BrideDex;

import android.content.DialogInterface;

/**
 * Click listener for the Buy button of the try-or-buy dialog; does nothing
 * 
 */
final class NoOpClickListener implements DialogInterface.OnClickListener
{
	
	private GameMidlet midlet;
	
	NoOpClickListener ( GameMidlet anActivity )
	{
		midlet = anActivity;
		
	}
	
	
	@Override
	public final void onClick ( DialogInterface dialog, int whichButton )
	{ 
	}
	
}
