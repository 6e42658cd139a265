// Stand-in for LeanCloud's AVUser (com.avos.avoscloud): a _User row that signs up, logs in (by name,
// phone or third-party auth data), resets its password by SMS and follows other users. The
// logged-in user is kept for the process.
package com.avos.avoscloud;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVUser extends AVObject {
    /**
     * Held only in memory, so a restarted process starts logged out; the real SDK also keeps the
     * current user on disk.
     */
    private static volatile AVUser currentUser;
    private String password;

    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    /** The logged-in user as the given subclass (the same object once converted). */
    @SuppressWarnings("unchecked")
    public static <T extends AVUser> T getCurrentUser(Class<T> type) {
        synchronized (AVStore.class) {
            if (currentUser == null || type.isInstance(currentUser)) {
                return (T) currentUser;
            }
            try {
                T user = type.newInstance();
                user.setObjectId(currentUser.getObjectId());
                Map<String, Object> row = AVStore.row("_User", currentUser.getObjectId());
                if (row != null) {
                    user.load(row);
                }
                currentUser = user;
                return user;
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot create " + type, e);
            }
        }
    }

    static void changeCurrentUser(AVUser user) {
        currentUser = user;
    }

    public static void logOut() {
        changeCurrentUser(null);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    @Override
    void beforeWrite(Map<String, Object> set) {
        if (password != null) {
            set.put("password", hash(password));
        }
    }

    @Override
    public void save() throws AVException {
        super.save();
        password = null;
    }

    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(Charset.forName("UTF-8")))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves a new user (username and password required) and logs it in. */
    public void signUpInBackground(SignUpCallback callback) {
        // The checks and the save run synchronously on the calling thread before the callback is
        // handed on, whereas the real SDK sends the sign-up request from a background thread.
        AVException error = null;
        try {
            if (getUsername() == null || getUsername().isEmpty()) {
                throw AVException.server(200, "Username is missing or empty");
            }
            if (password == null || password.isEmpty()) {
                throw AVException.server(201, "Password is missing or empty");
            }
            save();
            changeCurrentUser(this);
        } catch (AVException e) {
            error = e;
        }
        AVCallback.deliver(callback, null, error);
    }

    public static void logInInBackground(String username, String password, LogInCallback<AVUser> callback) {
        logIn("username", username, password, AVException.USER_DOESNOT_EXIST, "Could not find user.", callback);
    }

    public static void loginByMobilePhoneNumberInBackground(String phone, String password, LogInCallback<AVUser> callback) {
        logIn("mobilePhoneNumber", phone, password, AVException.USER_MOBILE_PHONENUMBER_NOT_FOUND,
                "Could not find user by mobile phone number.", callback);
    }

    private static void logIn(String key, String value, String password, int notFoundCode, String notFound,
                              LogInCallback<AVUser> callback) {
        // The lookup and password check run synchronously on the calling thread, whereas the real
        // SDK sends the log-in request from a background thread.
        AVException error = null;
        AVUser user = null;
        synchronized (AVStore.class) {
            Map<String, Object> row = findRow(key, value);
            if (row == null) {
                error = AVException.server(notFoundCode, notFound);
            } else if (password == null || !hash(password).equals(row.get("password"))) {
                error = AVException.server(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            } else {
                user = logInWith(row);
            }
        }
        AVCallback.deliver(callback, user, error);
    }

    private static Map<String, Object> findRow(String key, Object value) {
        for (Map<String, Object> row : AVStore.table("_User").values()) {
            if (value != null && value.equals(AVStore.valueAt(row, key))) {
                return row;
            }
        }
        return null;
    }

    private static AVUser logInWith(Map<String, Object> row) {
        AVUser user = (AVUser) AVObject.instantiate("_User");
        user.load(row);
        changeCurrentUser(user);
        return user;
    }

    /** Sends a password-reset mail; the stand-in writes it to the log. */
    public static void requestPasswordResetInBackground(String email, RequestPasswordResetCallback callback) {
        AVException error = null;
        synchronized (AVStore.class) {
            if (findRow("email", email) == null) {
                error = AVException.server(AVException.EMAIL_NOT_FOUND, "Could not find user by email.");
            } else {
                Log.i("AVOSCloud", "Mail to " + email + ": a password reset was requested for your account.");
            }
        }
        AVCallback.deliver(callback, null, error);
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        AVException error = null;
        synchronized (AVStore.class) {
            if (findRow("mobilePhoneNumber", phone) == null) {
                error = AVException.server(AVException.USER_MOBILE_PHONENUMBER_NOT_FOUND,
                        "Could not find user by mobile phone number.");
            } else {
                AVOSCloud.sendCode(phone, "您正在重置密码", 10);
            }
        }
        AVCallback.deliver(callback, null, error);
    }

    /** Sets a new password for the user whose phone got this reset code. */
    public static void resetPasswordBySmsCodeInBackground(String code, String newPassword, UpdatePasswordCallback callback) {
        AVException error = null;
        synchronized (AVStore.class) {
            String phone = AVOSCloud.useCode(code);
            Map<String, Object> row = phone == null ? null : findRow("mobilePhoneNumber", phone);
            if (row == null) {
                error = AVException.server(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
            } else {
                row.put("password", hash(newPassword));
            }
        }
        AVCallback.deliver(callback, null, error);
    }

    public void followInBackground(String userObjectId, FollowCallback callback) {
        AVException error = null;
        synchronized (AVStore.class) {
            try {
                if (AVStore.row("_User", userObjectId) == null) {
                    throw AVException.server(AVException.OBJECT_NOT_FOUND, "Could not find user.");
                }
                if (!fellows("_Followee", "followee", userObjectId).isEmpty()) {
                    throw AVException.server(AVException.DUPLICATE_VALUE, "A unique field was given a value that is already taken.");
                }
                AVObject followee = new AVObject("_Followee");
                followee.put("user", this);
                followee.put("followee", createWithoutData("_User", userObjectId));
                followee.save();
                AVObject follower = new AVObject("_Follower");
                follower.put("user", createWithoutData("_User", userObjectId));
                follower.put("follower", this);
                follower.save();
            } catch (AVException e) {
                error = e;
            }
        }
        AVCallback.deliver(callback, error == null ? this : null, error);
    }

    public void unfollowInBackground(String userObjectId, FollowCallback callback) {
        AVException error = null;
        synchronized (AVStore.class) {
            try {
                for (AVObject row : fellows("_Followee", "followee", userObjectId)) {
                    row.delete();
                }
                AVQuery<AVObject> followers = new AVQuery<>("_Follower");
                followers.whereEqualTo("user", createWithoutData("_User", userObjectId));
                followers.whereEqualTo("follower", this);
                for (AVObject row : followers.limit(-1).find()) {
                    row.delete();
                }
            } catch (AVException e) {
                error = e;
            }
        }
        AVCallback.deliver(callback, error == null ? this : null, error);
    }

    private List<AVObject> fellows(String className, String key, String userObjectId) {
        AVQuery<AVObject> query = new AVQuery<>(className);
        query.whereEqualTo("user", this);
        query.whereEqualTo(key, createWithoutData("_User", userObjectId));
        return query.limit(-1).find();
    }

    /** Query over the users following the user; each result is the follower. */
    public static <T extends AVUser> AVQuery<T> followerQuery(String userObjectId, Class<T> type) {
        return fellowQuery("_Follower", "follower", userObjectId, type);
    }

    /** Query over the users the user follows; each result is the followee. */
    public static <T extends AVUser> AVQuery<T> followeeQuery(String userObjectId, Class<T> type) {
        return fellowQuery("_Followee", "followee", userObjectId, type);
    }

    private static <T extends AVUser> AVQuery<T> fellowQuery(String className, String key, String userObjectId,
                                                             Class<T> type) {
        AVQuery<T> query = new AVQuery<>(className);
        query.whereEqualTo("user", createWithoutData("_User", userObjectId));
        query.fellowKey = key;
        query.fellowType = type;
        return query;
    }

    /** Logs in the user holding this platform account, signing one up on first use. */
    public static void loginWithAuthData(AVThirdPartyUserAuth auth, LogInCallback<AVUser> callback) {
        AVException error = null;
        AVUser user = null;
        synchronized (AVStore.class) {
            Map<String, Object> row = findRow("authData." + auth.snsType + ".uid", auth.userId);
            try {
                if (row == null) {
                    Map<String, Object> account = new HashMap<>();
                    account.put("uid", auth.userId);
                    account.put("access_token", auth.accessToken);
                    account.put("expires_at", auth.expiredAt);
                    Map<String, Object> authData = new HashMap<>();
                    authData.put(auth.snsType, account);
                    AVUser created = new AVUser();
                    created.setUsername(UUID.randomUUID().toString().replace("-", "").substring(0, 25));
                    created.put("authData", authData);
                    created.save();
                    row = AVStore.row("_User", created.getObjectId());
                }
                user = logInWith(row);
            } catch (AVException e) {
                error = e;
            }
        }
        AVCallback.deliver(callback, user, error);
    }

    public static class AVThirdPartyUserAuth {
        final String accessToken;
        final String expiredAt;
        final String snsType;
        final String userId;

        public AVThirdPartyUserAuth(String accessToken, String expiredAt, String snsType, String userId) {
            this.accessToken = accessToken;
            this.expiredAt = expiredAt;
            this.snsType = snsType;
            this.userId = userId;
        }
    }
}
