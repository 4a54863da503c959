/*
 * Gives every channel plug-in the same plumbing: it loads the JSON config asset into APPINFO,
 * reads device details, lays a float view over the activity, builds server addresses, requests an
 * order from the game's server and routes every result to one listener. getAppInfo, getPartnerId
 * and integrateUrl read APPINFO, so ReadConfig must have filled it before they run. getChargeOrder
 * works on its own thread and answers only through the Handler it is given, so its result arrives
 * on that handler's thread. Each xxxCallback helper tags a result with its job name and goes
 * through callback, which logs it and then forwards it.
 */
package com.belnerel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base class of a channel plug-in. The game sets one ResultListener, forwards its activity's
 * lifecycle and calls the jobs below; each result goes back to the listener as a code string plus
 * a JSON string.
 */
public abstract class ABossFunction {

	/** Receives every result: the job's name ("init", "login", ...), its code and its JSON. */
	public interface ResultListener {
		void onResult(String job, String code, String json);
	}

	private static final String CONFIG_FILE = "bosssdk_config.json";
	/**
	 * Every log line of this class uses this tag, and SDKQuDaoTest finds messages by it.
	 */
	private String Tag = "bosssdk";
	/** The config read from the asset by ReadConfig; null until then. */
	protected JSONObject APPINFO = null;
	/**
	 * Stays null until setResultListener is called, and while it is null callback only logs
	 * results.
	 */
	private ResultListener resultListener;
	private TextView floatView;

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public abstract void init(Activity activity);
	public abstract void login(Activity activity);
	public abstract void logout(Activity activity);
	public abstract void sysLogout(Activity activity);
	public abstract void userSwitch(Activity activity);
	public abstract void applicationInit(Activity activity);
	public abstract void onCreate(Activity activity);
	public abstract void onStop(Activity activity);
	public abstract void onResume(Activity activity);
	public abstract void onPause(Activity activity);
	public abstract void onRestart(Activity activity);
	public abstract void onDestroy(Activity activity);
	public abstract void applicationDestroy(Activity activity);
	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	public abstract void onNewIntent(Intent newIntent);
	public abstract void pay(Activity activity, String payInfo);
	public abstract void superPay(Activity activity, String payOrderInfo);
	public abstract void submitRoleData(Activity activity, String roleData);
	public abstract void antiAddictionQuery(Activity activity, String userId);
	public abstract void realNameRegister(Activity activity, String roleInfo);
	public abstract String getRegAddr(Activity activity);

