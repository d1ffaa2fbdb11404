/*
 * Clears the static LoginController.payDialogShown flag whenever the dialog it is attached to is
 * dismissed, whatever the cause.
 */
package com.ralrotia.core;

import android.content.DialogInterface;

class PayDialogDismissListener implements DialogInterface.OnDismissListener {
    final LoginController controller;

    PayDialogDismissListener(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LoginController.payDialogShown = false;
    }
}
