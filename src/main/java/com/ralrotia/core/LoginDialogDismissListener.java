/*
 * Clears the static LoginController.accountDialogShown flag whenever the dialog it is attached to
 * is dismissed, whatever the cause.
 */
package com.ralrotia.core;

import android.content.DialogInterface;

class LoginDialogDismissListener implements DialogInterface.OnDismissListener {
    final LoginController controller;

    LoginDialogDismissListener(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LoginController.accountDialogShown = false;
    }
}
