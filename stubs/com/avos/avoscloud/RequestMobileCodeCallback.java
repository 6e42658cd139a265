// Stand-in for LeanCloud's RequestMobileCodeCallback (com.avos.avoscloud).
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback extends AVCallback<Void> {
    public abstract void done(AVException e);

    @Override
    protected final void internalDone0(Void returnValue, AVException e) {
        done(e);
    }
}
