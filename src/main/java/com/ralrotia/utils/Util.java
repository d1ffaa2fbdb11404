/*
 * Wraps one private SharedPreferences file holding the SDK's login and user state, with a getter
 * or setter per key. It also has helpers for resource ids, form encoding, escape decoding, package
 * checks and SIM state. Writes go through apply, so readers in the same process see a new value at
 * once while the disk write happens later. Most string getters default to the empty string.
 */
package com.ralrotia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.ralrotia.bean.SQConfig;
import com.ralrotia.core.IConfig;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SDK 的本地存储（一个 SharedPreferences 文件）与资源、网址等工具方法
 */
public class Util {
    private static final String PREFS_NAME = "sq_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and saves to disk in the background,
        // returning no success result.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setAppKey(Context context, String appKey) {
        putString(context, "appkey", appKey);
    }

    public static String getAppKey(Context context) {
        // Unlike the other string getters, this one returns null when no app key was stored.
        return getString(context, "appkey", null);
    }

    public static void setUserid(Context context, String userid) {
        putString(context, "userid", userid);
    }

    public static String getUserid(Context context) {
        return getString(context, "userid", "");
    }

    public static void setUsername(Context context, String username) {
        putString(context, "username", username);
    }

    public static String getUsername(Context context) {
        return getString(context, "username", "");
    }

    public static void setPassword(Context context, String password) {
        putString(context, "password", password);
    }

    public static String getPassword(Context context) {
        return getString(context, "password", "");
    }

    public static void setToken(Context context, String token) {
        putString(context, "token", token);
    }

    public static String getToken(Context context) {
        return getString(context, "token", "");
    }

    public static void setLoginType(Context context, String loginType) {
        putString(context, "login_type", loginType);
    }

    public static String getLoginType(Context context) {
        // Defaults to sq when no login type has been stored.
        return getString(context, "login_type", "sq");
    }

    public static void setUserBindPhone(Context context, String phone) {
        putString(context, "bind_phone", phone);
    }

    public static void setUserBindEmail(Context context, String email) {
        putString(context, "bind_email", email);
    }

    public static void setChangeId(Context context, String changeId) {
        putString(context, "change_id", changeId);
    }

    public static String getAccountAlias(Context context) {
        return getString(context, "account_alias", "");
    }

    public static String getOauthOpenID(Context context) {
        return getString(context, "oauth_openid", "");
    }

    public static String getOauthAccessToken(Context context) {
        return getString(context, "oauth_access_token", "");
    }

    public static String getOauthRefreshToken(Context context) {
        return getString(context, "oauth_refresh_token", "");
    }

    public static String getOauthNickName(Context context) {
        return getString(context, "oauth_nickname", "");
    }

    public static String getCodeOfPay(Context context) {
        return getString(context, "pay_code", "");
    }

    public static String getPayWay(Context context) {
        return getString(context, "pay_way", "");
    }

    public static boolean getIsSpecialSDK(Context context) {
        return prefs(context).getBoolean("special_sdk", false);
    }

    public static boolean isSkipSQChangeAccountLogin(Context context) {
        return prefs(context).getBoolean("skip_sq_change_account", false);
    }

    public static String getNewPayUrl(Context context) {
        // The path is appended without a separator, so the server value must end with a slash: a
        // base of X/ gives X/pay.
        return SQConfig.get("server") + IConfig.pay;
    }

    public static int getIdByName(String name, String type, Context context) {
        return getIdByName(name, type, context.getPackageName(), context);
    }

    public static int getIdByName(String name, String type, String packageName, Context context) {
        // getIdentifier returns 0 when the package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static String encodeUrl(Bundle params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the bundle's key order, which need not match the order in which keys
            // were put.
            for (String key : params.keySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // getString yields null for a missing key or a non-string value, and that null is
                // encoded as an empty value.
                String value = params.getString(key);
                // URLEncoder turns a space into + and other reserved characters into %XX escapes:
                // key a with value x y becomes a=x+y.
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
        } catch (Exception e) {
            // An encoding failure stops the loop, and the pairs built so far are returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 把 \\uXXXX 转义还原为文字（用于日志）
     */
    public static String encodingtoStr(String str) {
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps a decoded $ or backslash from being read as a group reference
            // or escape by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // Any package the package manager can resolve by name counts as installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSIMCardAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // True only when a telephony service exists and the SIM state is READY; absent, locked or
        // unknown SIMs give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
