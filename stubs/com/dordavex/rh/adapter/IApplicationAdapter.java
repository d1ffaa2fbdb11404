/* Stand-in for the RH host's API: the host program provides this type; only what IAdapterImpl uses is declared. */
package com.dordavex.rh.adapter;

public interface IApplicationAdapter {
}
