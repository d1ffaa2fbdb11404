/* Stand-in for the RH host's API: the host program provides this type; only what IAdapterImpl uses is declared. */
package com.dordavex.rh.adapter;

import android.app.Activity;
import android.content.Context;

import com.dordavex.rh.listener.RHExitListener;
import com.dordavex.rh.listener.RHInitLisener;

import java.util.HashMap;

import org.json.JSONObject;

public interface ISdkAdapter {
    void init(Activity activity, String tag, JSONObject rhJson, HashMap<String, Object> rhData, RHInitLisener listener);
    boolean exit(Activity activity, RHExitListener exitListener);
    void onApplicationInit(Context ctx);
    void applicationDestroy(Context ctx);
    boolean startWelcomanie(Activity activity);
    HashMap<String, Object> getInitMap(HashMap<String, Object> rhData);
    HashMap<String, Object> getLoginMap(HashMap<String, Object> rhData);
    HashMap<String, Object> getPayMap(HashMap<String, Object> maps);
}
