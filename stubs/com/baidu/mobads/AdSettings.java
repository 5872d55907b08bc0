/* Stand-in for the Baidu ad SDK, which no registry serves: a plain banner, with only the members the app calls. */
package com.baidu.mobads;

public class AdSettings {
	static String[] keywords = new String[0];

	public static void setKey(String[] keys) {
		keywords = keys.clone();
	}
}
