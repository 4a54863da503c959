/*
 * Stand-in for the Baidu game SDK, which is not available here: its page analytics, which do
 * nothing here.
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {
	public ActivityAnalytics(Activity activity) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
