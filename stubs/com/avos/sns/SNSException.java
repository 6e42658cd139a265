// Stand-in for LeanCloud's SNSException (com.avos.sns).
package com.avos.sns;

public class SNSException extends Exception {
    public SNSException(String message) {
        super(message);
    }
}
