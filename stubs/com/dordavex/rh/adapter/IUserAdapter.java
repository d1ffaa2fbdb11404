/* Stand-in for the RH host's API: the host program provides this type; only what IAdapterImpl uses is declared. */
package com.dordavex.rh.adapter;

import android.app.Activity;

import com.dordavex.rh.listener.RHLoginListener;
import com.dordavex.rh.listener.RHLogoutLisenter;

import org.json.JSONObject;

public interface IUserAdapter {
    void login(Activity activity, RHLoginListener listener);
    void setLogoutLisenter(RHLogoutLisenter lisenter);
    boolean loginResult(int loginResultCode, String loginResultMessage, JSONObject loginResultData);
    void switchUser(Activity activity, String cpOrderId);
}
