/*
 * Plain holder for an account name and password, read and written through getters and setters with
 * no checks.
 */
package com.ralrotia.bean;

public class UserInfo {
    private String uname;
    private String upwd;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUpwd() {
        return upwd;
    }

    public void setUpwd(String upwd) {
        this.upwd = upwd;
    }
}
