/*
 * Connects a host game-channel framework to the SQwan SDK, with one object acting as the SDK,
 * activity, helper, user and pay adapter and no application adapter. onCreate starts the SDK, and
 * on success stores the game id and partner values that getLoginMap later adds to the login data.
 * Each activity lifecycle callback is passed straight on to SQwanCore. login, setLogoutLisenter
 * and the back-to-game flag share state, so a back-to-game event makes the next login change
 * account instead of doing a plain login. Role info is stored and reported to the SDK according to
 * its scene.
 */
package com.dordavex.rh.channel.newrh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dordavex.rh.adapter.IActivityAdapter;
import com.dordavex.rh.adapter.IAdapter;
import com.dordavex.rh.adapter.IApplicationAdapter;
import com.dordavex.rh.adapter.IHelperAdapter;
import com.dordavex.rh.adapter.IPayAdapter;
import com.dordavex.rh.adapter.ISdkAdapter;
import com.dordavex.rh.adapter.IUserAdapter;
import com.dordavex.rh.entity.GameRoleInfo;
import com.dordavex.rh.entity.RHUserInfo;
import com.dordavex.rh.listener.RHExitListener;
import com.dordavex.rh.listener.RHInitLisener;
import com.dordavex.rh.listener.RHLoginListener;
import com.dordavex.rh.listener.RHLogoutLisenter;
import com.dordavex.rh.listener.RHPayLisenter;
import com.dordavex7.pay.SjyxPaymentInfo;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;

import java.util.HashMap;

import org.json.JSONObject;

