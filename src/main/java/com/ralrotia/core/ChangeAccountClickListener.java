/*
 * Handles the change-account button on the auto-login popup. It sets changeAccountCancelled so a
 * pending dismiss runnable skips the success notification, closes the popup, then opens the manual
 * login dialog.
 */
package com.ralrotia.core;

import android.view.View;

class ChangeAccountClickListener implements View.OnClickListener {
    final LoginController controller;
    final SQResultListener listener;

    ChangeAccountClickListener(LoginController controller, SQResultListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        controller.changeAccountCancelled = true;
        controller.changeAccountPopup.dismiss();
        controller.showLoginDialog(listener);
    }
}
