/* Stand-in for the Baidu ad SDK, which no registry serves: a plain banner, with only the members the app calls. */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A plain grey banner with the ad keywords on it; no ad is fetched. */
public class AdView extends TextView {
	private AdViewListener listener;

	public AdView(Context context, String adPlaceId) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
		setTextColor(Color.WHITE);
		setText("AD " + String.join(" ", AdSettings.keywords));
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}
}
