/*
 * Opens a one-to-one chat with the user whose id arrives in the PEER_ID extra. onCreate sets up
 * the list and registers for message events. It then starts two independent requests: the peer's
 * profile for the title, and the conversation itself. Once the conversation exists, its recent
 * history is loaded. From then on mMessages is the one list of shown messages, fed by history,
 * live events and the user's own sends, and showMessages redraws it and scrolls to the end.
 */
package com.dratara.pracg.chat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfilesCallBack;
import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dratara.pracg.R;
import com.dratara.pracg.chat.adapter.HeaderListAdapter;
import com.dratara.pracg.chat.model.ConversationType;
import com.dratara.pracg.chat.model.LeanchatUser;
import com.dratara.pracg.chat.viewholder.ChatItemHolder;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与extra LCIMConstants.PEER_ID的用户单聊：找到（或新建）两人的会话，显示最近的消息，发送文字，收到的消息即时显示。
 */
public class ChatRoomActivity extends AppCompatActivity {

    /**
     * At most this many recent messages are loaded when the room opens; older ones are not paged
     * in.
     */
    private static final int HISTORY_COUNT = 50;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerview;
    @BindView(R.id.et_content)
    EditText mEtContent;

    private HeaderListAdapter<AVIMMessage> mAdapter;
    private List<AVIMMessage> mMessages = new ArrayList<>();
    /**
     * Stays null until createConversation succeeds; send and onEvent do nothing before that.
     */
    private AVIMConversation mConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        ButterKnife.bind(this);
        StatusbarUtils.from(this).setLightStatusBar(true).process();

        mAdapter = new HeaderListAdapter<>(ChatItemHolder.class);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.setAdapter(mAdapter);
        EventBus.getDefault().register(this);

        String peerId = getIntent().getStringExtra(LCIMConstants.PEER_ID);
        showPeerName(peerId);
        // Both calls are asynchronous and run side by side, so the title and the messages can
        // appear in either order.
        openConversation(peerId);
    }

    private void showPeerName(String peerId) {
        LCChatKit.getInstance().getProfileProvider().fetchProfiles(Arrays.asList(peerId), new LCChatProfilesCallBack() {
            @Override
            public void done(List<LCChatKitUser> userList, Exception exception) {
                // With no profile found, the title keeps its layout text.
                if (userList != null && userList.size() > 0) {
                    mTvTitle.setText(userList.get(0).getName());
                }
            }
        });
    }

    private void openConversation(final String peerId) {
        LCChatKit.getInstance().open(LeanchatUser.getCurrentUserId(), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e != null) {
                    T.s("私信连接失败");
                    return;
                }
                Map<String, Object> attributes = new HashMap<>();
                attributes.put(ConversationType.TYPE_KEY, ConversationType.Single.getValue());
                // 两人之间只有一个会话：已有则取回
                client.createConversation(Arrays.asList(peerId), "", attributes, false, true, new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        if (e != null) {
                            T.s("私信连接失败");
                            return;
                        }
                        mConversation = conversation;
                        conversation.queryMessages(HISTORY_COUNT, new AVIMMessagesQueryCallback() {
                            @Override
                            public void done(List<AVIMMessage> messages, AVIMException e) {
                                if (e == null) {
                                    // Inserted at index 0 so that live messages received after
                                    // mConversation was set, but before this answer, stay after
                                    // the history; on failure the room simply starts empty and can
                                    // still send.
                                    mMessages.addAll(0, messages);
                                    showMessages();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void onEvent(LCIMIMTypeMessageEvent event) {
        // Only messages of this room's conversation are shown; events arriving before the
        // conversation is set are dropped here.
        if (mConversation != null && mConversation.getConversationId().equals(event.conversation.getConversationId())) {
            mMessages.add(event.message);
            showMessages();
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_send})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                send();
                break;
        }
    }

    private void send() {
        String text = mEtContent.getText().toString().trim();
        // Blank or whitespace-only input, or a conversation still opening, sends nothing.
        if (TextUtils.isEmpty(text) || mConversation == null) {
            return;
        }
        final AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        mConversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    // The input is cleared only after the server accepts the message, so a failed
                    // send keeps the text for another try.
                    mEtContent.setText("");
                    // The sent message is appended here, after success, so it shows only once
                    // delivery is confirmed.
                    mMessages.add(message);
                    showMessages();
                } else {
                    T.s("发送失败");
                }
            }
        });
    }

    private void showMessages() {
        // The adapter is handed mMessages itself each time, and the view then jumps to the newest,
        // last message.
        mAdapter.setDataList(mMessages);
        mAdapter.notifyDataSetChanged();
        if (!mMessages.isEmpty()) {
            mRecyclerview.scrollToPosition(mMessages.size() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops onEvent from touching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
