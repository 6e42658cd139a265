/*
 * Turns a list of users into sorted contact rows with letter headers. setUserList wraps each user
 * in a ContactItem keyed by username and sorts the items. It then marks the first row of each
 * initial and records that row's position in indexMap for getIndexMap callers. The holder shows
 * the header only on marked rows. Tapping a row posts a ContactItemClickEvent carrying the user's
 * id and username.
 */
package com.dratara.pracg.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.chat.event.ContactItemClickEvent;
import com.dratara.pracg.chat.model.ContactItem;
import com.dratara.pracg.chat.model.LeanchatUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表：按用户名首字母排序，每个字母的第一行显示该字母。点击一行发出ContactItemClickEvent
 */
public class ContactsAdapter extends HeaderListAdapter<ContactItem> {

    /**
     * 小写首字母（非字母为'#'）到该字母第一行的位置
     */
    private Map<Character, Integer> indexMap = new HashMap<>();

    public ContactsAdapter() {
        super(ContactItemHolder.class);
    }

    /**
     * Returns the live map, which is rebuilt on each setUserList.
     */
    public Map<Character, Integer> getIndexMap() {
        return indexMap;
    }

    /**
     * 替换全部联系人，null视为没有联系人；之后由调用方notifyDataSetChanged
     */
    public void setUserList(List<LeanchatUser> users) {
        List<ContactItem> items = new ArrayList<>();
        if (users != null) {
            for (LeanchatUser user : users) {
                ContactItem item = new ContactItem();
                item.user = user;
                // A null username sorts as empty, which falls under '#'.
                item.sortContent = user.getUsername() == null ? "" : user.getUsername();
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem a, ContactItem b) {
                // Example: bob, 3d, amy, Alice sort as Alice, amy, bob, 3d, since a comes before
                // b, '#' goes last, and Alice precedes amy ignoring case.
                char ia = initial(a), ib = initial(b);
                if (ia != ib) {
                    // '#'排在字母之后
                    return ia == '#' ? 1 : ib == '#' ? -1 : ia - ib;
                }
                return a.sortContent.compareToIgnoreCase(b.sortContent);
            }
        });
        // Cleared first so initials from a previous list do not linger; the example gives a→0,
        // b→2, #→3, and only those rows show a header.
        indexMap.clear();
        for (int i = 0; i < items.size(); i++) {
            char c = initial(items.get(i));
            items.get(i).initialVisible = !indexMap.containsKey(c);
            if (items.get(i).initialVisible) {
                indexMap.put(c, i);
            }
        }
        setDataList(items);
    }

    private static char initial(ContactItem item) {
        // Only ASCII a to z count as letters; an empty name, a digit, punctuation or a Chinese
        // character all map to '#'.
        char c = item.sortContent.isEmpty() ? '#' : Character.toLowerCase(item.sortContent.charAt(0));
        return c >= 'a' && c <= 'z' ? c : '#';
    }

    public static class ContactItemHolder extends LCIMCommonViewHolder<ContactItem> {
        @BindView(R.id.alpha)
        TextView mAlpha;
        @BindView(R.id.img_friend_avatar)
        ImageView mImgFriendAvatar;
        @BindView(R.id.tv_friend_name)
        TextView mTvFriendName;

        public ContactItemHolder(ViewGroup root) {
            super(root.getContext(), root, R.layout.search_user_item);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindData(final ContactItem item) {
            if (item.initialVisible) {
                // The header letter is upper-cased; '#' is unchanged.
                mAlpha.setText(String.valueOf(Character.toUpperCase(initial(item))));
                mAlpha.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because rows are recycled and may have shown a header before.
                mAlpha.setVisibility(View.GONE);
            }
            mTvFriendName.setText(item.sortContent);
            Picasso.with(itemView.getContext()).load(item.user.getString("icon"))
                    .placeholder(R.drawable.placeholder_avatar).into(mImgFriendAvatar);
            // The listener is set on every bind so a recycled row reports the user it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactItemClickEvent event = new ContactItemClickEvent(item.user.getObjectId());
                    event.setName(item.user.getUsername());
                    EventBus.getDefault().post(event);
                }
            });
        }

        public static ViewHolderCreator HOLDER_CREATOR = new ViewHolderCreator<ContactItemHolder>() {
            @Override
            public ContactItemHolder createByViewGroupAndType(ViewGroup parent, int viewType) {
                return new ContactItemHolder(parent);
            }
        };
    }
}
