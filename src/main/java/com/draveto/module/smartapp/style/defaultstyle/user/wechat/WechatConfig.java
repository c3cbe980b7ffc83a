package com.draveto.module.smartapp.style.defaultstyle.user.wechat;

/** The WeChat app id that the server handed out, for the WeChat entry activities. */
public class WechatConfig {
    /**
     * Null until something assigns it. The field is static and unsynchronized, so it must be set
     * before the entry activities read it.
     */
    public static String appId;
}
