/*
 * Passes debug messages straight to android.util.Log.d under the caller's tag.
 */
package com.evrilio.beacon.util;

import android.util.Log;

/**
 * The SDK's debug log, written through android.util.Log.
 */
public class HNBSDKLogWrapper {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
