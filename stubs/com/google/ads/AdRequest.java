/*
 * Stand-in for the ad SDK's ad request: no ad network is reached, so a() asks for nothing.
 */
package com.google.ads;

public final class AdRequest {

	public final void a() {
	}
}
