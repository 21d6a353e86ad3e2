/*
 * Holds the package's JPush message permission name as a constant.
 */
package com.oblania.businesshandgo;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.oblania.businesshandgo.permission.JPUSH_MESSAGE";
	}
}
