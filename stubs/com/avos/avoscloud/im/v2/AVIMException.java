// Stand-in for LeanCloud's AVIMException (com.avos.avoscloud.im.v2): a chat error.
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {
    public AVIMException(String message, Throwable cause) {
        super(message, cause);
    }
}
