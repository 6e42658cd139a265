// Stand-in for LeanCloud's ProgressCallback (com.avos.avoscloud): percent done, 0 to 100.
package com.avos.avoscloud;

public abstract class ProgressCallback extends AVCallback<Integer> {
    public abstract void done(Integer percentDone);

    @Override
    protected final void internalDone0(Integer returnValue, AVException e) {
        done(returnValue);
    }
}
