/* Stand-in for the RH host's API: the host program provides this type; only what IAdapterImpl uses is declared. */
package com.dordavex.rh.adapter;

import android.app.Activity;

import com.dordavex.rh.entity.GameRoleInfo;

public interface IHelperAdapter {
    void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo);
    GameRoleInfo getGameRoleInfo();
}
