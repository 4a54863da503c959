/*
 * Stand-in for the Baidu game SDK (sign-in, billing, ads, analytics), which is not available here.
 * It keeps what it is given (the setting, the float's listeners, the last order), answers init
 * with 0, signs in with a fresh uid and token once initialised, and answers every payment unpaid
 * (-31). The change-account and session-invalid listeners are called by the SDK's float, which
 * this stand-in does not have: whoever plays the float calls them.
 */
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
	public static BDGameSDKSetting setting;
	public static IResponse<Void> changeAccountListener;
	public static IResponse<Void> sessionInvalidListener;
	public static PayOrderInfo order;
	private static boolean paid = false; // unpaid; only test code may change this
	private static String uid;
	private static String accessToken;

	public static void init(Activity activity, BDGameSDKSetting bdGameSDKSetting, IResponse<Void> listener) {
		setting = bdGameSDKSetting;
		listener.onResponse(0, "init success", null);
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void login(IResponse<Void> listener) {
		if (setting == null) {
			listener.onResponse(-1, "sdk not initialised", null);
			return;
		}
		uid = UUID.randomUUID().toString();
		accessToken = UUID.randomUUID().toString();
		listener.onResponse(0, "login success", null);
	}

	public static boolean isLogined() {
		return uid != null;
	}

	public static String getLoginUid() {
		return uid;
	}

	public static String getLoginAccessToken() {
		return accessToken;
	}

	public static void logout() {
		uid = null;
		accessToken = null;
	}

	public static void destroy() {
		logout();
		setting = null;
	}

	public static void pay(PayOrderInfo payOrderInfo, String notifyUrl, IResponse<PayOrderInfo> listener) {
		order = payOrderInfo;
		if (paid) {
			listener.onResponse(0, "paid", payOrderInfo);
		} else {
			listener.onResponse(-31, "unpaid", payOrderInfo);
		}
	}
}
