/*
 * Writes parts of a login reply to the SDK preferences. The red and window strings are stored as
 * given, while the auth and oauth JSON is split into separate keys.
 */
package com.ralrotia.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存登录返回的红点、悬浮窗、实名认证与第三方登录信息
 */
public class SettingsSaver {
    public static void saveRedInfo(String red, Context context) {
        Util.putString(context, "red_info", red);
    }

    public static void saveWindowInfo(String window, Context context) {
        Util.putString(context, "window_info", window);
    }

    public static void saveAuthInfo(String auth, Context context) throws JSONException {
        // A malformed string throws JSONException here, before any key is written.
        JSONObject json = new JSONObject(auth);
        // optString returns the empty string for a missing field, so an absent code still
        // overwrites any stored value with the empty string.
        PersonalUtil.setPersonalCode(context, json.optString("code"));
        PersonalUtil.setPersonalUrl(context, json.optString("url"));
        PersonalUtil.setPersonalDurl(context, json.optString("durl"));
        PersonalUtil.setPersonalPayCode(context, json.optString("paycode"));
    }

    public static void saveOauthInfo(String oauthInfo, Context context) throws JSONException {
        JSONObject json = new JSONObject(oauthInfo);
        Util.putString(context, "oauth_openid", json.optString("openid"));
        Util.putString(context, "oauth_access_token", json.optString("access_token"));
        Util.putString(context, "oauth_refresh_token", json.optString("refresh_token"));
        Util.putString(context, "oauth_nickname", json.optString("nickname"));
    }
}
