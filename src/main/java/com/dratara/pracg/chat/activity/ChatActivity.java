/*
 * Lists the signed-in user's private conversations. Each resume clears the app-wide new-message
 * flag and reloads, and each incoming message event reloads again. A load first opens the chat
 * client for the current user id. It then queries conversations whose member list contains that
 * id, and finally swaps the adapter's data and toggles the empty label.
 */
package com.dratara.pracg.chat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.base.App;
import com.dratara.pracg.chat.adapter.HeaderListAdapter;
import com.dratara.pracg.chat.model.LeanchatUser;
import com.dratara.pracg.chat.viewholder.ConversationItemHolder;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * 私信：当前用户的会话列表，最近有消息的在前。打开即算已读；收到新消息时刷新列表。
 */
public class ChatActivity extends AppCompatActivity {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerview;
    @BindView(R.id.tv_empty)
    TextView mTvEmpty;

    private HeaderListAdapter<AVIMConversation> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        StatusbarUtils.from(this).setLightStatusBar(true).process();
        mAdapter = new HeaderListAdapter<>(ConversationItemHolder.class);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.setAdapter(mAdapter);
        // Registered here and released in onDestroy; EventBus delivers message events to the
        // public onEvent method by its name and parameter type.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, including returns from a chat room, before the reload.
        App.getApp().setHasNewIMMessage(false);
        loadConversations();
    }

    public void onEvent(LCIMIMTypeMessageEvent event) {
        // Any message, in any conversation, triggers a full reload rather than an update of one
        // row.
        loadConversations();
    }

    private void loadConversations() {
        final String me = LeanchatUser.getCurrentUserId();
        // The client is opened again on each load; a failure stops here with a toast and leaves
        // the old list shown.
        LCChatKit.getInstance().open(me, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e != null) {
                    T.s("私信连接失败");
                    return;
                }
                // m holds member ids, so this matches conversations that include the current user.
                client.getQuery().whereContainsAll("m", Arrays.asList(me)).findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> conversations, AVIMException e) {
                        if (e != null) {
                            T.l(e.getMessage());
                            return;
                        }
                        mAdapter.setDataList(conversations);
                        mAdapter.notifyDataSetChanged();
                        // The empty label shows only when the query succeeded and returned no
                        // conversations.
                        mTvEmpty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
