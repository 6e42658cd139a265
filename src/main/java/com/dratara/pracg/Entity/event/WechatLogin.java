/*
 * Event carrying the code returned by the login authorization, set after construction.
 */
package com.dratara.pracg.Entity.event;

/**
 * 微信授权登录返回的code
 */
public class WechatLogin {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
