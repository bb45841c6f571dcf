/*
 * Runs the app under Robolectric against the SDK and Lua-bridge stubs, which record every call in
 * static lists. Each test drives the activity through callPlatform or the lifecycle controller,
 * answers the SDK by calling a recorded listener, and checks what reached the SDK or the game.
 * Posted tasks run and time moves only when a test idles the main looper or advances the clock.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class Ky37PlatformTest {
	private ActivityController<Cocos2dxActivity> controller;

	/** Starts the app as Android does: the manifest's launcher activity. */
	@Before
	public void launch() {
		// The stubs' state is static and outlives a test, so it is reset before the activity is
		// created.
		SQwanCore.isInitSqwan = false;
		SQwanCore.calls.clear();
		Cocos2dxLuaJavaBridge.calls.clear();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Cocos2dxActivity.class.getName(), launcher.getComponent().getClassName());
		controller = Robolectric.buildActivity(Cocos2dxActivity.class, launcher).create();
	}

	private static List<Object> lastCall(String name) {
		// Scans the whole list so the latest matching call wins; null when no call has that name.
		List<Object> found = null;
		for (List<Object> call : SQwanCore.calls) {
			if (call.get(0).equals(name)) found = call;
		}
		return found;
	}

	/** Plays the player in the SDK's own screen: the listener kept by its last call of that name. */
	private static SQResultListener listenerOf(String name) {
		List<Object> call = lastCall(name);
		// The stub records the listener as the last argument of every call that takes one.
		return (SQResultListener) call.get(call.size() - 1);
	}

	/** What reached the game through the Lua bridge, as "type data". */
	private static List<String> game() {
		List<String> reached = new ArrayList<String>();
		// An empty answer leaves a trailing space, as in "INITCOMPLETE ".
		for (String[] call : Cocos2dxLuaJavaBridge.calls) reached.add(call[0] + " " + call[1]);
		return reached;
	}

	private boolean gameViewFocused() {
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		return content.getChildAt(0).isFocused();
	}

	private static void idleFor(long millis) {
		// Runs the main looper's tasks due within millis, including the stub init's posted
		// success, and moves the clock with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void initCompleteWhenGameAsksBeforeSdkAnswers() {
		// init ran during onCreate, but its success is still queued; INITCOMPLETE waits for both
		// it and the game's initSDK, in either order, as the next test shows.
		assertEquals("YOUR_APP_KEY", lastCall("init").get(2));
		assertEquals("", Cocos2dxActivity.callPlatform("initSDK"));
		assertEquals(Arrays.asList(), game());
		idleFor(0);
		assertEquals(Arrays.asList("INITCOMPLETE "), game());
		assertTrue(gameViewFocused());
	}

	@Test
	public void initCompleteWhenSdkAnswersBeforeGameAsks() {
		idleFor(0);
		assertTrue(SQwanCore.isInitSqwan);
		assertEquals(Arrays.asList(), game());
		Cocos2dxActivity.callPlatform("initSDK");
		assertEquals(Arrays.asList("INITCOMPLETE "), game());
		assertTrue(gameViewFocused());
	}

	@Test
	public void sdkIdAndLoginCarryKuyouIds() {
		// The login answer is the pid, then a query built from the SDK bundle, the device id as
		// kycode and the fixed ky_id 1004.
		assertEquals("207", Cocos2dxActivity.callPlatform("getSDKId"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		Cocos2dxActivity.callPlatform("showLoginPage");
		Bundle login = new Bundle();
		login.putString("token", "tk");
		login.putString("pid", "37");
		login.putString("gid", "1001");
		listenerOf("login").onSuccess(login);
		assertEquals(Arrays.asList("SDKLOGINSUCCESS 37|token=tk&sdk_id=37&gid=1001"
				+ "&kycode=860000000000001&ky_id=1004"), game());
	}

	@Test
	public void sdkFailuresShowItsMessageAndReachNothing() {
		Cocos2dxActivity.callPlatform("showLoginPage");
		// A failure shows the SDK's message as a toast and sends the game nothing.
		listenerOf("login").onFailture(1, "login failed");
		assertEquals("login failed", ShadowToast.getTextOfLatestToast());
		Cocos2dxActivity.callPlatform("loginOut");
		listenerOf("changeAccount").onFailture(2, "switch failed");
		assertEquals("switch failed", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), game());
	}

	@Test
	public void payHandsTheSdkTheMappedOrder() {
		// Fields f3, f6 and f10 to f12 go nowhere; 5 and 7 reach the SDK as ints, while the fixed
		// text, "1004" and the last int, 10, match no field. subList(2, 13) skips the name and
		// context and stops before the listener.
		Cocos2dxActivity.callPlatform("pay|f1|f2|f3|f4|5|f6|7|f8|f9|f10|f11|f12|f13");
		assertEquals(Arrays.asList("f9", "f8", "钻石", "f1", "f13", "1004", "f2", "f4", 5, 7, 10),
				lastCall("pay").subList(2, 13));
	}

	@Test
	public void logoutAndSdkAccountSwitchGiveLogout() {
		// loginOut asks the SDK to change account; both that success and the switch-account
		// listener registered at startup give LOGOUT.
		Cocos2dxActivity.callPlatform("loginOut");
		listenerOf("changeAccount").onSuccess(new Bundle());
		listenerOf("setSwitchAccountListener").onSuccess(new Bundle());
		assertEquals(Arrays.asList("LOGOUT ", "LOGOUT "), game());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> roleInfo(String name) {
		return (Map<String, String>) lastCall(name).get(1);
	}

	@Test
	public void roleDataReachesTheSdkWithCachedFields() {
		// setPlayerInfo caches level, balance, server name, party and VIP level; enterGameServer
		// sends them with its own server id, role id and name, which take precedence over s1, u1
		// and nick.
		Cocos2dxActivity.callPlatform("sendData|setPlayerInfo|u1|nick|3|100|s1|server one|party|2|name");
		Cocos2dxActivity.callPlatform("sendData|enterGameServer|s2|u2|hero");
		assertEquals("{balance=100, partyName=party, roleId=u2, roleLevel=3, roleName=hero, serverId=s2, "
				+ "serverName=server one, vipLevel=2}", new TreeMap<String, String>(roleInfo("submitRoleInfo")).toString());
		Cocos2dxActivity.callPlatform("sendData|createRole|knight");
		assertEquals("knight", roleInfo("creatRoleInfo").get("roleName"));
		Cocos2dxActivity.callPlatform("sendData|levelChange|paladin|4");
		Map<String, String> upgraded = roleInfo("upgradeRoleInfo");
		// levelChange sends the name and level given and keeps the role id cached from
		// enterGameServer.
		assertEquals("paladin 4 u2", upgraded.get("roleName") + " " + upgraded.get("roleLevel") + " " + upgraded.get("roleId"));
		int sent = SQwanCore.calls.size();
		// An unknown sendData kind reaches the SDK not at all.
		Cocos2dxActivity.callPlatform("sendData|unknown|x");
		assertEquals(sent, SQwanCore.calls.size());
	}

	@Test
	public void exitDialogCancelKeepsPlaying() {
		Cocos2dxActivity.callPlatform("pressBack");
		// Cancel in the exit dialog arrives as onFailture; it shows a toast and leaves the
		// activity running.
		listenerOf("showExitDailog").onFailture(0, "");
		assertEquals("取消登出，继续游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void resumeAfterLongerPauseThanGameSetGivesLogout() {
		controller.start().resume();
		// Lets init succeed, so a long pause is answered with LOGOUT rather than with a new init.
		idleFor(0);
		Cocos2dxActivity.callPlatform("setRestartTime|1000");
		controller.pause();
		// 500 ms paused is under the 1000 ms limit, so resume sends nothing.
		idleFor(500);
		controller.resume();
		assertEquals(Arrays.asList(), game());
		// A non-numeric value and a missing one; the test only checks that a 1500 ms pause still
		// gives LOGOUT after them.
		Cocos2dxActivity.callPlatform("setRestartTime|soon");
		Cocos2dxActivity.callPlatform("setRestartTime");
		controller.pause();
		idleFor(1500);
		controller.resume();
		assertEquals(Arrays.asList("LOGOUT "), game());
	}

	@Test
	public void resumeAfterLongPauseInitsSdkAgainWhenNotInited() {
		controller.start().resume();
		Cocos2dxActivity.callPlatform("setRestartTime|1000");
		controller.pause();
		SQwanCore.calls.clear();
		// Moves the clock without running posted tasks, so init's success stays queued and
		// isInitSqwan stays false.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		controller.resume();
		assertEquals(Arrays.asList(), game());
		assertFalse(SQwanCore.isInitSqwan);
		// With the SDK not inited, a long pause makes resume call init again instead of sending
		// LOGOUT.
		assertEquals("YOUR_APP_KEY", lastCall("init").get(2));
	}

	@Test
	public void lifecycleReachesTheSdk() {
		SQwanCore.calls.clear();
		// The expected names show onStart again after onRestart, and the adapter's doDestroy
		// reaching the SDK as onDestroy.
		controller.start().resume().pause().stop().restart().resume();
		Intent data = new Intent("result");
		controller.get().onActivityResult(1, 2, data);
		Intent intent = new Intent("new");
		controller.newIntent(intent);
		controller.pause().stop().destroy();
		List<String> names = new ArrayList<String>();
		for (List<Object> call : SQwanCore.calls) names.add((String) call.get(0));
		assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
				"onResume", "onActivityResult", "onNewIntent", "onPause", "onStop", "onDestroy"), names);
		assertEquals(Arrays.asList("onActivityResult", 1, 2, data), lastCall("onActivityResult"));
		assertEquals(Arrays.asList("onNewIntent", intent), lastCall("onNewIntent"));
	}
}
