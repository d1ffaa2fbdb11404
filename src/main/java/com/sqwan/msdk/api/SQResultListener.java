package com.sqwan.msdk.api;

/**
 * 游戏侧使用的结果回调，与 SDK 内核的回调相同
 */
public interface SQResultListener extends com.ralrotia.core.SQResultListener {
}
