package com.belnerel.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a game's activity that does the game's part and no more. Run with
 * {@code mvn -q test -Dtest=ExampleHost}; it prints each result as job, code, JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	public static class GameActivity extends Activity {
		final SDKQuDao sdk = new SDKQuDao();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			sdk.setResultListener((job, code, json) -> System.out.println(job + " " + code + " " + json));
			sdk.onCreate(this);
			sdk.init(this);
			sdk.login(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			sdk.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			sdk.onPause(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			sdk.onStop(this);
		}

		@Override
		protected void onDestroy() {
			sdk.onDestroy(this);
			super.onDestroy();
		}
	}

	@Test
	public void run() {
		Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy();
	}
}
