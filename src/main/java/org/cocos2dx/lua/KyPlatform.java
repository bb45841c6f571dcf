/*
 * Gives every game call and lifecycle event a do-nothing default, so an adapter overrides only
 * what its SDK uses while callPlatform can still call any method on it.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the SDK adapters: holds the activity and answers every game call with its default.
 * An adapter such as Ky37Platform overrides what its SDK needs.
 */
public class KyPlatform {
	/**
	 * Null until Cocos2dxActivity.onCreate calls setActivity, which it does before the adapter's
	 * own onCreate.
	 */
	protected Cocos2dxActivity _activity;

	public void setActivity(Cocos2dxActivity activity) {
		this._activity = activity;
	}

	/**
	 * callPlatform turns this into the string "0".
	 */
	public int getSDKId() {
		return 0;
	}

	public String initSDK(String[] datas) {
		return "";
	}

	public void onCreate(Bundle savedInstanceState) {}

	public void onStart() {}

	public void onRestart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public String doDestroy() {
		return "";
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onNewIntent(Intent intent) {}

	public String showLoginPage(String[] datas) {
		return "";
	}

	public String pay(String[] datas) {
		return "";
	}

	public String loginOut() {
		return "";
	}

	public String sendData(String[] datas) {
		return "";
	}

	public String pressBack(String[] datas) {
		return "";
	}

	public String setRestartTime(String[] datas) {
		return "";
	}
}
