/*
 * SMS progress callbacks: sent and delivered receive the content, and failure gets an int code.
 */
package com.ralrotia.core;

public interface SmsCallback {
    void onSent(String sentContent);

    void onDelivered(String sentContent);

    void onFailure(int code);
}
