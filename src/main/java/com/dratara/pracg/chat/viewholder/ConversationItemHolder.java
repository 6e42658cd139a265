/*
 * Binds a conversation row. It first shows the conversation name, an empty preview and the
 * placeholder avatar, then starts two asynchronous requests: one for the peer's profile through
 * the chat kit's profile provider and one for the latest message. Rows are recycled, so each
 * callback compares the id it captured with mConversationId and drops its result if the row has
 * since been bound to another conversation. Tapping the row opens ChatRoomActivity with the peer
 * id as an extra.
 */
package com.dratara.pracg.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfilesCallBack;
import cn.leancloud.chatkit.utils.LCIMConstants;
import cn.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.chat.activity.ChatRoomActivity;
import com.dratara.pracg.chat.model.LeanchatUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

/**
 * 会话列表的一行：对方的头像和名字、最后一条消息；点击进入与对方的聊天
 */
public class ConversationItemHolder extends LCIMCommonViewHolder<AVIMConversation> {
    private CircleImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvMessage;
    // 异步结果回来时这一行可能已显示别的会话
    private String mConversationId;

    public ConversationItemHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.item_conversation);
        mIvAvatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
        mTvName = (TextView) itemView.findViewById(R.id.tv_name);
        mTvMessage = (TextView) itemView.findViewById(R.id.tv_message);
    }

    @Override
    public void bindData(AVIMConversation conversation) {
        // Kept in a final local so each callback knows which conversation it was started for,
        // while the field changes with each rebind.
        final String conversationId = conversation.getConversationId();
        mConversationId = conversationId;
        final String peerId = peerOf(conversation);
        mTvName.setText(conversation.getName());
        // These are reset before the requests return so a reused row never shows the previous
        // conversation's preview or avatar.
        mTvMessage.setText("");
        mIvAvatar.setImageResource(R.drawable.placeholder_avatar);

        LCChatKit.getInstance().getProfileProvider().fetchProfiles(Arrays.asList(peerId), new LCChatProfilesCallBack() {
            @Override
            public void done(List<LCChatKitUser> userList, Exception exception) {
                // Nothing is shown when the list is null or empty or the row now shows another
                // conversation; the exception itself is not inspected.
                if (userList != null && userList.size() > 0 && conversationId.equals(mConversationId)) {
                    LCChatKitUser user = userList.get(0);
                    mTvName.setText(user.getName());
                    // With no avatar URL, the placeholder set earlier in bindData stays.
                    if (!TextUtils.isEmpty(user.getAvatarUrl())) {
                        Picasso.with(itemView.getContext()).load(user.getAvatarUrl()).placeholder(R.drawable.placeholder_avatar).into(mIvAvatar);
                    }
                }
            }
        });
        // Only one message is requested, and the preview is set only when the query succeeds with
        // a non-empty list.
        conversation.queryMessages(1, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                if (e == null && messages != null && messages.size() > 0 && conversationId.equals(mConversationId)) {
                    mTvMessage.setText(ChatItemHolder.textOf(messages.get(0)));
                }
            }
        });
        // A new listener is set on each bind, so a click always uses the peerId from the latest
        // bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ChatRoomActivity.class);
                intent.putExtra(LCIMConstants.PEER_ID, peerId);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Returns the first member whose id differs from the current user's id. If none differs,
     * including when the member list is empty, it returns the current user's id.
     */
    private static String peerOf(AVIMConversation conversation) {
        String me = LeanchatUser.getCurrentUserId();
        for (String member : conversation.getMembers()) {
            if (!member.equals(me)) {
                return member;
            }
        }
        return me;
    }

    public static ViewHolderCreator HOLDER_CREATOR = new ViewHolderCreator<ConversationItemHolder>() {
        @Override
        public ConversationItemHolder createByViewGroupAndType(ViewGroup parent, int viewType) {
            return new ConversationItemHolder(parent.getContext(), parent);
        }
    };
}
