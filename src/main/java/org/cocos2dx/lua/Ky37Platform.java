/*
 * Connects the game's platform layer to the SQwanCore SDK for initialisation, login, payment,
 * account switching, role reporting and the exit dialog, and reports back to the engine through
 * `_activity.callback` with codes such as INITCOMPLETE, SDKLOGINSUCCESS and LOGOUT. Most SDK calls
 * are posted to the UI thread with `runOnUiThread`. The activity lifecycle hooks forward each
 * event to the SDK. `onPause` and `onResume` together time how long the app was in the background,
 * and if that exceeds `restartTime` the player is logged out or the SDK is initialised again. Role
 * details are cached in fields by `sendData` and sent as one map built by `getUploadInfo`.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Ky37Platform extends KyPlatform{
	private String TAG = "#kuyou";
	private String appkey = "YOUR_APP_KEY";
	
	/**
	 * INITCOMPLETE is sent only when both flags are true: `inited` is set by the SDK's success
	 * callback, and `isNeedInited` by the engine's `initSDK` request. Either one may come first.
	 */
	private boolean inited = false;
	private boolean isNeedInited = false;
	private boolean showingLogin = false;
	private int _kuyouId = 1004;
	/**
	 * Zero means no pause has been recorded yet, so `onResume` skips the background-time check.
	 */
	private Long pauseTime = 0l;
	/**
	 * Milliseconds. `setRestartTime` overwrites it, and `onResume` compares it with the time spent
	 * paused.
	 */
	private Long restartTime = 999999999000l;
	private String channelId;
	private String userId;
	private String nick;
	private String level;
	private String gold;
	private String serverId;
	private String serverName;
	private String uniteName;
	private String vipLevel;
	private String userName;

	@Override
	public int getSDKId() {
		return 207;
	}
	
	public int getKuyouId() {
		return this._kuyouId;
	}
	
	@Override
	public String initSDK(String[] datas) {
		// If the SDK has already reported success, this call sends INITCOMPLETE at once. Otherwise
		// the SDK's success callback sends it later through `chkInitComplete`.
		this.isNeedInited = true;
		this.chkInitComplete();
		return "";
	}
	
	private void chkInitComplete() {
		if (this.isNeedInited && this.inited) {
			this._activity.callback(Cocos2dxActivity.INITCOMPLETE, "");
			this._activity.requestFocus();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skips a second SDK init when the SDK's own static flag says it is already initialised.
		if (SQwanCore.isInitSqwan == false) {
			this.initGameSdk();
		}
	}
	
	private void initGameSdk() {
		SQwanCore.getInstance().init(this._activity, this.appkey, new SQResultListener() {
	          @Override
	          public void onSuccess(Bundle bundle) {
	            inited = true;
	            chkInitComplete();		        
	          }

	          @Override
	          public void onFailture(int errorCode, String errorMsg) {
	            Toast.makeText(_activity, "初始化失败", Toast.LENGTH_SHORT).show();
	          }
	        }
		);
		// An account switch started from the SDK's own UI is reported to the engine as a LOGOUT,
		// the same as `loginOut`.
		SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {
			@Override
			public void onSuccess(Bundle data) {
				_activity.callback(Cocos2dxActivity.LOGOUT, "");
			}

			@Override
			public void onFailture(int errorCode, String errorMsg) {
				System.out.println(errorMsg);
				Toast.makeText(_activity, errorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
        this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	SQwanCore.getInstance().onResume();
            }
        });
		// Worked example: paused at 1,000,000 ms and resumed at 1,090,000 ms gives `diffTime`
		// 90,000. With `restartTime` set to 60,000, the branch runs and the engine gets LOGOUT, or
		// the SDK is initialised again if it is not marked as initialised.
		if (this.pauseTime > 0) {
			Long diffTime = (System.currentTimeMillis() - this.pauseTime);
			Log.d(this.TAG, String.format("#resume diffTime is:" + diffTime + ", restartTime is:" + this.restartTime));
			if (diffTime > this.restartTime) {
				if(SQwanCore.isInitSqwan == true) {
					Log.d(this.TAG, "#resume call LOGOUT");
					this._activity.callback(Cocos2dxActivity.LOGOUT, "");
				} else {
					Log.d(this.TAG, "#resume call initGameSdk");
					this.initGameSdk();
				}
			}
		}
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	SQwanCore.getInstance().onStart();
            }
        });
	}
	
	@Override 
	public void onRestart() {
		super.onRestart();
		this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	SQwanCore.getInstance().onRestart();
            }
        });
	}
	
	@Override
	public void onPause() {
		super.onPause();
        this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	SQwanCore.getInstance().onPause();
            }
        });
		// Recorded on every pause, so the next `onResume` measures only the most recent background
		// period.
		this.pauseTime = System.currentTimeMillis();
		Log.d(this.TAG, String.format("#pauseTime is:" + this.pauseTime));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	SQwanCore.getInstance().onStop();
            }
        });
	}
	
	@Override
	public String doDestroy() {
		super.doDestroy();
		this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	SQwanCore.getInstance().onDestroy();
            }
        });
		return "";
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        });
    }
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	SQwanCore.getInstance().onNewIntent(intent);
            }
        });
    }
	
	@Override
	public String showLoginPage(String[] datas) {
		this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	SQwanCore.getInstance().login(_activity, new SQResultListener() {
					@Override
					public void onSuccess(Bundle data) {
						// The payload always starts with "37". If reading the bundle throws, the
						// list holds only that entry and SDKLOGINSUCCESS is still sent.
						ArrayList<String> list = new ArrayList<String>();
			    		list.add("37");
			    		try{
			    			String token = data.getString("token");
			    			String pid = data.getString("pid");
			    			String gid = data.getString("gid");
			    			int kyid = getKuyouId();
			    			// Builds a query-style string, for example
			    			// token=t1&sdk_id=5&gid=9&kycode=<device IMEI>&ky_id=1004, with
			    			// `ky_id` taken from `getKuyouId`.
			    			list.add("token=" + token + "&sdk_id=" + pid + "&gid=" + gid + "&kycode=" + _activity.getImei() + "&ky_id=" + kyid);
			    			_activity.requestFocus();
			    		}catch(Exception ex){
			    			ex.printStackTrace();
			    		}
			    		_activity.callback(Cocos2dxActivity.SDKLOGINSUCCESS, Cocos2dxActivity.listToStr(list));
					}

					@Override
					public void onFailture(int errorCode, String errorMsg) {
						System.out.println(errorMsg);
						Toast.makeText(_activity, errorMsg, Toast.LENGTH_LONG).show();
					}
				});
            }
        });
		return "";
	}
	
	@Override
	public String pay(String[] datas) {
        this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	// datas[5] and datas[7] must be integer strings, or parseInt throws on the UI
            	// thread.
            	SQwanCore.getInstance().pay(_activity, datas[9], datas[8], "钻石", datas[1], datas[13], getKuyouId()+"", datas[2], datas[4], Integer.parseInt(datas[5]), Integer.parseInt(datas[7]), 10, new SQResultListener() {
					@Override
					public void onSuccess(Bundle data) {
						_activity.requestFocus();
					}

					@Override
					public void onFailture(int errorCode, String errorMsg) {}
				});
            }
        });
		return "";
	}
	
	@Override
	public String loginOut() {
        this._activity.runOnUiThread(new Runnable() {
            public void run() {
            	// The engine gets LOGOUT only when the SDK reports that the account switch
            	// succeeded. Failures show the SDK's message in a toast.
            	SQwanCore.getInstance().changeAccount(_activity, new SQResultListener() {

					@Override
					public void onSuccess(Bundle data) {
						String msg = "主动切换账号成功:" + "\ntoken:" + data.getString("token") + "\n gid:" + data.getString("gid")
							      + "\n pid:" + data.getString("pid");
						System.out.println("#退出登录成功：" + msg);
						_activity.callback(Cocos2dxActivity.LOGOUT, "");
					}

					@Override
					public void onFailture(int errorCode, String errorMsg) {
						System.out.println(errorMsg);
						Toast.makeText(_activity, errorMsg, Toast.LENGTH_LONG).show();
					}
				});
            }
        });
		// Returns straight away with the base class result, before the posted SDK call has run or
		// called back.
		return super.loginOut();
	}
	
	@Override
	public String sendData(String[] datas) {
        this._activity.runOnUiThread(new Runnable() {
            public void run() {
                // datas[1] names the action, and the indices of later fields depend on it.
                // setPlayerInfo needs at least 11 entries and only caches values. Unknown names
                // are ignored.
                String callFunc = datas[1];
                if (callFunc.equals("setPlayerInfo")) {
    				userId = datas[2]; 
    				nick = datas[3]; 
    				level = datas[4]; 
    				gold = datas[5]; 
    				serverId = datas[6]; 
    				serverName = datas[7]; 
    				uniteName = datas[8]; 
    				vipLevel = datas[9]; 
    				userName = datas[10];
    			} else if (callFunc.equals("enterGameServer")) {
    				serverId = datas[2]; 
    				userId = datas[3]; 
    				nick = datas[4]; 
    				// The map also includes `serverName`, `level`, `gold`, `uniteName` and
    				// `vipLevel` as they were last cached, which happens only in `setPlayerInfo`.
    				// Until that runs, those map values are null.
    				SQwanCore.getInstance().submitRoleInfo(getUploadInfo());
    			} else if (callFunc.equals("createRole")) {
    				nick = datas[2]; 
    				SQwanCore.getInstance().creatRoleInfo(getUploadInfo());
    			} else if (callFunc.equals("levelChange")) {
    				nick = datas[2]; 
    				level = datas[3];
    				SQwanCore.getInstance().upgradeRoleInfo(getUploadInfo());
    			}
            }
        });
    	return "";
	}
	
	/**
	 * Builds a new map from the cached role fields each time, so every report sends the latest
	 * values. `userId` is sent as `roleId`, and `userName` is never included.
	 */
	private HashMap<String, String> getUploadInfo() {
		HashMap<String, String> infos = new HashMap<String, String>();
        infos.put("serverId", serverId);
        infos.put("serverName", serverName);
        infos.put("roleId", userId);
        infos.put("roleName", nick);
        infos.put("roleLevel", level);
        infos.put("balance", gold);
        infos.put("partyName", uniteName);
        infos.put("vipLevel", vipLevel);
        return infos;
	}
	
	@Override
	public String pressBack(String[] datas) {
		this._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Success closes the game through `destroyGame`. Failure leaves the game running
				// and shows a toast.
				SQwanCore.getInstance().showExitDailog(_activity, new SQResultListener() {
					@Override
					public void onSuccess(Bundle data) {
					    // 游戏退出操作
						destroyGame();
					}

					@Override
					public void onFailture(int errorCode, String errorMsg) {
					    // 关闭退出对话框操作
						Toast.makeText(_activity, "取消登出，继续游戏", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		return "";
	}
	
	@Override
	public String setRestartTime(String[] datas) {
		// `datas[1]` is read as milliseconds. If it is missing or cannot be parsed, the previous
		// value stays. The base class is called in every case.
		if (datas.length > 1) {
			try {
				this.restartTime = Long.parseLong(datas[1]);
			} catch (Exception e) {
				
			}
		}
		return super.setRestartTime(datas);
	}

	private void destroyGame() {
		// `finish` closes the activity, then `System.exit(0)` ends the whole process.
		this._activity.finish();
	    System.exit(0);
	}
}
