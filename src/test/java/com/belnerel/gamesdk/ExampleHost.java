/*
 * Runs SDKQuDao inside a Robolectric activity the way a game would. The activity's onCreate sets
 * the listener and then calls onCreate, init and login in that order, and each later lifecycle
 * step is forwarded. The test then starts an OrderServer on the port from the config, pays, and
 * pumps the main looper until the pay result arrives, because getChargeOrder answers through a
 * main-thread Handler.
 */
package com.belnerel.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import gameserver.OrderServer;

import com.baidu.gamesdk.BDGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The start: a game's activity that does the game's part and no more, and the stand-in of the
 * game's order server where the config points. Run with {@code mvn -q test -Dtest=ExampleHost};
 * it prints each result as job, code, JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	public static class GameActivity extends Activity {
		final SDKQuDao sdk = new SDKQuDao();
		String lastJob;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			sdk.setResultListener((job, code, json) -> {
				// lastJob is what the test's wait checks to know that the pay result has come
				// back.
				lastJob = job;
				System.out.println(job + " " + code + " " + json);
			});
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

	/** Runs the main looper, as Android would, until done holds or ten seconds pass. */
	static void awaitMainLooper(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms cap the wait at 10 s. Robolectric delivers messages posted to the
		// main looper only when the test idles it, so without idle() the order's Handler message
		// would never run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void run() throws Exception {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = game.get();
		// The server takes the port from the config's serverUrl, so the order address that
		// integrateUrl builds from that same value reaches this server.
		OrderServer server = new OrderServer(new URL(activity.sdk.getAppInfo("serverUrl")).getPort());
		activity.sdk.pay(activity, "{\"roleId\":\"1001\",\"userId\":\"player1\",\"payName\":\"60 gems\",\"zoneId\":\"1\",\"money\":\"600\",\"payId\":\"gems60\"}");
		awaitMainLooper(() -> "pay".equals(activity.lastJob));
		// The billing stand-in answers unpaid; the order that the game's server made reached it.
		System.out.println("order at the billing stand-in: " + BDGameSDK.order.cooperatorOrderSerial
				+ " " + BDGameSDK.order.totalPriceCent + " cents " + BDGameSDK.order.extInfo);
		server.stop();
		// Driving the activity down sends onPause, onStop and onDestroy through to the SDK, which
		// logs out.
		game.pause().stop().destroy();
	}
}
