/*
 * Hosts the game and bridges it to an SDK adapter. onCreate shows a focusable view, builds a
 * Ky37Platform into the static platform field and forwards every later lifecycle event to it. The
 * Lua bridge calls callPlatform with a '|'-joined string whose first field names the adapter
 * method. Quick answers come back as the return value; later ones reach Lua through callback.
 * Every static entry needs onCreate to have run first, since platform is only set there.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The game's activity: starts the SDK adapter, forwards the lifecycle to it, takes the game's
 * calls from the Lua bridge and answers the game through it.
 */
public class Cocos2dxActivity extends Activity {
	/**
	 * Names of the game's Lua global functions, passed as type to callback; the tests see
	 * INITCOMPLETE and LOGOUT reach the game with empty data.
	 */
	public static final String INITCOMPLETE = "INITCOMPLETE";
	public static final String LOGOUT = "LOGOUT";
	public static final String SDKLOGINSUCCESS = "SDKLOGINSUCCESS";
	/** Joins the fields of a game call and of an answer; the login query string holds no '|'. */
	private static final String SEPARATOR = "|";

	/**
	 * Static so the static callPlatform can reach it; each onCreate replaces it, so calls go to
	 * the adapter of the activity created last.
	 */
	private static KyPlatform platform;
	/** The engine draws the game into this view. */
	private View gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.gameView = new View(this);
		// Lets requestFocus take focus while the device is in touch mode.
		this.gameView.setFocusableInTouchMode(true);
		setContentView(this.gameView);
		platform = new Ky37Platform();
		// Set before the adapter's onCreate so that it can already use the activity there.
		platform.setActivity(this);
		platform.onCreate(savedInstanceState);
	}

	/** The Lua bridge's entry: "name|field|field..." calls the platform method of that name. */
	public static String callPlatform(String param) {
		// Pattern.quote is needed because a bare '|' is a regex alternation, and limit -1 keeps
		// trailing empty fields: "pay|a||" gives ["pay", "a", "", ""]. Adapters get the whole
		// array, so their own fields start at index 1.
		String[] datas = param.split(Pattern.quote(SEPARATOR), -1);
		// An unknown name, or an empty param, answers the empty string.
		switch (datas[0]) {
		case "initSDK": return platform.initSDK(datas);
		case "getSDKId": return String.valueOf(platform.getSDKId());
		case "showLoginPage": return platform.showLoginPage(datas);
		case "pay": return platform.pay(datas);
		case "loginOut": return platform.loginOut();
		case "sendData": return platform.sendData(datas);
		case "pressBack": return platform.pressBack(datas);
		case "setRestartTime": return platform.setRestartTime(datas);
		default: return "";
		}
	}

	/**
	 * Joins the fields of an answer, e.g. ["37", "token=tk"] gives "37|token=tk"; an empty list
	 * gives the empty string.
	 */
	public static String listToStr(ArrayList<String> list) {
		return String.join(SEPARATOR, list);
	}

	/** Hands an answer to the game's Lua function named by type. */
	public void callback(String type, String data) {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(type, data);
	}

	public void requestFocus() {
		this.gameView.requestFocus();
	}

	public String getImei() {
		return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	@Override
	protected void onStart() {
		super.onStart();
		platform.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		platform.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		platform.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		platform.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		platform.doDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		platform.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		platform.onNewIntent(intent);
	}
}
