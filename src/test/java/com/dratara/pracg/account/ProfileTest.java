/*
 * Drives the profile editor with a logged-in user. Dialogs and a popup change name, gender and
 * birthday, and a gallery result goes through the crop screen. The final save is checked by
 * reading the user and file rows back. A shadow lets ImageDecoder read files, so the cropped
 * avatar can be shown.
 */
package com.dratara.pracg.account;

import static com.dratara.pracg.account.LoginTest.click;
import static com.dratara.pracg.account.LoginTest.find;
import static com.dratara.pracg.account.LoginTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.PickAvatarActivity;
import com.dratara.pracg.activity.UserEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Edit the profile: name, gender, birthday and a cropped avatar, all saved on the user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileTest.FileImageDecoder.class)
public class ProfileTest {

    /** Robolectric's default ImageDecoder lacks SDK 35's file form, which ImageView.setImageURI takes: read it as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // The descriptor is wrapped in a stream and handed to the stream form with an
            // 8192-byte read buffer.
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    @Before
    public void setUp() {
        // Both resets clear static state shared between tests.
        Seed.reset();
        AVIMClient.reset();
    }

    /** The profile editor, opened from the avatar on the user's own page. */
    private static UserEditActivity openEditor() {
        // Built directly rather than from home; with a user already logged in, the avatar leads to
        // the editor, not to log-in.
        MyPageActivity myPage = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        Seed.idle();
        click(myPage, R.id.iv_avatar);
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class, next(myPage)).setup().get();
        Seed.idle();
        return edit;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editsNameGenderBirthdayAndAvatar() throws Exception {
        // Signing up makes this the current user the editor shows.
        AVUser me = Seed.loggedIn("小樱");
        UserEditActivity edit = openEditor();
        assertEquals("小樱", text(edit, R.id.tv_nickname));

        // Name: saved at once by the dialog.
        click(edit, R.id.rl_name);
        // The dialog the row click just opened.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("樱花");
        nameDialog.findViewById(R.id.tv_confirm).performClick();
        // The name is saved from the dialog, so its callback must run before the screen updates.
        Seed.idle();
        assertEquals("樱花", text(edit, R.id.tv_nickname));

        // Gender and birthday are checked on screen now and in the saved row after the final
        // button.
        click(edit, R.id.rl_gender);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gender_female).performClick();
        assertEquals("女", text(edit, R.id.tv_gender));

        click(edit, R.id.rl_birthday);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) popup.getContentView().findViewById(R.id.date_picker)).updateDate(2000, 4, 5);
        popup.getContentView().findViewById(R.id.btn_date_confirm).performClick();
        assertEquals("2000-05-05", text(edit, R.id.tv_birthday));

        // Avatar: the gallery's picture goes through PickAvatarActivity's crop.
        click(edit, R.id.iv_avatar);
        Intent gallery = next(edit);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery request with the test picture's file URI, which makes the editor
        // start the crop screen.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        Intent cropIntent = next(edit);
        // The crop screen is built from the intent the editor recorded, then confirmed with its
        // right button.
        PickAvatarActivity pick = Robolectric.buildActivity(PickAvatarActivity.class, cropIntent).setup().get();
        Seed.idle();
        click(pick, R.id.tv_rightbtn);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Its result is handed back by hand as the answer to the crop request.
        shadowOf(edit).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        Drawable avatar = ((ImageView) edit.findViewById(R.id.iv_avatar)).getDrawable();
        // A 600x400 picture cropped to a square keeps the shorter side, 400.
        assertEquals(400, avatar.getIntrinsicWidth()); // the 600x400 picture's square crop
        assertEquals(400, avatar.getIntrinsicHeight());

        // This button saves everything edited above; the rows below are read back from the
        // backend.
        click(edit, R.id.tv_rightbtn);

        AVObject saved = find(new AVQuery<>("_User").whereEqualTo("objectId", me.getObjectId())).get(0);
        assertEquals("樱花", saved.getString("username"));
        assertEquals("女", saved.getString("sex"));
        assertEquals("2000-05-05", saved.getString("birthday"));
        // The only stored file's URL must be the user's icon, and that URL must point to a
        // non-empty file on disk.
        AVObject icon = find(new AVQuery<>("_File")).get(0);
        assertEquals(icon.getString("url"), saved.getString("icon"));
        assertTrue(new File(Uri.parse(icon.getString("url")).getPath()).length() > 0);
    }

    @Test
    public void aTakenNameIsRefusedAndLaterSavesStillWork() throws Exception {
        // Another user already holds the name this test asks for.
        Seed.user("樱花", "secret");
        AVUser me = Seed.loggedIn("小樱");
        UserEditActivity edit = openEditor();

        click(edit, R.id.rl_name);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("樱花");
        nameDialog.findViewById(R.id.tv_confirm).performClick();
        Seed.idle();
        // The refusal is shown in the dialog, and neither the screen nor the current user takes
        // the name.
        assertEquals("昵称重复了", ((TextView) nameDialog.findViewById(R.id.tv_error)).getText().toString());
        assertEquals("小樱", text(edit, R.id.tv_nickname));
        assertEquals("小樱", AVUser.getCurrentUser().getUsername());
        nameDialog.findViewById(R.id.tv_cancle).performClick();

        // The refused name must not ride along with the next save.
        click(edit, R.id.rl_gender);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gender_female).performClick();
        click(edit, R.id.tv_rightbtn);
        AVObject saved = find(new AVQuery<>("_User").whereEqualTo("objectId", me.getObjectId())).get(0);
        assertEquals("女", saved.getString("sex"));
        // The saved row keeps the original name while the gender change goes through.
        assertEquals("小樱", saved.getString("username"));
    }

    private static File picture() throws Exception {
        // A solid 600x400 picture written as PNG to the cache dir; PNG ignores the quality
        // argument.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
