/*
 * Shows and removes a single 120 by 120 pixel overlay button at the top left, and a tap on it
 * opens a two-item menu. The view is kept in a static field, so one manager can remove what
 * another added, and showing again while a button is up does nothing. The first item asks
 * SQwanCore to change account. The second clears the stored token, removes the button, stops
 * FloatWindowService and reports success to LoginController.resultListener.
 */
package com.ralrotia.floatView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrotia.core.LoginController;
import com.ralrotia.utils.Util;
import com.sqwan.msdk.SQwanCore;

/**
 * 悬浮窗：点击弹出菜单（切换账号 / 返回游戏）
 */
public class FloatWindowManager {
    // 悬浮窗只有一个，关闭悬浮窗时由新建的 FloatWindowManager 移除
    private static View floatView;
    private final WindowManager windowManager;

    public FloatWindowManager(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void showFloatView(Context context) {
        if (floatView != null) {
            return;
        }
        TextView view = new TextView(context.getApplicationContext());
        view.setText("账号");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF2F6FDE);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        // API 26 and later use TYPE_APPLICATION_OVERLAY for app overlays, while earlier levels use
        // TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input to the window beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(120, 120,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        windowManager.addView(view, params);
        // Recorded only after addView returns, so a failed add leaves the field null and a later
        // call can try again.
        floatView = view;
    }

    public void removeFloatView(Context context) {
        View view = floatView;
        // Cleared before removal, so a second call, or a call from another instance, finds null
        // and does nothing.
        floatView = null;
        if (view != null) {
            windowManager.removeView(view);
        }
    }

    private static void showMenu() {
        // Reads LoginController's static appContext at tap time, so the menu relies on it being
        // set by then.
        final Context context = LoginController.appContext;
        new AlertDialog.Builder(context).setItems(new String[]{"切换账号", "返回游戏"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index: 0 is the first label, and any other
                        // value takes the second branch.
                        if (which == 0) {
                            SQwanCore.getInstance().changeAccount(context, LoginController.accountListener);
                        } else {
                            // The token is cleared first, so SQwanCore.onResume later sees an
                            // empty token and does not bring the button back.
                            Util.setToken(context, "");
                            new FloatWindowManager(context).removeFloatView(context);
                            context.stopService(new Intent(context, FloatWindowService.class));
                            LoginController.resultListener.onSuccess(new Bundle());
                        }
                    }
                }).show();
    }
}
