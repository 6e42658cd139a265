/*
 * Drives a chat between two users end to end. The logged-in user opens the other user's page and
 * chat room and sends a text, and the test reads that text back through a second IM client opened
 * under the other user's id. That client then answers. The test checks the answer in the room, in
 * the app-wide unread flag and count, on the home and my-page dots, and in the conversation list,
 * where opening the list clears the count. A second test saves a file to the backend, opens it on
 * the picture screen and compares what the save button writes with the original bytes.
 */
package com.dratara.pracg.people;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dratara.pracg.R;
import com.dratara.pracg.Seed;
import com.dratara.pracg.activity.MainActivity2017;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.base.App;
import com.dratara.pracg.chat.activity.ChatActivity;
import com.dratara.pracg.chat.activity.ChatRoomActivity;
import com.dratara.pracg.chat.activity.PicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.leancloud.chatkit.utils.LCIMConstants;

/** Chat between two users of this process: the chat room, the conversation list, the unread count, a picture. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        // Runs before every test, so neither seeded rows nor IM clients from an earlier test carry
        // over.
        Seed.reset();
        AVIMClient.reset();
    }

    /** The peer's side: the conversations its client finds and their latest messages' texts. */
    private static List<String> peerReceived(AVIMClient peer) {
        // Filled inside the nested callbacks, so it must be final. It holds the messages only once
        // the Seed.idle below has let those callbacks run.
        final List<String> texts = new ArrayList<>();
        // Finds conversations whose member list "m" contains the peer's own id. Only the first one
        // is read, which is enough here because each test makes a single chat.
        peer.getQuery().whereContainsAll("m", Arrays.asList(peer.getClientId())).findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                conversations.get(0).queryMessages(10, new AVIMMessagesQueryCallback() {
                    @Override
                    public void done(List<AVIMMessage> messages, AVIMException e) {
                        for (AVIMMessage message : messages) {
                            // Each entry is the sender id, a colon and the text, for example my
                            // object id followed by ":明天见". The cast works because only text
                            // messages are sent in these tests.
                            texts.add(message.getFrom() + ":" + ((AVIMTextMessage) message).getText());
                        }
                    }
                });
            }
        });
        // Without this idle the callbacks may not have run yet, and the list would come back
        // empty.
        Seed.idle();
        return texts;
    }

    @Test
    public void chatsWithAUserAndCountsWhatIsUnread() {
        // The other user is logged in and then out, so the second login leaves me as the current
        // user.
        AVUser ta = Seed.loggedIn("阿尔敏");
        AVUser.logOut();
        AVUser me = Seed.loggedIn("艾伦");
        // An IM client under the other user's object id plays the far side. It is opened so it can
        // receive my message and send an answer.
        final AVIMClient peer = AVIMClient.getInstance(ta.getObjectId());
        peer.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        // Home is started first because the unread dot checked later lives on its screen.
        MainActivity2017 home = Screens.home();

        // The profile is opened with the other user's object id in the "id" extra. MyPageTest
        // reads that same key when a page is opened from a follower row.
        OtherPageActivity taPage = Robolectric.buildActivity(OtherPageActivity.class,
                new Intent(home, OtherPageActivity.class).putExtra("id", ta.getObjectId())).setup().get();
        Seed.idle();
        taPage.findViewById(R.id.ll_message).performClick();
        ChatRoomActivity room = Screens.next(taPage, ChatRoomActivity.class);
        // The room's title must be the other user's name, which shows the room was opened for the
        // right peer.
        assertEquals("阿尔敏", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());

        ((EditText) room.findViewById(R.id.et_content)).setText("明天见");
        room.findViewById(R.id.tv_send).performClick();
        Seed.idle();
        // An emptied input box shows the send went through. The text must then be in the room, and
        // in the peer's conversation as sent from my id.
        assertEquals("", ((EditText) room.findViewById(R.id.et_content)).getText().toString());
        assertTrue(Screens.texts(room).contains("明天见"));
        assertEquals(Arrays.asList(me.getObjectId() + ":明天见"), peerReceived(peer));

        // The peer answers: it shows in the room and counts as unread, on the home dot too.
        peer.getQuery().whereContainsAll("m", Arrays.asList(ta.getObjectId())).findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                AVIMTextMessage answer = new AVIMTextMessage();
                answer.setText("好的");
                conversations.get(0).sendMessage(answer, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                    }
                });
            }
        });
        // After the answer arrives, a single reply gives an unread count of 1. The home dot shows
        // that count as its text.
        Seed.idle();
        assertTrue(Screens.texts(room).toString(), Screens.texts(room).contains("好的"));
        assertTrue(App.getApp().isHasNewIMMessage());
        assertEquals(1, App.getApp().getMessageCount());
        assertEquals("1", ((TextView) home.findViewById(R.id.v_dot)).getText().toString());

        home.findViewById(R.id.iv_avatar).performClick();
        MyPageActivity myPage = Screens.next(home, MyPageActivity.class);
        assertEquals("1", ((TextView) myPage.findViewById(R.id.v_dot)).getText().toString());
        myPage.findViewById(R.id.ll_message).performClick();
        ChatActivity list = Screens.next(myPage, ChatActivity.class);
        // Opening the conversation list resets both the flag and the count, although my page still
        // showed 1 just before.
        assertFalse(App.getApp().isHasNewIMMessage());
        assertEquals(0, App.getApp().getMessageCount());
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("阿尔敏") && texts.contains("好的"));
        // The row holding the other user's name is clicked. The room it starts must carry that
        // user's object id under PEER_ID.
        Screens.row(Screens.withText(list, "阿尔敏")).performClick();
        assertEquals(ta.getObjectId(), Screens.started(list, ChatRoomActivity.class).getStringExtra(LCIMConstants.PEER_ID));
    }

    @Test
    public void picturesOpenAndSaveToDownloads() throws Exception {
        // The content is arbitrary; the test only needs it to come back unchanged from the saved
        // file.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        AVFile picture = new AVFile("giant.png", bytes);
        // Saved first, so the file has a URL for PicActivity to load.
        picture.save();
        MainActivity2017 home = Screens.home();
        PicActivity.start(home, picture.getUrl());
        PicActivity pic = Screens.next(home, PicActivity.class);
        // Created in advance so that saving has a Download directory under external storage.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();

        // The save finishes asynchronously. The loop polls up to 50 times at 100 ms apart, about 5
        // seconds in all, idling between polls until a toast appears.
        pic.findViewById(R.id.iv_zan).performClick();
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            Seed.idle();
        }
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(String.valueOf(toast), toast != null && toast.startsWith("图片已保存至 "));
        // The toast text is the fixed prefix followed by the saved file's path. Cutting off the
        // prefix's length leaves just the path.
        File saved = new File(toast.substring("图片已保存至 ".length()));
        assertTrue(saved.getName().endsWith(".png"));
        // Byte-for-byte equality shows the file was written exactly as it was uploaded.
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }
}
