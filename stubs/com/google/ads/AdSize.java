/*
 * Stand-in for the ad SDK's banner size (the SDK is not part of this build): BANNER is the one
 * size the game asks for.
 */
package com.google.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();
}
