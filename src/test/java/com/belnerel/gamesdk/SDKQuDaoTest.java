package com.belnerel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;

import gameserver.OrderServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKQuDaoTest {
	/**
	 * ORDER already carries an orderId, as superPay needs, whereas pay requests leave it out and
	 * get one from the server.
	 */
	private static final String ORDER = "{\"roleId\":\"r1\",\"userId\":\"u1\",\"orderId\":\"o1\",\"payName\":\"gems\","
			+ "\"zoneId\":\"z1\",\"money\":\"600\",\"payId\":\"p1\"}";

	private final List<String> results = new ArrayList<>();
	private Activity activity;
	private SDKQuDao sdk;

	@Before
	public void setUp() {
		BDGameSDK.destroy(); // the stand-in's state is static and outlives a test
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = new SDKQuDao();
		sdk.setResultListener((job, code, json) -> results.add(job + " " + code + " " + json));
	}

	@After
	public void unpay() throws Exception {
		// paid is static, so a test that sets it to true would otherwise leak a paid answer into
		// the tests that follow.
		setPaid(false);
	}

	/** Makes the billing stand-in answer paid: done by test code alone. */
	static void setPaid(boolean paid) throws Exception {
		// paid is private static with no setter, so reflection is the only way to change it, and
		// null is the target because the field is static.
		java.lang.reflect.Field field = BDGameSDK.class.getDeclaredField("paid");
		field.setAccessible(true);
		field.setBoolean(null, paid);
	}

	private String last() {
		return results.get(results.size() - 1);
	}

	private JSONObject lastJson(String jobAndCode) throws Exception {
		assertTrue(last(), last().startsWith(jobAndCode + " "));
		// Everything after "job code " is the JSON. For "login 0", parsing starts at index 8.
		return new JSONObject(last().substring(jobAndCode.length() + 1));
	}

	private JSONObject loggedIn() throws Exception {
		sdk.init(activity);
		sdk.login(activity);
		return lastJson("login 0");
	}

	private boolean logged(String message) {
		// ShadowLog keeps the android.util.Log calls made during the test, and "bosssdk" is the
		// tag ABossFunction logs under.
		return ShadowLog.getLogsForTag("bosssdk").stream().anyMatch(item -> item.msg.equals(message));
	}

	@Test
	public void appStartCreatesTheApplicationFromTheManifest() {
		// Robolectric creates the application class named in the test manifest before any test
		// runs.
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaiDuSDKApplication);
		assertTrue(logged("BaiDuSDKApplication onCreate"));
	}

	@Test
	public void initSetsTheSdkUpFromTheShippedConfig() {
		sdk.init(activity);
		assertEquals("init 0 {\"result\":\"init sdk SUCCESS\"}", last());
		BDGameSDKSetting setting = BDGameSDK.setting;
		assertEquals(10000001, setting.appId);
		assertEquals("replace-with-the-game-app-key", setting.appKey);
		assertEquals(BDGameSDKSetting.Domain.DEBUG, setting.domain);
		assertEquals(BDGameSDKSetting.Orientation.LANDSCAPE, setting.orientation);
		assertNotNull(BDGameSDK.changeAccountListener);
		assertNotNull(BDGameSDK.sessionInvalidListener);
	}

	@Test
	public void initChoosesReleaseAndPortraitFromOtherConfigValues() throws Exception {
		// debugMode "no" and orientation "1" must give RELEASE and PORTRAIT, the opposite of what
		// the shipped config gives.
		sdk.APPINFO = new JSONObject("{\"appId\":7,\"appKey\":\"k\",\"debugMode\":\"no\",\"orientation\":\"1\"}");
		sdk.init(activity);
		assertEquals(BDGameSDKSetting.Domain.RELEASE, BDGameSDK.setting.domain);
		assertEquals(BDGameSDKSetting.Orientation.PORTRAIT, BDGameSDK.setting.orientation);
	}

	@Test
	public void loginReportsTheAccountAndReplaysItWhileLoggedIn() throws Exception {
		JSONObject info = loggedIn();
		assertEquals("success", info.getString("result"));
		assertEquals("1001", info.getString("pid"));
		assertEquals("android 15", info.getString("os"));
		assertEquals("02:00:00:00:00:00", info.getString("mac"));
		assertEquals("", info.getString("imei"));
		JSONObject auth = info.getJSONObject("authInfo");
		assertEquals(BDGameSDK.getLoginUid(), auth.getString("userId"));
		assertEquals(BDGameSDK.getLoginAccessToken(), auth.getString("accessToken"));
		assertEquals("4.0.0", auth.getString("ver"));

		String first = last();
		sdk.login(activity);
		assertEquals(3, results.size());
		assertEquals(first, last());

		// The session lives in BDGameSDK's static fields, so a new instance still reports the same
		// uid.
		sdk = new SDKQuDao(); // e.g. after a restart: the SDK keeps its session, no payload is cached
		sdk.setResultListener((job, code, json) -> results.add(job + " " + code + " " + json));
		sdk.init(activity);
		sdk.login(activity);
		assertEquals(BDGameSDK.getLoginUid(), lastJson("login 0").getJSONObject("authInfo").getString("userId"));
	}

	@Test
	public void loginFailsWithCode2WhenTheSdkIsDestroyed() throws Exception {
		loggedIn();
		sdk.sysLogout(activity);
		sdk.login(activity);
		assertEquals("fail", lastJson("login 2").getString("result"));
	}

	@Test
	public void logoutShowsOneFloatAndKeepsTheAccount() throws Exception {
		loggedIn();
		ViewGroup content = activity.findViewById(android.R.id.content);
		sdk.logout(activity);
		sdk.logout(activity);
		// The two logouts leave one child, because showFloat adds its view only once.
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof TextView);
		assertTrue(content.getChildAt(0).isShown());
		assertTrue(BDGameSDK.isLogined());
	}

	@Test
	public void sysLogoutLogsOutAndDestroysTheSdk() throws Exception {
		loggedIn();
		sdk.sysLogout(activity);
		assertEquals("logout 0 {}", last());
		assertFalse(BDGameSDK.isLogined());
		assertNull(BDGameSDK.setting);
	}

	@Test
	public void userSwitchLogsOut() throws Exception {
		loggedIn();
		sdk.userSwitch(activity);
		assertEquals("userSwitch 0 {}", last());
		assertFalse(BDGameSDK.isLogined());
	}

	@Test
	public void accountChangeFromTheFloatKeepsTheNewAccount() throws Exception {
		loggedIn();
		// This plays the float's account change with result code 0, which the float itself would
		// send.
		BDGameSDK.changeAccountListener.onResponse(0, "", null);
		assertEquals("userSwitch 0 {\"result\":\"change user account success\"}", last());
		sdk.login(activity);
		assertEquals(BDGameSDK.getLoginUid(), lastJson("login 0").getJSONObject("authInfo").getString("userId"));
	}

	@Test
	public void accountChangeCancelledFromTheFloatLogsInAgain() throws Exception {
		String before = loggedIn().getJSONObject("authInfo").getString("userId");
		BDGameSDK.logout();
		BDGameSDK.changeAccountListener.onResponse(-21, "", null);
		String after = lastJson("login 0").getJSONObject("authInfo").getString("userId");
		assertNotEquals(before, after);
	}

	@Test
	public void sessionExpiredIsReportedAsAnAccountChange() throws Exception {
		loggedIn();
		BDGameSDK.sessionInvalidListener.onResponse(0, "", null);
		assertEquals("userSwitch 0 {\"result\":\"change user account success\"}", last());
	}

	@Test
	public void superPayBuildsTheOrderAndReportsUnpaidAsAChargeFailure() throws Exception {
		sdk.init(activity);
		sdk.superPay(activity, ORDER);
		// Money "600" arrives as 600 cents with ratio 1, and extInfo carries roleId, zoneId and
		// the game's orderId.
		assertEquals(600, BDGameSDK.order.totalPriceCent);
		assertEquals(1, BDGameSDK.order.ratio);
		assertEquals("o1", BDGameSDK.order.cooperatorOrderSerial);
		assertEquals("gems", BDGameSDK.order.productName);
		assertEquals("{\"roleId\":\"r1\",\"zoneId\":\"z1\",\"gameOrder\":\"o1\"}", BDGameSDK.order.extInfo);
		assertEquals("pay 1 {\"roleId\":\"r1\",\"userId\":\"u1\",\"money\":\"600\",\"result\":\"fail\"}", last());
	}

	@Test
	public void superPayReportsPaidAndMissingKeys() throws Exception {
		sdk.init(activity);
		setPaid(true);
		sdk.superPay(activity, ORDER);
		assertEquals("pay 0 {\"orderId\":\"o1\",\"roleId\":\"r1\",\"money\":\"600\"}", last());

		// Putting null removes payId from the JSON, and the failure then carries "0" for roleId,
		// userId and money.
		sdk.superPay(activity, new JSONObject(ORDER).put("payId", null).toString());
		assertEquals("pay 1 {\"roleId\":\"0\",\"userId\":\"0\",\"money\":\"0\",\"result\":\"fail\"}", last());
	}

	private void payThrough(OrderServer server) throws Exception {
		sdk.onCreate(activity);
		// onCreate runs first so APPINFO exists. The port is the server's free one.
		sdk.APPINFO.put("serverUrl", "http://127.0.0.1:" + server.getPort() + "/");
		int count = results.size();
		sdk.pay(activity, "{\"roleId\":\"r1\",\"userId\":\"u1\",\"payName\":\"gems\",\"zoneId\":\"z1\","
				+ "\"money\":\"600\",\"payId\":\"p1\"}");
		// The wait ends as soon as any new result arrives after count.
		ExampleHost.awaitMainLooper(() -> results.size() > count);
	}

	@Test
	public void payFetchesTheOrderFromTheServerThenPays() throws Exception {
		OrderServer server = new OrderServer(0);
		try {
			sdk.init(activity);
			payThrough(server);
			assertEquals("pay 1 {\"roleId\":\"r1\",\"userId\":\"u1\",\"money\":\"600\",\"result\":\"fail\"}", last());
			String serverOrder = BDGameSDK.order.cooperatorOrderSerial;
			// 36 is the length of the UUID string OrderServer puts in orderId, so the serial came
			// from the server and not from the request, which has no orderId.
			assertEquals(36, serverOrder.length());

			setPaid(true);
			payThrough(server);
			JSONObject paid = lastJson("pay 0");
			// Each pay fetches a new order, so the second serial differs from the first.
			assertNotEquals(serverOrder, paid.getString("orderId"));
			assertEquals(BDGameSDK.order.cooperatorOrderSerial, paid.getString("orderId"));
			assertEquals("r1", paid.getString("roleId"));
			assertEquals("600", paid.getString("money"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void payFailsTheChargeWhenTheServerCannotBeReached() throws Exception {
		OrderServer server = new OrderServer(0);
		// With the server stopped, the connection fails, getChargeOrder sends what 0, and the
		// charge fails without reaching BDGameSDK.pay, which is why the order stays null.
		server.stop();
		BDGameSDK.order = null;
		sdk.init(activity);
		payThrough(server);
		assertEquals("pay 1 {\"roleId\":\"r1\",\"userId\":\"u1\",\"money\":\"600\",\"result\":\"fail\"}", last());
		assertNull(BDGameSDK.order);
	}

	@Test
	public void antiAddictionQueryAnswersAdult() {
		sdk.antiAddictionQuery(activity, "u1");
		assertEquals("antiAddiction 0 {\"status\":2,\"uid\":0,\"result\":\"success\"}", last());
	}

	@Test
	public void getRegAddrMakesTheAddressOrGivesEmpty() throws Exception {
		sdk.onCreate(activity);
		// The port 18720 comes from the shipped config's serverUrl, and type 3 adds "register".
		// Without serverUrl, integrateUrl throws and getRegAddr gives "".
		assertEquals("http://127.0.0.1:18720/register", sdk.getRegAddr(activity));
		sdk.APPINFO = new JSONObject("{\"appId\":7}");
		assertEquals("", sdk.getRegAddr(activity));
	}

	@Test
	public void lifecycleResumesAfterLoginAndDestroyFinishes() throws Exception {
		sdk.onCreate(activity);
		assertNotNull(sdk.APPINFO);
		sdk.init(activity);
		sdk.onResume(activity);
		// onResume does its UI-thread work only once the user is logged in, so nothing is logged
		// before login.
		assertFalse(logged("onResume runOnUiThread"));
		sdk.login(activity);
		sdk.onResume(activity);
		assertTrue(logged("onResume runOnUiThread"));
		sdk.onPause(activity);
		sdk.onStop(activity);
		sdk.onDestroy(activity);
		assertFalse(BDGameSDK.isLogined());
		// onDestroy logs out and finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
