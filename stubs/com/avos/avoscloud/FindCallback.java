// Stand-in for LeanCloud's FindCallback (com.avos.avoscloud).
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> extends AVCallback<List<T>> {
    public abstract void done(List<T> avObjects, AVException e);

    @Override
    protected final void internalDone0(List<T> returnValue, AVException e) {
        done(returnValue, e);
    }
}
