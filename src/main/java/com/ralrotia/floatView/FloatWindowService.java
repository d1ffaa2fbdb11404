/*
 * Every start of this service shows the overlay button, which is a no-op if one is already up, and
 * destroying the service removes it.
 */
package com.ralrotia.floatView;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 登录后显示悬浮窗的服务，服务停止时移除悬浮窗
 */
public class FloatWindowService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new FloatWindowManager(this).showFloatView(this);
        // START_NOT_STICKY: if the process is killed, the system does not restart this service on
        // its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        new FloatWindowManager(this).removeFloatView(this);
        super.onDestroy();
    }
}
