// Stand-in for LeanCloud's UpdatePasswordCallback (com.avos.avoscloud).
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback extends AVCallback<Void> {
    public abstract void done(AVException e);

    @Override
    protected final void internalDone0(Void returnValue, AVException e) {
        done(e);
    }
}
