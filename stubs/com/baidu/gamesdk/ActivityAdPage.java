/*
 * Stand-in for the Baidu game SDK, which is not available here: its ad page, which shows nothing
 * here.
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAdPage {
	public interface Listener {
		void onClose();
	}

	public ActivityAdPage(Activity activity, Listener listener) {
	}

	public void onResume() {
	}

	public void onStop() {
	}
}
