/*
 * Robolectric tests drive the log-in, register, user-protocol and reset-password screens through
 * their views, using the click, type, find and next helpers from LoginTest. Each test starts from
 * the state cleared in setUp and seeds rows or users through Seed. It then reads back what the
 * screens did: the _User rows, the current AVUser, the latest toast or dialog, and the next
 * started intent. The SMS code a screen requests is read from the last AVOSCloud log entry by
 * smsCode, so that call must follow the action that sends the SMS. welcomeMessage reads the first
 * message in the new user's conversation to check the welcome text.
 */
package com.dratara.pracg.account;

import static com.dratara.pracg.account.LoginTest.click;
import static com.dratara.pracg.account.LoginTest.find;
import static com.dratara.pracg.account.LoginTest.next;
import static com.dratara.pracg.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.RegisterActivity;
import com.dratara.pracg.activity.ResetPwdActivity;
import com.dratara.pracg.activity.UserProtocolActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign-up by phone and SMS code, and the password reset by SMS. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Every test registers, owns or resets this one number, so phoneOwner and fillForm collide on
     * purpose when both run in the same test.
     */
    private static final String PHONE = "13800138000";

    /**
     * Both resets run before each test; exact counts asserted below, such as zero _User rows after
     * a failed verify, assume the seeded data starts empty.
     */
    @Before
    public void setUp() {
        Seed.reset();
        AVIMClient.reset();
    }

    /** The code in the last SMS the stand-in wrote to the log. */
    static String smsCode() {
        // Only the latest entry under the AVOSCloud tag is read, so a log write under that tag
        // between sending the SMS and this call would make the match fail.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AVOSCloud");
        // Captures exactly six digits after the code label; a log line ending in 验证码：482913 yields
        // 482913, and a code of another length does not match.
        Matcher m = Pattern.compile("验证码：(\\d{6})").matcher(logs.get(logs.size() - 1).msg);
        // Fails the test at once when the latest log line holds no code, instead of handing null
        // to the caller.
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Saves a user that already holds PHONE with password secret1, so signing up with the same
     * number reaches the taken-phone path and the reset test has an account to find by phone.
     */
    private static AVUser phoneOwner(String name) throws Exception {
        AVUser owner = new AVUser();
        owner.setUsername(name);
        owner.setPassword("secret1");
        owner.setMobilePhoneNumber(PHONE);
        owner.save();
        return owner;
    }

    /**
     * Reaches the register screen the way a user does: the login screen's register link produces
     * the intent, and that same intent builds RegisterActivity, so any extras the login screen
     * adds are kept.
     */
    private static RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        return Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
    }

    /**
     * Enters phone, password and nickname and presses the first next button, which requests the
     * SMS; callers read smsCode only after this returns.
     */
    private static void fillForm(RegisterActivity register, String nickname) {
        type(register, R.id.et_account, PHONE);
        type(register, R.id.et_pwd, "secret1");
        type(register, R.id.et_nickname, nickname);
        click(register, R.id.tv_next1);
    }

    @Test
    public void registersByPhoneAndSmsCode() throws Exception {
        // Seeds the Setting row whose value becomes the new user's first message; welcomeMessage
        // checks this text at the end.
        Seed.row("Setting", "name", "welcome_sms", "value", "欢迎来到萌次元");
        RegisterActivity register = openRegister();

        // The protocol link must start UserProtocolActivity, and that screen must build without
        // finishing itself.
        click(register, R.id.tv_protocol);
        Intent protocol = next(register);
        assertEquals(UserProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(UserProtocolActivity.class, protocol).setup().get().isFinishing());

        fillForm(register, "小樱");
        // The second step, holding the code field and its button, becomes visible once the SMS has
        // been requested.
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_container2).getVisibility());
        String code = smsCode();

        // A wrong code: the verify fails, nothing is signed up and the form stays.
        type(register, R.id.et_phonecode, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.tv_next2);
        assertNull(AVUser.getCurrentUser());
        assertEquals(0, find(new AVQuery<AVUser>("_User")).size());
        assertFalse(register.isFinishing());

        // The same field is retyped with the right code; the form was left open for exactly this
        // retry.
        type(register, R.id.et_phonecode, code);
        click(register, R.id.tv_next2);

        // Looked up by phone rather than by name, because the nickname typed into the form becomes
        // the username checked next.
        AVUser user = find(new AVQuery<AVUser>("_User").whereEqualTo("mobilePhoneNumber", PHONE)).get(0);
        assertEquals("小樱", user.getUsername());
        // Sign-up also logs the new account in: the current user is the saved row.
        assertEquals(user.getObjectId(), AVUser.getCurrentUser().getObjectId());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // On success the screen opens MainActivity2017 and finishes itself.
        assertEquals(MainActivity2017.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertEquals("欢迎来到萌次元", welcomeMessage(user.getObjectId()));
        // The new account logs in by its phone number.
        AVUser.logOut();
        // Logging out first makes getCurrentUser null, so the final assertion proves this login
        // set it again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, PHONE);
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.tv_login);
        assertEquals(user.getObjectId(), AVUser.getCurrentUser().getObjectId());
    }

    /**
     * Finds a conversation with the user as member m, takes the first, asks for up to ten of its
     * messages and keeps the first one's text. A one-element array carries the result out of the
     * anonymous callbacks, which cannot assign a local. The code assumes at least one conversation
     * and one text message exist.
     */
    private static String welcomeMessage(String userId) {
        final String[] text = new String[1];
        AVIMClient.getInstance(userId).getQuery().whereEqualTo("m", userId).findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                conversations.get(0).queryMessages(10, new AVIMMessagesQueryCallback() {
                    @Override
                    public void done(List<AVIMMessage> messages, AVIMException e) {
                        text[0] = ((AVIMTextMessage) messages.get(0)).getText();
                    }
                });
            }
        });
        // The query callbacks run only when queued work is drained here; before this call text[0]
        // is still null.
        Seed.idle();
        return text[0];
    }

    @Test
    public void takenPhoneShowsTheFailedDialogWhichLeadsToReset() throws Exception {
        // The phone is taken before the form is filled, so verifying the correct code ends in the
        // failed dialog instead of a new account.
        phoneOwner("旧账号");
        RegisterActivity register = openRegister();

        fillForm(register, "小樱");
        type(register, R.id.et_phonecode, smsCode());
        click(register, R.id.tv_next2);

        // The failure appears as a dialog rather than a toast, so it is fetched as the latest
        // dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该手机号已被注册，可以直接登录", ((TextView) dialog.findViewById(R.id.tv_regist_failed)).getText().toString());
        // Exactly one _User row, the earlier owner, shows the failed sign-up saved nothing.
        assertEquals(1, find(new AVQuery<AVObject>("_User")).size());
        // The dialog's reset button opens ResetPwdActivity and finishes the register screen.
        dialog.findViewById(R.id.btn_regist_resetpwd).performClick();
        assertEquals(ResetPwdActivity.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void resetsThePasswordBySms() throws Exception {
        // The owner starts with password secret1; after the reset only newpass1 is used to log in.
        AVUser owner = phoneOwner("小樱");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgetpwd);
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next(login)).setup().get();

        // A seven-digit number is refused with a toast before any code is requested.
        type(reset, R.id.et_account, "1380013");
        click(reset, R.id.tv_next1);
        assertEquals("请输入注册手机号或邮箱", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_account, PHONE);
        click(reset, R.id.tv_next1);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.ll_container2).getVisibility());

        // Code, new password and a mismatched confirmation: the reset must stop at the password
        // check with the mismatch toast.
        type(reset, R.id.et_phonecode, smsCode());
        type(reset, R.id.et_pwd, "newpass1");
        type(reset, R.id.et_pwd2, "newpass2");
        click(reset, R.id.tv_next2);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

        // Only the confirmation is retyped; the code and first password fields keep their earlier
        // values.
        type(reset, R.id.et_pwd2, "newpass1");
        click(reset, R.id.tv_next2);
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // On success the reset screen returns to LoginActivity and finishes.
        assertEquals(LoginActivity.class.getName(), next(reset).getComponent().getClassName());
        assertTrue(reset.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logs in by username with the new password; matching the owner's objectId shows the
        // existing row was updated rather than a second account made.
        type(again, R.id.et_account, "小樱");
        type(again, R.id.et_pwd, "newpass1");
        click(again, R.id.tv_login);
        assertEquals(owner.getObjectId(), AVUser.getCurrentUser().getObjectId());
    }
}
