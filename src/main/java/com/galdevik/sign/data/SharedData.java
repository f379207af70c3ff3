/*
 * Process-wide static settings: a mutable lite-version flag and the gesture library path.
 */
package com.galdevik.sign.data;

public class SharedData {
	public static boolean msIsLiteVersion = false;
    public final static String GESTURE_LIBRARY_PATH = "/com.galdevik.sign/dialgestures";
}
