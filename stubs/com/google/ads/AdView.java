/*
 * Stand-in for the ad SDK's banner view: a banner-sized bar that says it stands in for an ad.
 * No ad network is reached and loadAd loads nothing. Showing and hiding it is plain View
 * visibility.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends LinearLayout {

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		TextView label = new TextView(activity);
		label.setText("Ad banner (stand-in)");
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.DKGRAY);
		addView(label, new LayoutParams(320, 50));
	}

	public void loadAd(AdRequest request) {
	}
}
