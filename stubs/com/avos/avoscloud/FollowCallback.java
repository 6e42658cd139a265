// Stand-in for LeanCloud's FollowCallback (com.avos.avoscloud).
package com.avos.avoscloud;

public abstract class FollowCallback extends AVCallback<AVObject> {
    public abstract void done(AVObject object, AVException e);

    @Override
    protected final void internalDone0(AVObject returnValue, AVException e) {
        done(returnValue, e);
    }
}
