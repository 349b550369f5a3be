/*
 * Stand-in for the device's OpenGL ES 1.0 renderer, which the host (Robolectric) does not have:
 * glGenTextures hands out fresh texture names, and every other call draws nothing and answers
 * the zero value of its return type.
 */
package com.game.render;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class GL10StandIn {

	public static GL10 create() {
		final int[] next = { 1 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "glGenTextures":
						for (int i = 0; i < (Integer) args[0]; i++)
							((int[]) args[1])[(Integer) args[2] + i] = next[0]++;
						return null;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "GL10 stand-in";
					default:
						Class<?> type = method.getReturnType();
						return type.isPrimitive() && type != void.class
								? Array.get(Array.newInstance(type, 1), 0) : null;
					}
				});
	}
}
