// Stand-in for LeanCloud's CountCallback (com.avos.avoscloud).
package com.avos.avoscloud;

public abstract class CountCallback extends AVCallback<Integer> {
    public abstract void done(int count, AVException e);

    @Override
    protected final void internalDone0(Integer returnValue, AVException e) {
        done(returnValue == null ? 0 : returnValue, e);
    }
}
