/*
 * Adapts the Baidu game SDK to the ABossFunction channel interface. init loads config, configures
 * and starts the SDK, and registers listeners for account switches and expired sessions. Login,
 * account-switch, logout and payment results become JSON strings passed to the base class
 * callbacks, with code "0" for success. loginStatusInfo is the shared state: a successful login or
 * account change caches the login JSON there, login() replays it while the SDK still reports a
 * session, and onResume acts only while it is set. Payment runs in two steps: pay fetches an order
 * through getChargeOrder, and superPay sends it to the SDK.
 */
package com.belnerel.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKQuDao extends ABossFunction {

	private String Tag = "bosssdk";
	private ActivityAnalytics mActivityAnalytics;
	private ActivityAdPage mActivityAdPage = null;
	/**
	 * Cached login JSON; null means the next login() must show the SDK login UI.
	 */
	private String loginStatusInfo = null;
	private String returnCloseSprite = null;
	protected static final String RESPONSE_TYPE_CODE = "code";
	// 简单类名: 由匿名辅助类的名字去掉包名和 "$" 后缀得到
	private String classTag = new Object() {
		public String getClassName() {
			String className = getClass().getName();
			// For the helper class named com.belnerel.gamesdk.SDKQuDao$1, the end is the last '$',
			// so the result is SDKQuDao; with no '$' the whole tail after the last dot is kept.
			int end = className.lastIndexOf('$') != -1 ? className.lastIndexOf('$') : className.length();
			return className.substring(className.lastIndexOf('.') + 1, end);
		}
	}.getClassName();

	@Override
	public void init(final Activity activity) {
		Log.i(Tag, "init " + this.classTag + " baidu");
		// Config must be loaded before any getAppInfo read below; onCreate does the same check, so
		// whichever runs first loads it.
		if(APPINFO == null){
			Log.i(Tag, "init " + this.classTag + " APPINFO");
			ReadConfig(activity);
		}

		BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
		// appId must be a decimal integer string, or Integer.parseInt throws before the SDK is set
		// up.
		mBDGameSDKSetting.setAppID(Integer.parseInt(getAppInfo("appId"))); //设置AppID
		mBDGameSDKSetting.setAppKey(getAppInfo("appKey")); //设置AppKey
		//测试用debug, 正式用release
		BDGameSDKSetting.Domain mDomain = BDGameSDKSetting.Domain.DEBUG;
		// Boolean.valueOf is true only for "true" in any letter case, so any other value, null
		// included, selects RELEASE.
		if (!Boolean.valueOf(getAppInfo("debugMode"))) {
			mDomain = BDGameSDKSetting.Domain.RELEASE;
		}
		mBDGameSDKSetting.setDomain(mDomain); //设置SDK场景
		BDGameSDKSetting.Orientation mOrientation = BDGameSDKSetting.Orientation.PORTRAIT;
		// Only "0" selects landscape; any other orientation value keeps portrait.
		if (getAppInfo("orientation").equals("0")){
			Log.d(Tag, "init " + this.classTag + "Config Info orientation ----" + getAppInfo("orientation"));
			mOrientation = BDGameSDKSetting.Orientation.LANDSCAPE;
		}
		mBDGameSDKSetting.setOrientation(mOrientation); //设置是否横屏
		// 初始化SDK
		BDGameSDK.init(activity,mBDGameSDKSetting ,new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				// Code 0 reports "0" with a result message; any other code reports "1" with an
				// empty object "{}".
				switch (resultCode) {
					case 0:
						JSONObject info = new JSONObject();
						try {
							info.put("result", "init sdk SUCCESS");
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(Tag, "init " + classTag + " JSONException " + e);
						}
						//SDK初始化成功
						//此后即可调用登录、支付等功能
						initCallback("0", info.toString());
						break;
					default:
						info = new JSONObject();
						initCallback("1", info.toString());
						break;
				}
			}
		});

		BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				// Code 0 rebuilds the login payload for the new account; -21 starts a fresh login;
				// other codes are ignored.
				switch (resultCode) {
					case 0:
						Log.i(Tag, "change user account start " + resultCode + " resultDesc: " + resultDesc + " ext: " + extraData);
						//请开发者社区检查账号
						changeAccountCallback(activity);
						break;
					case -21:
						Log.i(Tag, "change user account failed  destroy " + resultCode + " resultDesc: " + resultDesc + " ext: " + extraData);
						//切换账号被用户取消，这时已经注销了游戏账号请弹出游戏登录界面
						login(activity);
						break;
				}
			}
		});

		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				// An expired session reuses the account-change path, which reads whatever uid and
				// token the SDK now holds.
				if (0 == resultCode) {
					Log.i(Tag, "user account 会话失效，请重新登录  " + resultCode + " resultDesc: " + resultDesc + " ext: " + extraData);
					//请重新登录
					changeAccountCallback(activity);
				}
			}
		});

		// These objects are created only here, so onPause, onStop and onResume depend on init
		// having run first.
		mActivityAnalytics = new ActivityAnalytics(activity);

		mActivityAdPage = new ActivityAdPage(activity, new ActivityAdPage.Listener() {
			@Override
			public void onClose() {
				Toast.makeText(activity.getApplicationContext(), "继续游戏", Toast.LENGTH_LONG).show();
			}
		});
		Log.i(Tag, "init " + this.classTag + " complete");
	}

	/**
	 * Builds the same payload shape as a successful login, caches it as loginStatusInfo, but sends
	 * only {"result":"change user account success"} to userSwitchCallback.
	 */
	private void changeAccountCallback(Activity activity) {
		// Cleared first so that if building the payload throws, the cache stays empty and the next
		// login() shows the login UI instead of replaying the old account.
		loginStatusInfo = null;
		JSONObject rootJson = new JSONObject();
		JSONObject info = new JSONObject();
		JSONObject auth_info = new JSONObject();
		try {
			rootJson.put("result", "change user account success");
			String userId = BDGameSDK.getLoginUid();
			String accessToken = BDGameSDK.getLoginAccessToken();
			Log.e(Tag, "changeAccountCallback BaiDu userId: " + userId + " ");
			info.put("os", getOs());
			info.put("mac", getMac(activity));
			info.put("imei", getImei(activity));
			info.put("pid", getPartnerId());
			info.put("result", "success");
			auth_info.put("userId", userId);
			auth_info.put("accessToken", accessToken);
			auth_info.put("ver", getAppInfo("channelSDKVer"));
			info.put("authInfo", auth_info);
			loginStatusInfo = info.toString();
			Log.d(Tag, "new account info: userId " + userId);
			userSwitchCallback("0", rootJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(Tag, "DkSuspendWindowCallBack " + this.classTag + " change user account " + e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "DkSuspendWindowCallBack " + this.classTag + " change user account " + e);
		}
	}

	@Override
	public void login(final Activity activity) {
		Log.i(Tag, "start login ");
		if(returnCloseSprite != null){
			BDGameSDK.logout();
		}

		// When the SDK still holds a session and its payload is cached, no login UI is shown and
		// that payload is sent again.
		if (!BDGameSDK.isLogined() || loginStatusInfo == null)  {
			// 调用登录接口
			Log.i(Tag, "this is frist login ---");
			BDGameSDK.login(new IResponse<Void>() {
				@Override
				public void onResponse(int resultCode, String resultDesc, Void extraData) {
					// Stays "2" unless the SDK reports success, so failures and exceptions are all
					// reported as "2".
					String code = "2";
					JSONObject info_data = new JSONObject();
					JSONObject auth_info = new JSONObject();
					try {
						info_data.put("os", getOs());
						info_data.put("mac", getMac(activity));
						info_data.put("imei", getImei(activity));
						info_data.put("pid", getPartnerId());
						switch (resultCode) {
							// Only this branch caches the payload, so later login() calls can
							// replay it without UI.
							case 0: // 登录成功
								Log.d(Tag, "BaiDu login params partnerId: " + info_data.toString());
								String userId = BDGameSDK.getLoginUid();
								String accessToken = BDGameSDK.getLoginAccessToken();
								Log.e(Tag, "BaiDu userId: " + userId + " ");
								code = "0";
								info_data.put("result", "success");
								auth_info.put("userId", userId);
								auth_info.put("accessToken", accessToken);
								auth_info.put("ver", getAppInfo("channelSDKVer"));
								info_data.put("authInfo", auth_info);
								loginStatusInfo = info_data.toString();
								Log.d(Tag, "BaiDu login success callback userId " + userId);
								loginCallback(code, loginStatusInfo);
								break;
							// A cancelled login sends no callback at all.
							case -20: // 登录取消
								break;
							default:
								// The failure payload carries an empty object under auth_info, not
								// authInfo as in the success payload.
								info_data.put("result", "fail");
								info_data.put("auth_info", auth_info);
								Log.d(Tag, "BaiDu login  callback DK_LOGIN_CANCELED:" + resultCode);
								loginCallback(code, info_data.toString());
								break;
						}
					} catch (JSONException e) {
						Log.e(Tag, "BaiDu login JSONException:" + e);
						// The partial info_data built before the exception is sent as is.
						loginCallback("2", info_data.toString());
					} catch (Exception e) {
						Log.e(Tag, "BaiDu login Exception:" + e);
						loginCallback("2", info_data.toString());
					}
				}
			});
		} else {
			Log.i(Tag, "this is login success --- ");
			loginCallback("0", loginStatusInfo);
		}
	}
	
	@Override
	public void logout(final Activity activity) {

		Log.i(Tag, "logout " + this.classTag);

		// Does not log out of the SDK; it only runs showFloat on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showFloat(activity);
			}
		});

		Log.d(Tag, "Logout complete");
	}
	
	@Override
	public void sysLogout(Activity activity) {

		// logout precedes destroy, then the game gets "0" with an empty object.
		BDGameSDK.logout();
		BDGameSDK.destroy();
		Log.v(Tag, "sys Logout " + activity);
		JSONObject result = new JSONObject();
		
		//执行玩家登出回调
		logoutCallback("0", result.toString());
	}
	
	@Override
	public void userSwitch(Activity activity) {
		
		Log.d(Tag, "userSwitch start");
		//百度登出
		BDGameSDK.logout();
		//无返回，默认登出成功
		//执行切换账号回调
		JSONObject result = new JSONObject();
		userSwitchCallback("0", result.toString());

		Log.d(Tag, "userSwitch complete");
	}

	@Override
	public void applicationInit(Activity activity) {
		Log.i(Tag, "applicationInit");
	}

	@Override
	public void onCreate(Activity activity) {
		Log.i(Tag, "onCreate");
		if(APPINFO == null){
			Log.i(Tag, "init " + this.classTag + " APPINFO");
			ReadConfig(activity);
		}
	}

	@Override
	public void onStop(Activity activity) {
		Log.i(Tag, "onStop");
		// Uses mActivityAdPage without a null check, so init must have run.
		mActivityAdPage.onStop();
	}
	
	@Override
	public void onResume(final Activity activity) {
		Log.i(Tag, "onResume ---");
		// Before a login payload is cached, analytics and the ad page get no resume call.
		if (null != loginStatusInfo) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i(Tag, "onResume runOnUiThread");
					mActivityAnalytics.onResume();
					// The null check guards against a resume before init created the ad page, but
					// mActivityAnalytics above has no such check.
					if(mActivityAdPage != null){
						Log.i(Tag, "ActivityAdPage onResume in runOnUiThread");
						mActivityAdPage.onResume();
					}

					Log.i(Tag, "ActivityAdPage onResume end in runOnUiThread" + mActivityAdPage);
				}
			});
		}
		Log.i(Tag, "onResume end====");
	}

	@Override
	public void onPause(Activity activity) {
		Log.i(Tag, "onPause");
		mActivityAnalytics.onPause();
		Log.i(Tag, "onPause end");
	}
	
	@Override
	public void onRestart(Activity activity) {
		Log.i(Tag, "onRestart");
	}

	@Override
	public void onDestroy(Activity activity) {
		// The SDK is logged out and destroyed before the activity finishes, so it is not used
		// after teardown.
		BDGameSDK.logout();
		BDGameSDK.destroy();
		Log.i(Tag, "onDestroy");
		killProcess(activity);
	}
	
	@Override
	public void applicationDestroy(Activity activity) {
		Log.i(Tag, "applicationDestroy");
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(Tag, "onActivityResult");
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		Log.i(Tag, "onNewIntent");
	}
	
	private void killProcess(Activity activity){
		
		Log.i(Tag, "killProcess");
		// Only finishes the activity; nothing else is ended here.
		activity.finish();
	}
	
	@Override
	public void pay(final Activity activity, String payInfo){
		// The handler runs on the activity's main looper, so superPay and chargeFailResult run on
		// the UI thread.
		getChargeOrder(new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                String roleId = null, userId = null ,money = null, payOrderInfo = null, error = null;
                try {
                    payOrderInfo = (String) msg.obj;

                    JSONObject object = new JSONObject(payOrderInfo);
                    roleId = object.getString("roleId");
                    userId = object.getString("userId");
                    money = object.getString("money");
                    // Every key, error included, is read before the switch, so even a successful
                    // order lacking "error" jumps to the catch and is reported as a failure.
                    error = object.getString("error");
                    switch (msg.what) {
                        // what 1 passes the unchanged order string on to superPay; every other
                        // value reports a failed charge.
                        case 1:{
                            // 获取订单成功
                            Log.i(Tag, "get pay handleMessage " + msg.what + " payOrderInfo: " + payOrderInfo);
                            superPay(activity, payOrderInfo);
                            break;
                        }
                        case 0:{
                            // 获取订单失败
                            Log.e(Tag, "get pay handleMessage " + msg.what + " ERROR:" + error);
                            chargeFailResult(roleId, userId, money);
                            break;
                        }                          
                      default:{
                    	  // 获取订单失败
                    	  Log.e(Tag, "get pay handleMessage " + msg.what + " ERROR:" + error);
                    	  chargeFailResult(roleId, userId, money);
                    	  break;
                      }
                    }
                } catch (JSONException e) {
                    Log.e(Tag, "get pay handleMessage " + msg.what + " payOrderInfo:" + payOrderInfo + " JSONException:" + e);
                    // Fields not yet read when the exception hit are passed as null.
                    chargeFailResult(roleId, userId, money);
                }

                super.handleMessage(msg);
            }
        },payInfo);
	}

	@Override
	public void superPay(Activity activity, String payOrderInfo) {
		try
		{
			JSONObject payParams = new JSONObject(payOrderInfo);
			String roleId,userId,orderSn, goodsName, zoneId, money, totalAmount;

			roleId = payParams.getString("roleId");
			userId = payParams.getString("userId");
			orderSn = payParams.getString("orderId");             //订单号码,游戏中生成的订单号
			goodsName = payParams.getString("payName");
			zoneId = payParams.getString("zoneId");
			totalAmount = money = payParams.getString("money");
			// payId is read only so that an order without it fails parsing here.
			payParams.getString("payId");

			// An empty money string becomes "0" for the price, while money keeps the empty value
			// for failure reports.
			if(TextUtils.isEmpty(totalAmount)){
				totalAmount = "0";
			}

			PayOrderInfo orderInfo = new PayOrderInfo();
			orderInfo.setCooperatorOrderSerial(orderSn);
			orderInfo.setProductName(goodsName);
			// money is taken as a whole-number count for setTotalPriceCent; for example, "600"
			// passes 600.
			orderInfo.setTotalPriceCent(Long.parseLong(totalAmount));
			orderInfo.setRatio(1);
			JSONObject object = new JSONObject();
			object.put("roleId", roleId);
			object.put("zoneId", zoneId);
			object.put("gameOrder", orderSn);
			// The ext info carries roleId, zoneId and the game order number as gameOrder, so the
			// order can be matched with the game's records.
			orderInfo.setExtInfo(object.toString());
			BDGameSDK.pay(orderInfo, null, new IResponse<PayOrderInfo>() {
				@Override
				public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
					JSONObject result = new JSONObject();
					try {
						result.put("orderId", orderSn);
						result.put("roleId", roleId);
						// The amount in the success payload is re-read from payParams, not from
						// totalAmount, so an empty money string is sent as empty.
						result.put("money", payParams.getString("money"));
						// 0 reports success; -31 (failed) and -32 (submitted, outcome unknown)
						// both report a failed charge; other codes send no callback.
						switch (resultCode) {
							case 0:
								String s = "支付成功:" + resultDesc;
								payCallback("0", result.toString());
								break;
							case -31:
								s = "支付失败：" + resultDesc;
								Log.e(Tag, " pay result info: " + orderSn + " " + s);
								chargeFailResult(roleId, userId, money);

								break;
							case -32:
								s = "订单已经提交，支付结果未知";
								Log.e(Tag, " pay result info: " + orderSn + " " + s);
								chargeFailResult(roleId, userId, money);
								break;
						}
					}    catch (JSONException e) {
						Log.e(Tag, " pay result info: " + orderSn + " JSONE Exception " + e.getMessage());
						chargeFailResult(roleId, userId, money);
					}
				}
			});
		} catch (JSONException e) {
			Log.e(Tag, " pay result info: " + payOrderInfo + " JSONE Exception " + e.getMessage());
			// A malformed order string, or one missing any key read above, reports failure with
			// "0" for role, user and money.
			chargeFailResult("0", "0", "0");
		}
		// Logged as soon as the request is handed to the SDK; the outcome arrives later in the
		// callback.
		Log.d(Tag, "getChargeOrder complete");
	}
	
	@Override
	public void submitRoleData(Activity activity, String roleData) {
		Log.i(Tag, "submitRoleData: " + roleData);
	}
	
	@Override
	public void antiAddictionQuery(Activity activity, String userId) {

		Log.i(Tag, "antiAddictionQuery");

		JSONObject result = new JSONObject();
		try {
			// Returns a fixed result, status 2 and uid 0, without asking the SDK; the userId
			// argument is not used.
			result.put("status", 2);
			result.put("uid", 0);
			result.put("result", "success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(Tag, " anti addiction query result info: " + result.toString());
		antiAddictionCallback("0", result.toString());
	}

	@Override
	public void realNameRegister(Activity activity, String roleInfo) {

	}
	
	@Override
	public String getRegAddr(Activity activity) {
		
		String info = "";
		try {
			// Any exception from integrateUrl leaves the empty string as the result.
			info = integrateUrl(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
}
