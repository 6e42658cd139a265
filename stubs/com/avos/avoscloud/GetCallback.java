// Stand-in for LeanCloud's GetCallback (com.avos.avoscloud).
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> extends AVCallback<T> {
    public abstract void done(T object, AVException e);

    @Override
    protected final void internalDone0(T returnValue, AVException e) {
        done(returnValue, e);
    }
}
