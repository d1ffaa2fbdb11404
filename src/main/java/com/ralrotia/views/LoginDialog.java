/*
 * Collects an account name and password, stores the name and the encoded password in the SDK
 * preferences, closes itself, and asks the controller to show its account popup with the caller's
 * listener.
 */
package com.ralrotia.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ralrotia.core.LoginController;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.PasswordCipher;
import com.ralrotia.utils.ToastUtils;
import com.ralrotia.utils.Util;

/**
 * 账号登录对话框：输入的账号保存为当前账号，再交给 LoginController 的自动登录弹窗去登录
 */
public class LoginDialog extends Dialog {
    private final SQResultListener listener;
    private final LoginController controller;
    private final EditText accountEdit;
    private final EditText passwordEdit;

    public LoginDialog(Context context, SQResultListener listener, LoginController controller) {
        super(context);
        this.listener = listener;
        this.controller = controller;
        // The layout and views are looked up by name at run time, so they must exist in the
        // resources of the context's package.
        setContentView(Util.getIdByName("sy37_login_dialog", "layout", context));
        accountEdit = (EditText) findViewById(Util.getIdByName("edit_account", "id", context));
        passwordEdit = (EditText) findViewById(Util.getIdByName("edit_password", "id", context));
        findViewById(Util.getIdByName("btn_login", "id", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Only the name is trimmed; the password is kept exactly as typed, spaces included.
        String username = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // On empty input the dialog stays open and nothing is stored.
        if ("".equals(username) || "".equals(password)) {
            ToastUtils.show(getContext(), "请输入正确的帐号和密码。");
            return;
        }
        Util.setUsername(getContext(), username);
        // Credentials are saved before dismiss and the popup call, so they are already stored when
        // the controller runs.
        Util.setPassword(getContext(), PasswordCipher.encrypt(password));
        dismiss();
        controller.showChangeAccountPopup(listener);
    }
}
