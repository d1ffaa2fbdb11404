package com.dordavex.rh.adapter;

/** Stand-in for the RH host's API: the host program provides this type; only what IAdapterImpl uses is declared. */
public interface IApplicationAdapter {
}
