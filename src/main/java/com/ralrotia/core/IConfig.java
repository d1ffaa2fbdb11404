/*
 * Request paths are appended directly to the configured server base address.
 */
package com.ralrotia.core;

/**
 * 账号服务器的请求路径（基地址在 SDK 配置文件中）与短信验证的服务号码
 */
public interface IConfig {
    String login = "login";
    String oauthLogin = "oauth/login";
    String event = "event";
    String pay = "pay";
    String smst = "10690370";
}
