package com.dratara.pracg;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVStore;
import com.avos.avoscloud.AVUser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/**
 * Seeds the stand-in backend with the rows a screen reads.
 */
public final class Seed {

    private Seed() {
    }

    public static void reset() {
        AVStore.reset();
    }

    public static AVUser user(String name, String password) throws AVException {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword(password);
        user.save();
        return user;
    }

    /** Signs a user up, which logs it in as the current user. */
    public static AVUser loggedIn(String name) {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword("secret");
        user.signUpInBackground(null);
        idle();
        return AVUser.getCurrentUser();
    }

    /** Saves a row of the class from key, value pairs. */
    public static AVObject row(String className, Object... keyValues) throws AVException {
        AVObject object = new AVObject(className);
        for (int i = 0; i < keyValues.length; i += 2) {
            object.put((String) keyValues[i], keyValues[i + 1]);
        }
        object.save();
        return object;
    }

    /** Runs what is posted to the main thread in the next two seconds, the stand-ins' callbacks included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
