// Stand-in for LeanCloud's LogInCallback (com.avos.avoscloud).
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> extends AVCallback<T> {
    public abstract void done(T user, AVException e);

    @Override
    protected final void internalDone0(T returnValue, AVException e) {
        done(returnValue, e);
    }
}
