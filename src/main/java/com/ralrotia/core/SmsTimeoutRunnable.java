/*
 * SmsVerifySender posts one of these per message part with a 60-second delay. It marks the sender
 * as timed out, which blocks a later onSent, and reports onFailure(1) unless the send already
 * failed.
 */
package com.ralrotia.core;

import com.ralrotia.utils.LogUtil;

class SmsTimeoutRunnable implements Runnable {
    final SmsVerifySender sender;
    final SmsCallback callback;

    SmsTimeoutRunnable(SmsVerifySender sender, SmsCallback callback) {
        this.sender = sender;
        this.callback = callback;
    }

    @Override
    public void run() {
        sender.timedOut = true;
        LogUtil.log("短信发送超时，请检查SIM是否能正常使用");
        if (!sender.sendFailed && callback != null) {
            callback.onFailure(1);
        }
    }
}
