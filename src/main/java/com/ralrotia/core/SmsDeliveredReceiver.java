/*
 * One-shot receiver for the delivery report of the verification SMS. It unregisters itself on the
 * first broadcast and passes the content from RequestManager to onDelivered.
 */
package com.ralrotia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrotia.utils.LogUtil;

class SmsDeliveredReceiver extends BroadcastReceiver {
    final SmsVerifySender sender;
    final SmsCallback callback;
    final String sentContent;

    SmsDeliveredReceiver(SmsVerifySender sender, SmsCallback callback, String sentContent) {
        this.sender = sender;
        this.callback = callback;
        this.sentContent = sentContent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering here means a multipart message reports delivery once, for whichever part's
        // report arrives first.
        context.unregisterReceiver(this);
        if (callback != null) {
            LogUtil.log("短信发送，receiveSuccess");
            callback.onDelivered(sentContent);
        }
    }
}