public class IAdapterImpl implements
								IAdapter
                               , ISdkAdapter
								, IActivityAdapter
								, IHelperAdapter
								, IUserAdapter
								, IPayAdapter{
	
	/**
	 * Role info from the latest setGameRoleInfo call, which getGameRoleInfo returns; pay ignores
	 * it and uses its own info parameter, which shadows this field.
	 */
	GameRoleInfo info = null;
	RHLogoutLisenter rhLogoutLisenter = null;
	RHLoginListener rhLoginListener = null;
	/**
	 * Set to true when the SDK's back-to-game listener fires and never reset here, so every later
	 * login goes through changeAccount.
	 */
	boolean isSQwanSetBackToGame;

	/**
	 * Filled from the SDK app config only when init succeeds in onCreate, and null until then.
	 */
	String gid, pid , refer;

	@Override
	public String[] getRHID() {
		return new String[] { "773"};
	}

	@Override
	public IActivityAdapter getIActivityAdapter() {
		return this;
	}

	@Override
	public IApplicationAdapter getIApplicationAdapter() {
		return null;
	}

	@Override
	public IHelperAdapter getIHelperAdapter() {
		return this;
	}

    @Override
    public IPayAdapter getIPayAdapter() {
        return this;
    }

    @Override
    public ISdkAdapter getISdkAdapter() {
        return this;
    }

    @Override
	public IUserAdapter getIUserAdapter() {
		return this;
	}

	@Override
	public void login(final Activity activity, final RHLoginListener listener) {
		Log.i("blend", "login");
		// Stored so that the switch-account listener registered in setLogoutLisenter can report
		// the new account to the same listener.
		rhLoginListener = listener;
		// After a back-to-game event the SDK is asked to change account; if that fails, the code
		// falls back to toLogin.
		if(isSQwanSetBackToGame){
			SQwanCore.getInstance().changeAccount(activity, new SQResultListener() {
				@Override
				public void onSuccess(Bundle bundle) {
					RHUserInfo loginMessage = new RHUserInfo();
					loginMessage.setMessage("登录成功");
					loginMessage.setResult(true);
					// Only the token comes from the SDK bundle; the message and the true result
					// are fixed for every success.
					loginMessage.setToken(bundle.getString("token"));
					listener.onSuccess(loginMessage);
					Log.e("kk","登录成功11111");
				}
				@Override
				public void onFailture(int code, String msg) {
					toLogin(activity, listener);
					Log.e("kk","切换失败11111");
				}
			});
		}else{
			toLogin(activity, listener);
		}
        
	}
	
	/**
	 * Runs the plain SDK login and passes the token on success to the caller's listener.
	 */
	private void toLogin(final Activity activity, final RHLoginListener listener ){
		SQwanCore.getInstance().login(activity, new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				RHUserInfo loginMessage = new RHUserInfo();
				loginMessage.setMessage("登录成功");
				loginMessage.setResult(true);
				loginMessage.setToken(bundle.getString("token"));
				listener.onSuccess(loginMessage);
				Log.e("kk","登录成功11111");
			}
			@Override
			public void onFailture(int code, String msg) {
				// retry the login until it succeeds
				toLogin(activity, listener);
				Log.e("kk","登录失败11111");
			}
		});
	}

    // 设置一个可以退出登录的接口
    @Override
    public void setLogoutLisenter(RHLogoutLisenter lisenter) {
        Log.i("blend", "setLogoutLisenter");
        rhLogoutLisenter = lisenter;
        // An account switch made inside the SDK is reported to the game as a new successful login,
        // through the listener saved by the most recent login call.
        SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				Log.d("kk","37手游setSwitchAccountListener");
				RHUserInfo loginMessage = new RHUserInfo();
				loginMessage.setMessage("登录成功");
				loginMessage.setResult(true);
				loginMessage.setToken(bundle.getString("token"));
				rhLoginListener.onSuccess(loginMessage);
				Log.e("kk","登录成功11111");
			}
			@Override
			public void onFailture(int code, String msg) {
				Log.e("kk","setSwitchAccount11111");
			}
		});

        // The back-to-game event is reported as a logout, and it sets the flag that sends the next
        // login through changeAccount.
        SQwanCore.getInstance().setBackToGameLoginListener(new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				Log.d("kk","37手游setBackToGameLoginListener");
				isSQwanSetBackToGame = true;
				rhLogoutLisenter.logoutSuccess();
			}
			@Override
			public void onFailture(int code, String msg) {
				Log.e("kk","setBackToGame11111");
			}
		});
    }

	@Override
	public boolean loginResult(int loginResultCode, String loginResultMessage, JSONObject loginResultData) {
		return false;
	}

	@Override
	public void init(Activity activity, String tag, JSONObject rhJson,
			HashMap<String, Object> rhData, RHInitLisener listener){
		Log.i("blend", "jw init");
		// Reports success at once without touching the SDK, because SDK init is started separately
		// in onCreate.
		listener.Success("success");
	}

	@Override
	public boolean exit(final Activity activity, RHExitListener exitListener) {
		Log.i("blend", "exit");
		// The exit dialog is shown and true is returned at once; confirming finishes the activity
		// and ends the process with System.exit, while a failure callback does nothing.
		SQwanCore.getInstance().showExitDailog(activity, new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				activity.finish();
			       System.exit(0);
			}
			@Override
			public void onFailture(int code, String msg) {
		
			}
		});
        return true;
	}

	@Override
	public void onApplicationInit(Context ctx) {
		Log.i("blend", "onApplicationInit");
	}

	@Override
	public void applicationDestroy(Context ctx) {
		Log.i("blend", "applicationDestroy");
	}

	@Override
	public boolean startWelcomanie(Activity activity) {
		Log.i("blend", "startWelcomanie");
		return true;
	}

	@Override
	public void pay(Activity activity, JSONObject rhJson, final SjyxPaymentInfo payInfo,
			GameRoleInfo info, final RHPayLisenter listener) {
		Log.i("blend", "pay");
		// The role level string goes through Integer.valueOf, so a value such as "12" passes as
		// 12, but a non-numeric level throws NumberFormatException before the SDK is called. The
		// product name is used for two arguments.
		SQwanCore.getInstance().pay(
			activity,
			payInfo.getBillNo(),
			payInfo.getProductname(),
			payInfo.getProductname(),
			info.getZoneId(),
			info.getZoneName(),
			payInfo.getExtraInfo(),
			info.getRoleId(),
			info.getRoleName(),
			Integer.valueOf(info.getRoleLevel()),
			Float.valueOf(payInfo.getAmount()),
			10,
			new SQResultListener() {
				@Override
				public void onSuccess(Bundle bundle) {
					listener.success("close");
				}
				@Override
				public void onFailture(int code, String msg) {
					listener.success("close");
				}
			});
	}

	@Override
	public HashMap<String, Object> getInitMap(HashMap<String, Object> rhData) {
		return rhData;
	}

	@Override
	public HashMap<String, Object> getLoginMap(HashMap<String, Object> rhData) {
		// Mutates and returns the same map; pid and gid are null if the SDK init in onCreate has
		// not yet succeeded.
		rhData.put("pid", pid);
		rhData.put("gid", gid);

		return rhData;
	}

	@Override
	public HashMap<String, Object> getPayMap(HashMap<String, Object> maps) {
		return maps;
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i("blend", "onNewIntent");
		SQwanCore.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.i("blend", "onActivityResult");
		SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Activity activity) {
		Log.i("blend", "onApplicationCreate");
		// Initialization is asynchronous: gid, pid and refer are set only in onSuccess, and a
		// failure is only logged.
		SQwanCore.getInstance().init(activity, "YOUR_SQWAN_APP_KEY", new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				SQAppConfig appConfig = SQwanCore.getInstance().getAppConfig();
				// Copied here so that getLoginMap can add them to the login data later.
				gid = appConfig.getGameid();
				pid = appConfig.getPartner();
				refer = appConfig.getRefer();
			}
			
			@Override
			public void onFailture(int code, String msg) {
				Log.i("kk", "code = " + code + " msg = " + msg);
			}
		});
	}

	@Override
	public void onStart(Activity activity) {
		Log.i("blend", "onStart");
		SQwanCore.getInstance().onStart();
	}

	@Override
	public void onResume(Activity activity) {
		Log.i("blend", "onResume");
		SQwanCore.getInstance().onResume();
	}

	@Override
	public void onPause(Activity activity) {
		Log.i("blend", "onPause");
		SQwanCore.getInstance().onPause();
	}

	@Override
	public void onStop(Activity activity) {
		Log.i("blend", "onStop");
		SQwanCore.getInstance().onStop();
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.i("blend", "onDestroy");
		SQwanCore.getInstance().onDestroy();
	}

	@Override
	public void onRestart(Activity activity) {
		Log.i("blend", "onRestart");
		SQwanCore.getInstance().onRestart();
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo) {
		Log.i("blend", "setGameRoleInfo");
		info = roleInfo;
		// Builds the string map the SDK role calls expect; partyName, vipLevel and roleLevelMTime
		// are fixed values, and the creation time is turned into a string by concatenation.
		HashMap<String, String> infos = new HashMap<String, String>();
		infos.put("serverId", info.getZoneId());
		infos.put("serverName", info.getZoneName());
		infos.put("roleId",	info.getRoleId());
		infos.put("roleName", info.getRoleName());
		infos.put("roleLevel", info.getRoleLevel());
		infos.put("balance",  info.getBalance());
		infos.put("partyName",  "");
		infos.put("vipLevel",  "0");
		infos.put("roleLevelMTime",  "-1");
		infos.put("roleCTime",  ""+info.getRoleCrateTime());

		// The scene id picks the SDK call: "createRole", "enterServer" or "levelUp". Any other
		// scene or a null scene only stores the info and reports nothing.
		if("createRole".equals( info.getScene_Id())){
			Log.d("kk","创建角色时间："+info.getRoleCrateTime());
			SQwanCore.getInstance().creatRoleInfo(infos);
		}else if("enterServer".equals( info.getScene_Id())){
			SQwanCore.getInstance().submitRoleInfo(infos);
		}else if("levelUp".equals( info.getScene_Id())){
			SQwanCore.getInstance().upgradeRoleInfo(infos);
		}
	}

	@Override
	public GameRoleInfo getGameRoleInfo() {
		return info;
	}

	/**
	 * Empty; account switches reach the game only through the switch-account listener set in
	 * setLogoutLisenter.
	 */
	@Override
	public void switchUser(Activity activity, String cpOrderId) {
	}
	
}
