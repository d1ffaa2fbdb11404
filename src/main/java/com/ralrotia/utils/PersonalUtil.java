/*
 * Four setters, each writing one string to its own key in Util's preferences file; calling a
 * setter again replaces the earlier value.
 */
package com.ralrotia.utils;

import android.content.Context;

/**
 * 登录返回的实名认证信息
 */
public class PersonalUtil {
    public static void setPersonalCode(Context context, String code) {
        Util.putString(context, "personal_code", code);
    }

    public static void setPersonalUrl(Context context, String url) {
        Util.putString(context, "personal_url", url);
    }

    public static void setPersonalDurl(Context context, String durl) {
        Util.putString(context, "personal_durl", durl);
    }

    public static void setPersonalPayCode(Context context, String payCode) {
        Util.putString(context, "personal_pay_code", payCode);
    }
}
