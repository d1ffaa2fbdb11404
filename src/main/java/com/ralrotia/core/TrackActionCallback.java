/*
 * Request callback for tracking events that only logs, with the event name, whether the request
 * succeeded or failed; it does not read the response body.
 */
package com.ralrotia.core;

import com.ralrotia.utils.LogUtil;

class TrackActionCallback implements RequestCallBack {
    final RequestManager requestManager;
    final String eventName;

    TrackActionCallback(RequestManager requestManager, String eventName) {
        this.requestManager = requestManager;
        this.eventName = eventName;
    }

    @Override
    public void onRequestError(String response) {
        LogUtil.log("response: > event = " + eventName + ", trackActionError");
    }

    @Override
    public void onRequestSuccess(String response) {
        LogUtil.log("response: > event = " + eventName + ", trackActionSuccess");
    }
}
