/*
 * Adapts the SDK's user callback so subclasses get a parsed ErrorEntity instead of an AVException,
 * or null on success.
 */
package com.dratara.pracg.base;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.google.gson.Gson;
import com.dratara.pracg.Entity.ErrorEntity;

public abstract class MyUserCallback extends AVCallback<AVUser> {
    @Override
    protected void internalDone0(AVUser avUser, AVException e) {
        // the exception message carries the error as JSON
        if (e != null) {
            // Gson returns null for a null message, so a failure can also reach done with null.
            ErrorEntity errorEntity = new Gson().fromJson(e.getMessage(), ErrorEntity.class);
            done(avUser,errorEntity);
        }else {
            done(avUser,null);
        }
    }
    public abstract void done(AVUser avUser, ErrorEntity message);

}
