/*
 * Handles the server reply to a third-party login started by LoginController.loginWithOauth. For
 * state 1 it stores the user id, token and bound phone and email, and saves the optional red,
 * window, auth and oauthinfo blocks. Then, while the change-account popup is up, it posts an
 * OauthLoginDismissRunnable on the main looper no sooner than minLoginDisplayMillis after
 * popupShowTime. Unlike the password path it stores no username, password or account file. A state
 * other than 1 or any parse exception goes to handleLoginError.
 */
package com.ralrotia.core;

import android.os.Handler;
import android.os.Looper;

import com.ralrotia.utils.PersonalUtil;
import com.ralrotia.utils.SettingsSaver;
import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.Util;

import org.json.JSONObject;

class OauthLoginCallback implements RequestCallBack {
    final LoginController controller;
    final SQResultListener listener;
    OauthLoginCallback(LoginController controller, SQResultListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * Set only when data has a non-null beta object; OauthLoginDismissRunnable reads it later and
     * may pass null into the bundle.
     */
    String betaInfo;

    @Override
    public void onRequestError(String response) {
    }

    @Override
    public void onRequestSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(
                    response);
            // A missing state throws and ends in the catch block with the generic message.
            int state = jsonObject.getInt("state");
            if (state == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                Util.setUserid(LoginController.appContext, data.getString("uid"));
                Util.setToken(LoginController.appContext, data.getString("token"));

                // bp and bm are required; if either is absent, the catch path runs after uid and
                // token were already stored.
                Util.setUserBindPhone(LoginController.appContext, data.getString("bp"));
                Util.setUserBindEmail(LoginController.appContext, data.getString("bm"));
                LogUtil.log("自动登录");
                if (data.has("red")) {
                    SettingsSaver.saveRedInfo(data.getString("red"), LoginController.appContext);
                }
                if (data.has("window")) {
                    SettingsSaver.saveWindowInfo(data.getString("window"), LoginController.appContext);
                }
                if (data.has("auth")) {
                    SettingsSaver.saveAuthInfo(data.getString("auth"), LoginController.appContext);
                } else {
                    PersonalUtil.setPersonalCode(LoginController.appContext, "");
                    PersonalUtil.setPersonalUrl(LoginController.appContext, "");
                    PersonalUtil.setPersonalDurl(LoginController.appContext, "");
                    PersonalUtil.setPersonalPayCode(LoginController.appContext, "");
                }
                // Only this oauth path saves an oauthinfo block.
                if (data.has("oauthinfo")) {
                    SettingsSaver.saveOauthInfo(data.getString("oauthinfo"), LoginController.appContext);
                }
                String nextUrl = data.getString("nurl");
                if (!data.isNull("beta")) {
                    betaInfo = data.getJSONObject("beta").toString();
                }

                // 最少显示3秒登录动画，体验优化
                if (controller.changeAccountPopup != null
                        && controller.changeAccountPopup.isShowing()) {
                    // Example: popup shown at T and reply handled at T+2500 ms leaves 500 ms of
                    // the 3000 ms minimum, so the dismiss is posted with a 500 ms delay.
                    long timePast = System.currentTimeMillis()
                            - controller.popupShowTime;
                    if (timePast < controller.minLoginDisplayMillis) {
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new OauthLoginDismissRunnable(this, nextUrl),
                                controller.minLoginDisplayMillis - timePast);
                    } else {
                        new Handler(Looper.getMainLooper()).post(
                                new OauthLoginDismissRunnable(this, nextUrl));
                    }
                }
            } else {
                String msg = jsonObject.getString("msg");
                controller.handleLoginError(msg, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            controller.handleLoginError("自动登录异常，请重新登录", listener);
        }
    }
}
