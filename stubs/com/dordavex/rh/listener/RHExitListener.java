package com.dordavex.rh.listener;

/** Stand-in for the RH host's API: the host program provides this type; only what IAdapterImpl uses is declared. */
public interface RHExitListener {
}
