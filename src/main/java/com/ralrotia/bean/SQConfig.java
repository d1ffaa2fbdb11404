/*
 * Loads SDK settings from a UTF-8 properties file in assets into one static table that every
 * caller reads through get. A failed load reports code 203 and keeps the previous table, which is
 * empty at start.
 */
package com.ralrotia.bean;

import android.content.Context;
import android.os.Bundle;

import com.ralrotia.core.SQResultListener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 assets 中的 SDK 配置文件（gameid、partner、referer、server）
 */
public class SQConfig {
    private static final String CONFIG_FILE = "sq_config.properties";
    private static Properties settings = new Properties();

    public SQConfig(Context context, SQResultListener listener) {
        Properties loaded = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            loaded.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailture(203, "SDK配置文件读取失败");
            return;
        }
        // The new table is swapped in only after a full load, so a partial read never replaces the
        // previous table.
        settings = loaded;
        listener.onSuccess(new Bundle());
    }

    public static String get(String key) {
        return settings.getProperty(key, "");
    }
}