	/** Reads the shipped config asset into APPINFO; on failure APPINFO stays as it was. */
	protected void ReadConfig(Context context) {
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			// A later call replaces APPINFO as a whole, so values put into it by hand (as the
			// tests do with serverUrl) are dropped.
			APPINFO = new JSONObject(readAll(in));
			Log.i(Tag, "ReadConfig " + CONFIG_FILE + " read");
		} catch (IOException | JSONException e) {
			Log.e(Tag, "ReadConfig " + CONFIG_FILE + " " + e);
		}
	}

	/** One config value as a string, "" where the config has none. */
	protected String getAppInfo(String key) {
		// With APPINFO still null, for example before ReadConfig, this throws NullPointerException
		// rather than giving "".
		return APPINFO.optString(key);
	}

	protected String getOs() {
		return "android " + Build.VERSION.RELEASE;
	}

	protected String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			// Wi-Fi may report no address, and null becomes "" so callers can put the value into
			// JSON as a plain string.
			return mac == null ? "" : mac;
		} catch (Exception e) { // no Wi-Fi service, or the permission is withheld
			return "";
		}
	}

	protected String getImei(Context context) {
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephony.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) { // no telephony, or the device withholds the id
			return "";
		}
	}

	protected String getPartnerId() {
		return getAppInfo("partnerId");
	}

	/** Lays the float over the activity; it is created once, however often this is called. */
	protected void showFloat(Activity activity) {
		// The guard keeps repeated calls, such as two logouts in a row, from stacking views, so
		// android.R.id.content gets exactly one child. The view belongs to this instance, so a
		// later call with another activity adds nothing to that activity.
		if (floatView != null) {
			return;
		}
		floatView = new TextView(activity);
		floatView.setText("百度");
		floatView.setTextColor(Color.WHITE);
		floatView.setBackgroundColor(Color.rgb(0x2F, 0x5B, 0xEA));
		floatView.setPadding(24, 16, 24, 16);
		// addContentView puts the view over the existing content, sized to its text and pinned to
		// the top start corner.
		activity.addContentView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
	}

	/**
	 * The address of kind type on the game's server, made from the config's serverUrl:
	 * 1 the order address, 3 the registration address.
	 */
	protected String integrateUrl(int type) throws MalformedURLException {
		String path;
		switch (type) {
			case 1:
				path = "order";
				break;
			case 3:
				path = "register";
				break;
			default:
				// Only types 1 and 3 exist, so any other type ends here and never reaches the
				// network.
				throw new MalformedURLException("no address of type " + type);
		}
		return new URL(new URL(getAppInfo("serverUrl")), path).toString();
	}

	/**
	 * Off the UI thread, POSTs payInfo to the game's order address and sends the handler one
	 * Message: what 1 with the server's order JSON, or what 0 with roleId, userId, money and error
	 * where the server refuses or can't be reached.
	 */
	protected void getChargeOrder(final Handler handler, final String payInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message starts as what 0, so every failure path below only has to fill obj,
				// and exactly one message is sent either way.
				Message msg = handler.obtainMessage(0);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(integrateUrl(1)).openConnection();
					// Each timeout is 10 s, so an unresponsive server takes up to about 10 s to
					// connect plus 10 s to read before the failure message goes out.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream()) {
						out.write(payInfo.getBytes(StandardCharsets.UTF_8));
					}
					// Any status but 200 counts as a refusal, and the body is not read.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("order server answered " + connection.getResponseCode());
					}
					String order;
					try (InputStream in = connection.getInputStream()) {
						order = readAll(in);
					}
					// The body must be a JSON object. If it is not, JSONException lands in the
					// same catch as the network errors, and a missing "error" key counts as no
					// error.
					String error = new JSONObject(order).optString("error");
					if (!error.isEmpty()) {
						throw new IOException(error);
					}
					msg.what = 1;
					msg.obj = order;
				} catch (Exception e) {
					Log.e(Tag, "getChargeOrder " + e);
					JSONObject failure = new JSONObject();
					try {
						JSONObject pay = new JSONObject(payInfo);
						failure.put("roleId", pay.optString("roleId"));
						failure.put("userId", pay.optString("userId"));
						failure.put("money", pay.optString("money"));
						// String.valueOf gives the exception class plus its message, for example
						// "java.io.IOException: order server answered 500".
						failure.put("error", String.valueOf(e));
					} catch (JSONException notJson) {
						// When payInfo is not JSON, failure stays "{}" and is still sent, so the
						// handler always gets a what 0 message.
						Log.e(Tag, "getChargeOrder payInfo " + notJson);
					}
					msg.obj = failure.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	protected void chargeFailResult(String roleId, String userId, String money) {
		JSONObject result = new JSONObject();
		try {
			result.put("roleId", roleId);
			result.put("userId", userId);
			result.put("money", money);
			result.put("result", "fail");
		} catch (JSONException e) {
			Log.e(Tag, "chargeFailResult " + e);
		}
		// Code "1" with result "fail" is the charge-failure shape. The tests compare this string
		// literally, so the order of the puts above is part of the output.
		payCallback("1", result.toString());
	}

	protected void initCallback(String code, String json) {
		callback("init", code, json);
	}

	protected void loginCallback(String code, String json) {
		callback("login", code, json);
	}

	protected void logoutCallback(String code, String json) {
		callback("logout", code, json);
	}

	protected void userSwitchCallback(String code, String json) {
		callback("userSwitch", code, json);
	}

	protected void payCallback(String code, String json) {
		callback("pay", code, json);
	}

	protected void antiAddictionCallback(String code, String json) {
		callback("antiAddiction", code, json);
	}

	private void callback(String job, String code, String json) {
		Log.i(Tag, job + "Callback " + code + " " + json);
		// Without a listener the result is only logged.
		if (resultListener != null) {
			resultListener.onResult(job, code, json);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		// Bytes are collected first and decoded once as UTF-8, so a multi-byte character split
		// across two 4096-byte reads still decodes correctly.
		return out.toString(StandardCharsets.UTF_8.name());
	}
}
