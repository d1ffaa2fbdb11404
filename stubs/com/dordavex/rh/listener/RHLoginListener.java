package com.dordavex.rh.listener;

import com.dordavex.rh.entity.RHUserInfo;

/** Stand-in for the RH host's API: the host program provides this type; only what IAdapterImpl uses is declared. */
public interface RHLoginListener {
    void onSuccess(RHUserInfo userInfo);
}
