/*
 * Each getter reads one key from SQConfig on every call and returns it as is; getRefer uses the
 * key "referer".
 */
package com.sqwan.msdk.api;

import com.ralrotia.bean.SQConfig;

/**
 * SDK 配置文件中的游戏 ID、渠道 ID 与推广来源
 */
public class SQAppConfig {
    public String getGameid() {
        return SQConfig.get("gameid");
    }

    public String getPartner() {
        return SQConfig.get("partner");
    }

    public String getRefer() {
        return SQConfig.get("referer");
    }
}
