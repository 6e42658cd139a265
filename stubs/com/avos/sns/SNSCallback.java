// Stand-in for LeanCloud's SNSCallback (com.avos.sns).
package com.avos.sns;

public abstract class SNSCallback {
    public abstract void done(SNSBase object, SNSException e);
}
