/*
 * Stand-in for the ad SDK's banner size (the SDK is not part of this build): a is the one size
 * the game asks for.
 */
package com.google.ads;

public final class d {

	public static final d a = new d();
}
