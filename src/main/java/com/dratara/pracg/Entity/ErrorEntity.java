/*
 * Mapped from the server's error JSON; code and error stay 0 and null when absent.
 */
package com.dratara.pracg.Entity;

/**
 * 服务器返回的错误JSON：{"code":..,"error":".."}
 */
public class ErrorEntity {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
