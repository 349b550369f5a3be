/*
 * Lets the activity change the banner's visibility by sending a message, so the view is touched
 * only on the thread the handler was created on.
 */
package com.BrideDex;

import android.os.Handler;
import android.os.Message;

import com.google.ads.AdView;

/**
 * Hides (1) or shows (2) the ad banner.
 */
public final class AdVisibilityHandler extends Handler
{
	
	private GameMidlet midlet;
	
	public AdVisibilityHandler ( GameMidlet anActivity )
	{
		midlet = anActivity;
	}
	
	
	@Override
	public final void handleMessage ( Message message )
	{
		// Codes other than 1 and 2 are ignored.
		switch ( message.what )
		{
			
			case 1:
				midlet.adView.setVisibility( AdView.INVISIBLE );
				break;
			
			case 2:
				midlet.adView.setVisibility( AdView.VISIBLE );
				break;
				
		}
	}
		
}
