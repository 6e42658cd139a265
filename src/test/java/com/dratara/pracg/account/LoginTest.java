/*
 * Drives the log-in screen through Robolectric. Helpers reset shared backend state and follow the
 * intent each activity records to build the next one. They type into fields and click with the
 * main looper idled. The tests then check the current user, the latest toast and whether the
 * screen finishes.
 */
package com.dratara.pracg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import cn.leancloud.chatkit.LCChatKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Log in with account and password, and the QQ / Weibo / WeChat sign-ins that the stand-ins decline. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Both resets clear static state that would otherwise carry over between tests.
     */
    @Before
    public void setUp() {
        Seed.reset();
        AVIMClient.reset();
    }

    /** Home screen's avatar, then my page's avatar (logged out), then the log-in screen. */
    static LoginActivity openLoginFromHome() {
        // Robolectric starts no activity by itself: each step reads the intent the previous screen
        // recorded and builds the next screen from it.
        MainActivity2017 home = Robolectric.buildActivity(MainActivity2017.class).setup().get();
        Seed.idle();
        home.findViewById(R.id.iv_avatar).performClick();
        MyPageActivity myPage = Robolectric.buildActivity(MyPageActivity.class, next(home)).setup().get();
        Seed.idle();
        myPage.findViewById(R.id.iv_avatar).performClick();
        return Robolectric.buildActivity(LoginActivity.class, next(myPage)).setup().get();
    }

    static Intent next(Activity activity) {
        // Taking the intent removes it from the queue, so each call sees the next activity
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started from " + activity.getClass().getSimpleName(), intent != null);
        return intent;
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The backend's rows for the query, read through the SDK's own find. */
    static <T extends AVObject> List<T> find(AVQuery<T> query) {
        final List<T> found = new ArrayList<>();
        // The callback runs on the main looper during the idle below; if it has not run by then,
        // an empty list comes back.
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> list, AVException e) {
                assertNull(e);
                found.addAll(list);
            }
        });
        Seed.idle();
        return found;
    }

    static void click(Activity activity, int id) {
        // Idling after the click lets backend callbacks and posted work finish before the caller
        // asserts.
        activity.findViewById(id).performClick();
        Seed.idle();
    }

    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        AVUser user = Seed.user("小樱", "secret1");
        LoginActivity login = openLoginFromHome();

        type(login, R.id.et_account, "小樱");
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.tv_login);

        // Both the SDK's current user and the chat kit's user id must be the seeded user.
        assertEquals(user.getObjectId(), AVUser.getCurrentUser().getObjectId());
        assertEquals(user.getObjectId(), LCChatKit.getInstance().getCurrentUserId());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordUnknownUserAndEmptyFieldsAreRefused() throws Exception {
        Seed.user("小樱", "secret1");
        // Opened directly, since only this screen's own checks are tested here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.et_account, "小樱");
        type(login, R.id.et_pwd, "wrong-pwd");
        click(login, R.id.tv_login);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // Each step changes one field and keeps the others, so this try has an unknown account
        // with the wrong password.
        type(login, R.id.et_account, "无此人");
        click(login, R.id.tv_login);
        assertEquals("尚未注册", ShadowToast.getTextOfLatestToast());

        // The account is still unknown here, so the empty-password message must come before any
        // account lookup.
        type(login, R.id.et_pwd, "");
        click(login, R.id.tv_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // With both fields empty the empty-account message wins, so the account is checked first.
        type(login, R.id.et_account, "");
        click(login, R.id.tv_login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        assertNull(AVUser.getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqWeiboAndWechatSignInsAreDeclined() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Only the first button's toast is checked; the other two must just leave nobody logged in
        // and the screen open.
        click(login, R.id.iv_qq);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_weibo);
        click(login, R.id.iv_weixin);
        assertNull(AVUser.getCurrentUser());
        assertFalse(login.isFinishing());

        // WeChat hands its answer to WXEntryActivity: a cancelled sign-in just closes it.
        Bundle bundle = new Bundle();
        // A response built from an empty bundle, marked as cancelled by the user and written into
        // the extras passed to WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp(new Bundle());
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.toBundle(bundle);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).setup().get().isFinishing());
        assertNull(AVUser.getCurrentUser());
    }
}
