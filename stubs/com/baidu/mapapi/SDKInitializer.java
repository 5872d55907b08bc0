/* Stand-in for the Baidu map SDK, which no registry serves: a plain replacement with only the members the app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/** The stand-in has no map engine to start. */
	public static void initialize(Context context) {
	}
}
