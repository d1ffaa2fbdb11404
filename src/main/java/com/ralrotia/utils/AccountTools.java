/*
 * Merges one name and password pair into a properties file in the app's files directory, rewriting
 * the whole file on each call.
 */
package com.ralrotia.utils;

import android.content.Context;

import com.ralrotia.bean.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 登录过的账号保存在应用目录下的文件中（账号 = 加密后的密码）
 */
public class AccountTools {
    private static final String ACCOUNT_FILE = "sq_accounts.properties";

    public static void setAccountToFile(Context context, UserInfo userInfo) {
        File file = new File(context.getFilesDir(), ACCOUNT_FILE);
        Properties accounts = new Properties();
        try {
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    accounts.load(in);
                }
            }
            // An existing name is overwritten. A null name or password makes the Hashtable-backed
            // Properties throw, and the catch below swallows it, so the file is left untouched.
            accounts.setProperty(userInfo.getUname(), userInfo.getUpwd());
            try (FileOutputStream out = new FileOutputStream(file)) {
                accounts.store(out, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
