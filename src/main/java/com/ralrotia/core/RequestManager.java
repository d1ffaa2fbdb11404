/*
 * Sends form-encoded POST requests to the account server. Each request adds gid, pid and refer
 * from SQConfig to the caller's fields and encodes them on the calling thread. It can show a wait
 * dialog, then posts from a new thread. The reply string reaches a RequestResponseHandler on the
 * main looper as message 1; any exception arrives as empty message -1. Static helpers also build
 * signed pay parameters and the SMS verification text, using a lowercase hex MD5.
 */
package com.ralrotia.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.ralrotia.bean.SQConfig;
import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 向账号服务器发送请求：POST 表单参数（带公共参数），在后台线程发送，结果经 RequestResponseHandler 回到主线程
 */
public class RequestManager {
    private final Context context;
    /**
     * Assigned by request() only when showWaitDialog is true and left unchanged otherwise; package
     * visibility lets other classes in this package reach it.
     */
    ProgressDialog waitDialog;

    public RequestManager(Context context) {
        this.context = context;
    }

    /**
     * Writes the three values into the given bundle and returns that same bundle. Because
     * request() calls it last, these values replace any field of the same name that the caller
     * set.
     */
    private static Bundle addCommonParams(Bundle params) {
        params.putString("gid", SQConfig.get("gameid"));
        params.putString("pid", SQConfig.get("partner"));
        params.putString("refer", SQConfig.get("referer"));
        return params;
    }

    public void loginRequest(String username, String password, RequestCallBack callback, boolean showWaitDialog) {
        Bundle params = new Bundle();
        params.putString("uname", username);
        params.putString("upwd", password);
        request(IConfig.login, params, callback, showWaitDialog, "login");
    }

    public void otherLoginRequest(String loginType, HashMap<String, String> oauthParams, RequestCallBack callback, boolean showWaitDialog) {
        Bundle params = new Bundle();
        params.putString("type", loginType);
        // OAuth entries are copied after type, so an entry named type replaces the login type.
        for (Map.Entry<String, String> entry : oauthParams.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        request(IConfig.oauthLogin, params, callback, showWaitDialog, "oauthLogin");
    }

    public void trackAction(String eventName, HashMap<String, String> data) {
        Bundle params = new Bundle();
        params.putString("event", eventName);
        params.putString("uid", Util.getUserid(context));
        params.putString("token", Util.getToken(context));
        // Caller data is copied last, so keys such as event, uid or token in data override the
        // values set above.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        request(IConfig.event, params, new TrackActionCallback(this, eventName), false, eventName);
    }

    /**
     * 支付的公共参数：gid、pid、refer、时间与签名 md5(gid + pid + uid + moid + time + appkey)
     */
    public static Bundle addCommonParamsOfPay(Context context, Bundle params, String uid, String moid) {
        addCommonParams(params);
        // Seconds as text; the same string goes into both the time field and the signature input.
        String time = "" + System.currentTimeMillis() / 1000;
        params.putString("time", time);
        // Example: gameid g, partner p, uid u, moid m, time 100 and app key k give a sign equal to
        // md5 of gpum100k.
        params.putString("sign", md5(SQConfig.get("gameid") + SQConfig.get("partner") + uid + moid + time
                + Util.getAppKey(context)));
        return params;
    }

    /**
     * 短信验证：返回 {vsign, 短信内容}，短信内容带 gid、pid 与该 vsign
     */
    public String[] constructVsignAndMsg() {
        String gid = SQConfig.get("gameid");
        String pid = SQConfig.get("partner");
        // A random UUID makes vsign differ on every call; with gid 1 and pid 2 the message is
        // SQ#1#2# followed by 32 hex digits.
        String vsign = md5(gid + pid + UUID.randomUUID());
        return new String[]{vsign, "SQ#" + gid + "#" + pid + "#" + vsign};
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte's unsigned value in two digits, so -1 gives ff and the result
                // is always 32 lowercase hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void request(final String path, Bundle params, RequestCallBack callback, boolean showWaitDialog, String eventName) {
        if (showWaitDialog) {
            // Shown on the calling thread before the worker starts, so the caller must be on a
            // thread that can show a dialog.
            waitDialog = ProgressDialog.show(context, null, "请稍候...");
        }
        // Bound to the main looper, so callbacks run on the UI thread whichever thread called
        // request().
        final RequestResponseHandler handler = new RequestResponseHandler(this, Looper.getMainLooper(), callback, eventName);
        // Encoding happens here, before the thread starts, so later changes to params do not alter
        // the body that is sent.
        final String body = Util.encodeUrl(addCommonParams(params));
        LogUtil.log("request: > " + eventName + "\n    " + path + "?" + body);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.obtainMessage(1, post(SQConfig.get("server") + path, body)).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a timeout or a status of 400 or above that makes
                    // getInputStream throw, arrives as what -1 with no response text.
                    handler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream and, with a 4096-byte buffer, never 0, so the
                // loop stops only at the end of the stream or on an exception.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    response.write(buffer, 0, n);
                }
            }
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
