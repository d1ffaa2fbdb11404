/*
 * Process-wide singleton that forwards SDK calls to one LoginController created by init. init must
 * run first, because the controller and the stored context stay null until then and the forwarding
 * methods depend on them. Role events go out through a new RequestManager on each call, and the
 * exit prompt reports the player's choice through the given listener. The lifecycle hooks show the
 * overlay button or stop its service.
 */
package com.sqwan.msdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralrotia.core.LoginController;
import com.ralrotia.core.RequestManager;
import com.ralrotia.core.SQResultListener;
import com.ralrotia.utils.Util;
import com.sqwan.msdk.api.SQAppConfig;

import java.util.HashMap;

/**
 * SDK 的入口：游戏的调用都经这个单例交给 LoginController
 */
public class SQwanCore {
    private static final SQwanCore instance = new SQwanCore();

    private Context context;
    private LoginController loginController;

    public static SQwanCore getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, SQResultListener listener) {
        // This context, not the ones passed to later calls, is the one the role events and
        // onResume use.
        this.context = context;
        loginController = new LoginController(context, appKey, listener);
    }

    public SQAppConfig getAppConfig() {
        return new SQAppConfig();
    }

    public void login(Context context, SQResultListener listener) {
        loginController.showChangeAccountPopup(listener);
    }

    public void changeAccount(Context context, SQResultListener listener) {
        loginController.changeAccount(listener);
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        loginController.setAccountListener(listener);
    }

    public void setBackToGameLoginListener(SQResultListener listener) {
        loginController.setResultListener(listener);
    }

    public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dsname,
                    String dext, String drid, String drname, int drlevel, float dmoney, int dradio,
                    SQResultListener listener) {
        loginController.startPay(context, doid, dpt, dcn, dsid, dext, drid, drname, drlevel, dmoney, dradio,
                doid, listener);
    }

    public void creatRoleInfo(HashMap<String, String> infos) {
        // Each call builds a fresh RequestManager and sends the map under the event name
        // createRole; the two methods below do the same with enterServer and levelUp.
        new RequestManager(context).trackAction("createRole", infos);
    }

    public void submitRoleInfo(HashMap<String, String> infos) {
        new RequestManager(context).trackAction("enterServer", infos);
    }

    public void upgradeRoleInfo(HashMap<String, String> infos) {
        new RequestManager(context).trackAction("levelUp", infos);
    }

    public void showExitDailog(Context context, final SQResultListener listener) {
        new AlertDialog.Builder(context).setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit confirms with an empty bundle and cancel reports code 205; closing
                        // the dialog any other way, such as with the back key, calls neither.
                        listener.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFailture(205, "取消退出");
                    }
                }).show();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
        // The overlay is offered only while a token is stored, so once the float menu's second
        // item has cleared the token, resume shows nothing.
        if (!"".equals(Util.getToken(context))) {
            loginController.showFloatIfAutoEnabled(context);
        }
    }

    public void onPause() {
        // Pause and stop both ask the controller to stop the overlay service.
        loginController.stopFloatService(context);
    }

    public void onStop() {
        loginController.stopFloatService(context);
    }

    public void onDestroy() {
        loginController.closeFloatWindow();
    }
}
