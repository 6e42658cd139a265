/*
 * Shows user search results as a RecyclerView list, with a single placeholder row when a search
 * found nothing. Callers replace results through setUserlist, append through setMore, and flag an
 * empty result with setNoData. The noData flag decides both the item count and which half of the
 * row layout is visible. Tapping a user row posts a ContactItemClickEvent on the default EventBus
 * carrying that user's objectId and username.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVObject;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.chat.event.ContactItemClickEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.VH> {
    private List<AVObject> userlist = new ArrayList<>();
    /**
     * When true, the adapter reports one row that shows only the mAlpha view, whatever userlist
     * holds.
     */
    private boolean noData = false;
    private Context mContext;

    /**
     * Setting true also empties userlist; setting false leaves the list as it was.
     */
    public void setNoData(boolean noData) {
        this.noData = noData;
        if (noData) {
            userlist.clear();
        }
        notifyDataSetChanged();
    }


    public void setUserlist(List<AVObject> userlist) {
        // Only a non-empty list clears noData. An empty list keeps the current flag, so after
        // setNoData(true) the placeholder row stays.
        if (userlist.size()>0){
            noData=false;
        }
        this.userlist.clear();
        this.userlist.addAll(userlist);
        notifyDataSetChanged();
    }

    public void setMore(List<AVObject> userlist) {
        this.userlist.addAll(userlist);
        notifyDataSetChanged();
    }

    public SearchUserAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        if(noData){
            holder.mAlpha.setVisibility(View.VISIBLE);
            holder.user_container.setVisibility(View.GONE);
        }else {
            holder.mAlpha.setVisibility(View.GONE);
            holder.user_container.setVisibility(View.VISIBLE);
            // Fields are read by the keys username and icon, and the icon string is handed to
            // Picasso as the image URL.
            holder.mTvFriendName.setText(userlist.get(position).getString("username"));
            Picasso.with(mContext).load(userlist.get(position).getString("icon")).into(holder.mImgFriendAvatar);
            holder.itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactItemClickEvent event = new ContactItemClickEvent(userlist.get(position).getObjectId());
                    event.setName(userlist.get(position).getString("username"));
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With noData true this is 1; with it false and 5 stored users it is 5.
        return noData?1:userlist.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.alpha)
        TextView mAlpha;
        @BindView(R.id.img_friend_avatar)
        ImageView mImgFriendAvatar;
        @BindView(R.id.tv_friend_name)
        TextView mTvFriendName;
        @BindView(R.id.user_container)
        View user_container;
        View itemview;
        public VH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Kept so onBindViewHolder can attach the click listener to the whole row, not just
            // one child view.
            this.itemview=itemView;
        }
    }
}
