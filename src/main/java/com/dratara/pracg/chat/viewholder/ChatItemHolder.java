/*
 * Binds one message to a row that holds two text views. The text goes on the right when the sender
 * id equals the current user id and on the left otherwise, and the other side is hidden. textOf is
 * also used by ConversationItemHolder for its last-message preview. HOLDER_CREATOR builds a holder
 * from the parent's context whatever the view type.
 */
package com.dratara.pracg.chat.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dratara.pracg.R;
import com.dratara.pracg.chat.model.LeanchatUser;

/**
 * 聊天中的一条消息：自己发的靠右，收到的靠左
 */
public class ChatItemHolder extends LCIMCommonViewHolder<AVIMMessage> {
    private TextView mTvLeft;
    private TextView mTvRight;

    public ChatItemHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.item_chat_message);
        mTvLeft = (TextView) itemView.findViewById(R.id.tv_left);
        mTvRight = (TextView) itemView.findViewById(R.id.tv_right);
    }

    @Override
    public void bindData(AVIMMessage message) {
        boolean isMine = message.getFrom().equals(LeanchatUser.getCurrentUserId());
        TextView shown = isMine ? mTvRight : mTvLeft;
        shown.setText(textOf(message));
        shown.setVisibility(View.VISIBLE);
        (isMine ? mTvLeft : mTvRight).setVisibility(View.GONE);
    }

    /**
     * 文字消息的内容，其他类型的消息为空
     */
    public static String textOf(AVIMMessage message) {
        // A non-text message gives "" rather than null, so the result can go straight to setText.
        return message instanceof AVIMTextMessage ? ((AVIMTextMessage) message).getText() : "";
    }

    public static ViewHolderCreator HOLDER_CREATOR = new ViewHolderCreator<ChatItemHolder>() {
        @Override
        public ChatItemHolder createByViewGroupAndType(ViewGroup parent, int viewType) {
            return new ChatItemHolder(parent.getContext(), parent);
        }
    };
}
