/* Stand-in for the RH host's API: the host program provides this type; only what IAdapterImpl and the example use is declared. */
package com.dordavex.rh.entity;

public class RHUserInfo {
    private String message;
    private boolean result;
    private String token;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
