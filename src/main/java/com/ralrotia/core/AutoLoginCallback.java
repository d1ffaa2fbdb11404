/*
 * Handles the server reply to an account-and-password login started by LoginController. On a JSON
 * reply with state 1 it stores the user id, name, token, encrypted password and bound phone and
 * email through Util, saves the optional red, window and auth blocks, and records the account
 * through AccountTools. If the controller's change-account popup is still showing, it posts an
 * AutoLoginDismissRunnable on the main looper no sooner than minLoginDisplayMillis after
 * popupShowTime, and that runnable reads betaInfo from this object. Any other state, a request
 * error or a parse exception goes to controller.handleLoginError, which closes the popup, shows a
 * toast and reopens the login dialog.
 */
package com.ralrotia.core;

import android.os.Handler;
import android.os.Looper;

import com.ralrotia.bean.UserInfo;
import com.ralrotia.utils.AccountTools;
import com.ralrotia.utils.PasswordCipher;
import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.PersonalUtil;
import com.ralrotia.utils.SettingsSaver;
import com.ralrotia.utils.Util;

import org.json.JSONObject;

class AutoLoginCallback implements RequestCallBack {
    final LoginController controller;
    final String password;
    final SQResultListener listener;

    AutoLoginCallback(LoginController controller, String password, SQResultListener listener) {
        this.controller = controller;
        this.password = password;
        this.listener = listener;
    }

    /**
     * Set only when the reply's data has a non-null beta object; AutoLoginDismissRunnable reads it
     * later on the main thread and puts it, possibly null, into the success bundle.
     */
    String betaInfo;

    @Override
    public void onRequestError(String response) {
        controller.handleLoginError(response, listener);
    }

    @Override
    public void onRequestSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(
                    response);
            // getInt throws if state is missing, which lands in the catch block below with the
            // generic message.
            int state = jsonObject.getInt("state");
            if (state == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                Util.setUserid(LoginController.appContext, data.getString("uid"));
                Util.setUsername(LoginController.appContext, data.getString("uname"));
                Util.setToken(LoginController.appContext, data.getString("token"));

                // The controller passes the plain password in, and it is encrypted before storage;
                // showChangeAccountPopup decrypts the stored value again for the next automatic
                // login.
                Util.setPassword(LoginController.appContext, PasswordCipher.encrypt(password));

                // getString throws when bp or bm is absent, so such a reply is handled as a failed
                // login by the catch block even though uid, uname, token and password were already
                // stored.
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

                // nurl is required; if it is absent, getString throws and the reply ends in
                // handleLoginError.
                String nextUrl = data.getString("nurl");
                if (!data.isNull("beta")) {
                    betaInfo = data.getJSONObject("beta").toString();
                }

                // 保存账户信息
                UserInfo userInfo = new UserInfo();
                // Name and password are read back from Util rather than from the reply, so the
                // saved UserInfo holds the encrypted password written above.
                userInfo.setUname(Util.getUsername(LoginController.appContext));
                userInfo.setUpwd(Util.getPassword(LoginController.appContext));
                AccountTools.setAccountToFile(LoginController.appContext, userInfo);

                // 最少显示3秒登录动画，体验优化
                if (controller.changeAccountPopup != null
                        && controller.changeAccountPopup.isShowing()) {
                    // Example: popup shown at time T and reply handled at T+1200 ms gives timePast
                    // 1200, which is below 3000, so the dismiss is posted with a 1800 ms delay; a
                    // reply at T+3500 is posted at once.
                    long timePast = System.currentTimeMillis()
                            - controller.popupShowTime;
                    if (timePast < controller.minLoginDisplayMillis) {
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new AutoLoginDismissRunnable(this, nextUrl),
                                controller.minLoginDisplayMillis - timePast);
                    } else {
                        new Handler(Looper.getMainLooper()).post(
                                new AutoLoginDismissRunnable(this, nextUrl));
                    }
                }
            } else {
                // A state other than 1 carries a server message, which handleLoginError shows as a
                // toast.
                String msg = jsonObject.getString("msg");
                controller.handleLoginError(msg, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            controller.handleLoginError("自动登录异常，请重新登录", listener);
        }
    }
}
