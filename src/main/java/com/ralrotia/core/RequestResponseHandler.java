/*
 * Delivers the result of a RequestManager call on the looper it was built with. Every message
 * first closes the manager's wait dialog if there is one. A message with what 1 passes msg.obj as
 * a string to the callback's success method, what -1 reports a fixed network-error text, and other
 * codes only close the dialog.
 */
package com.ralrotia.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.Util;

class RequestResponseHandler extends Handler {
    final RequestManager requestManager;
    final RequestCallBack callback;

    final String eventName;

    RequestResponseHandler(RequestManager requestManager, Looper mainLooper, RequestCallBack callback, String eventName) {
        super(mainLooper);
        this.requestManager = requestManager;
        this.callback = callback;
        this.eventName = eventName;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (requestManager.waitDialog != null) {
            requestManager.waitDialog.dismiss();
        }
        switch (msg.what) {
            case 1:
                // For what 1, msg.obj must be non-null; the callback receives the raw response,
                // not the decoded text used for the log.
                String response = msg.obj.toString();
                // A decoding failure for the log line is caught, so it cannot stop the callback.
                try {
                    LogUtil.log("response: > " + eventName + "\n" + "    " + Util.encodingtoStr(response));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                callback.onRequestSuccess(response);
                break;
            case -1:
                callback.onRequestError("网络异常，请稍候再试");
                break;
            default:
                break;
        }
    }
}
