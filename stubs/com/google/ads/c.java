/*
 * Stand-in for the ad SDK's ad request: no ad network is reached, so a() asks for nothing.
 */
package com.google.ads;

public final class c {

	public final void a() {
	}
}
