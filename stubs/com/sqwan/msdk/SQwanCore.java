// Stand-in for the 37wan SQwan SDK (sign-in and billing; not served by any registry, not rebuilt).
// It keeps each call with its arguments, the listener last, in calls; a run answers a kept
// listener as the player would in the SDK's own screens.
package com.sqwan.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sqwan.msdk.api.SQResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SQwanCore {
	public static boolean isInitSqwan = false;
	/** Each call: its name, then its arguments. */
	public static final List<List<Object>> calls = new ArrayList<List<Object>>();
	private static final SQwanCore instance = new SQwanCore();

	public static SQwanCore getInstance() {
		return instance;
	}

	private void record(Object... call) {
		calls.add(Arrays.asList(call));
	}

	/** Succeeds after the SDK's own work, through the main thread's queue. */
	public void init(Context context, String appKey, final SQResultListener listener) {
		record("init", context, appKey, listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				isInitSqwan = true;
				listener.onSuccess(new Bundle());
			}
		});
	}

	public void setSwitchAccountListener(SQResultListener listener) {
		record("setSwitchAccountListener", listener);
	}

	public void login(Activity activity, SQResultListener listener) {
		record("login", activity, listener);
	}

	public void changeAccount(Activity activity, SQResultListener listener) {
		record("changeAccount", activity, listener);
	}

	public void showExitDailog(Activity activity, SQResultListener listener) {
		record("showExitDailog", activity, listener);
	}

	/** Billing is not rebuilt: every order answers unpaid. */
	public void pay(Context context, String s1, String s2, String s3, String s4, String s5, String s6,
			String s7, String s8, int i1, int i2, int i3, SQResultListener listener) {
		record("pay", context, s1, s2, s3, s4, s5, s6, s7, s8, i1, i2, i3, listener);
		listener.onFailture(-1, "unpaid");
	}

	public void submitRoleInfo(Map<String, String> infos) {
		record("submitRoleInfo", infos);
	}

	public void creatRoleInfo(Map<String, String> infos) {
		record("creatRoleInfo", infos);
	}

	public void upgradeRoleInfo(Map<String, String> infos) {
		record("upgradeRoleInfo", infos);
	}

	public void onStart() {
		record("onStart");
	}

	public void onRestart() {
		record("onRestart");
	}

	public void onResume() {
		record("onResume");
	}

	public void onPause() {
		record("onPause");
	}

	public void onStop() {
		record("onStop");
	}

	public void onDestroy() {
		record("onDestroy");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		record("onActivityResult", requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		record("onNewIntent", intent);
	}
}
