/*
 * Callback pair for a server request's error and success outcomes, each taking a string.
 */
package com.ralrotia.core;

public interface RequestCallBack {
    void onRequestError(String response);

    void onRequestSuccess(String response);
}
