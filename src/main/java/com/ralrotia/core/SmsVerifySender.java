/*
 * Sends the phone-verification text from RequestManager.constructVsignAndMsg by SMS to
 * IConfig.smst and reports the outcome through an SmsCallback. sendVerifySms splits the text,
 * sends each part with shared sent and delivered PendingIntents, and posts an SmsTimeoutRunnable
 * per part on timeoutHandler. It then registers SmsSentReceiver and SmsDeliveredReceiver. These
 * classes coordinate through the package fields sendFailed, timedOut, timeoutHandler and
 * deliveredReceiver, which are reset on each call, so overlapping sends on one instance share
 * them.
 */
package com.ralrotia.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;

import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.Util;

import java.util.List;

public class SmsVerifySender {
    private Context context;

    /**
     * Set by SmsSentReceiver on a failed send and read by SmsTimeoutRunnable so a failure is not
     * reported twice.
     */
    boolean sendFailed = false;
    boolean timedOut = false;

    private final long timeoutMillis = 60000;


    private RequestManager requestManager;
    Handler timeoutHandler;
    SmsDeliveredReceiver deliveredReceiver;

    public SmsVerifySender(Context context) {
        this.context = context;
        requestManager = new RequestManager(context);
    }

    public void sendVerifySms(SmsCallback callback) {
        // Without a usable SIM the callback gets -1, and nothing is sent or registered.
        if (!Util.isSIMCardAvailable(context)) {
            LogUtil.log("短信发送，sendFailed,SIM卡不可用");
            if (callback != null) {
                callback.onFailure(-1);
            }
            return;
        }

        String[] strings = requestManager.constructVsignAndMsg();
        // A null or short result returns without calling the callback.
        if (strings == null || strings.length < 2) return;
        // strings[0] is the content reported back to the callback, while strings[1] is the text
        // actually sent.
        String sentContent = strings[0];
        String msg = strings[1];

        SmsManager smsManager = SmsManager.getDefault();
        // create the sentIntent parameter
        List<String> divideMessage = smsManager.divideMessage(msg); // 因为一条短信有字数限制，因此要将长短信拆分
        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                sentIntent, 0);
        // create the deilverIntent parameter
        Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");
        PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                deliverIntent, 0);
        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one, such as the main thread.
        timeoutHandler = new Handler();
        try {
            for (String msgText : divideMessage) {
                String phoneNumberList = IConfig.smst;

                // set timeout
                timedOut = false;
                sendFailed = false;
                LogUtil.log("--> send msg: " + msgText + " -to " + phoneNumberList);
                smsManager.sendTextMessage(phoneNumberList, null, msgText,
                        sentPI, deliverPI);

                // Each part gets its own 60000 ms timeout; a successful send result removes them
                // all.
                timeoutHandler.postDelayed(new SmsTimeoutRunnable(this, callback), timeoutMillis);
            }
        } catch (Exception e) {
            // An exception ends the loop, but the code still goes on to register the receivers
            // below.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(-1);
            }
        }

        // register the sent broadcast receiver
        context.registerReceiver(new SmsSentReceiver(this, callback, sentContent), new IntentFilter("SENT_SMS_ACTION"));

        // register the delivered broadcast receiver
        deliveredReceiver = new SmsDeliveredReceiver(this, callback, sentContent);
        context.registerReceiver(deliveredReceiver, new IntentFilter("DELIVERED_SMS_ACTION"));
    }
}
