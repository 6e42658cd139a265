// Stand-in for LeanCloud's GetDataCallback (com.avos.avoscloud).
package com.avos.avoscloud;

public abstract class GetDataCallback extends AVCallback<byte[]> {
    public abstract void done(byte[] data, AVException e);

    @Override
    protected final void internalDone0(byte[] returnValue, AVException e) {
        done(returnValue, e);
    }
}
