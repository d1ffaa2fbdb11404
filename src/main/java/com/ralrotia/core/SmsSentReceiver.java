/*
 * One-shot receiver for the send result of the verification SMS, registered by SmsVerifySender
 * after the send calls. It unregisters itself on the first broadcast. On RESULT_OK it clears
 * sendFailed, cancels the pending timeouts and reports onSent unless a timeout already fired. On
 * any other code it marks the send failed, drops the delivery receiver and reports the result code
 * through onFailure.
 */
package com.ralrotia.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrotia.utils.LogUtil;

class SmsSentReceiver extends BroadcastReceiver {
    final SmsVerifySender sender;
    final SmsCallback callback;
    final String sentContent;

    SmsSentReceiver(SmsVerifySender sender, SmsCallback callback, String sentContent) {
        this.sender = sender;
        this.callback = callback;
        this.sentContent = sentContent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("--> send msg result: " + this.getResultCode());
        context.unregisterReceiver(this);
        switch (this.getResultCode()) {
            case Activity.RESULT_OK:
                LogUtil.log("短信发送，sendSuccess");

                sender.sendFailed = false;
                // Passing null removes every posted timeout runnable, one per message part, so
                // none fires after this success.
                sender.timeoutHandler.removeCallbacksAndMessages(null);

                // timedOut keeps a late success from being reported after SmsTimeoutRunnable
                // already reported failure.
                if (callback != null && !sender.timedOut) {
                    callback.onSent(sentContent);
                }
                break;
            default:
                LogUtil.log("短信发送，sendFailed");
                // sendFailed is set so a timeout that fires later does not report a second
                // failure.
                sender.sendFailed = true;
                if (sender.deliveredReceiver != null) {
                    context.unregisterReceiver(sender.deliveredReceiver);
                    sender.deliveredReceiver = null;
                }
                if (callback != null) {
                    callback.onFailure(this.getResultCode());
                }
                break;
        }
    }
}
