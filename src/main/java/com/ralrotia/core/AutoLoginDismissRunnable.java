/*
 * Runs on the main looper after a password login succeeds. It closes the change-account popup and,
 * unless the user pressed the change-account button meanwhile, passes nurl and beta to
 * notifyLoginSuccess.
 */
package com.ralrotia.core;

import android.os.Bundle;

class AutoLoginDismissRunnable implements Runnable{
    final AutoLoginCallback parent;
    final String nextUrl;
    AutoLoginDismissRunnable(AutoLoginCallback parent, String nextUrl) {
        this.parent = parent;
        this.nextUrl = nextUrl;
    }
    @Override
    public void run() {
        parent.controller.changeAccountPopup.dismiss();

        if (!parent.controller.changeAccountCancelled) {
            Bundle bundle = new Bundle();
            bundle.putString("nurl", nextUrl);
            bundle.putString("beta", parent.betaInfo);
            parent.controller.notifyLoginSuccess(parent.listener, bundle);
        }
    }
}
