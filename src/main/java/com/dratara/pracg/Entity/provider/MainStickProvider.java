/*
 * Renders a pinned announcement row in a multi-type RecyclerView list: a red-prefixed title, the
 * poster's round icon, and, only on the entity flagged as the end, a four-tab filter bar with a
 * sort icon. Clicking the row opens the article and clicking the icon opens the poster's page. Tab
 * and sort clicks are forwarded to the two callbacks given to the constructor, which own any
 * change to the list. Each accepted tab click recolors all four labels and underlines itself, so
 * the highlighted tab lives only in that holder's views. The collected and mine tabs open the
 * login screen instead when no user is logged in.
 */
package com.dratara.pracg.Entity.provider;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVUser;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.MainStickEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.OtherPageActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

public class MainStickProvider extends ItemViewProvider<MainStickEntity, MainStickProvider.VH> {
    /**
     * Used for Picasso loads and for starting every activity launched from this row.
     */
    private Context mContext;
    /**
     * Invoked from tab listeners without a null check, so it needs a value whenever the sort bar
     * can be shown.
     */
    private OnTopicTypeChange mTypeChange;
    private OnSortClick mOnSortClick;
    /**
     * Filter reported by a tab click: ALL for the first label, FEATURED for the second, COLLECTED
     * for the third, MINE for the fourth.
     */
    public enum TopicType {
        ALL,
        FEATURED, COLLECTED, MINE
    }
    public MainStickProvider(Context context, OnTopicTypeChange onTopicTypeChange,OnSortClick onSortClick) {
        mContext = context;
        mTypeChange = onTopicTypeChange;
        mOnSortClick = onSortClick;
    }

    @NonNull
    @Override
    protected VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new VH(inflater.inflate(R.layout.main_stick_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final VH holder, @NonNull final MainStickEntity mainStickEntity) {
        // Html.fromHtml turns the font tag into a colored span, so only the prefix is colored and
        // the title text follows in default style.
        String title = "<font color='#FC6064'>公告：</font>" + mainStickEntity.getTitle();
        holder.mTvTitle.setText(Html.fromHtml(title));
        // Picasso loads the icon asynchronously and sets it on the view when ready.
        Picasso.with(mContext).load(mainStickEntity.getIcon()).into(holder.mIvIcon);

        // Listeners are replaced on every bind, so a recycled holder always acts on the entity it
        // currently shows.
        holder.mll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleArticleActivity2017.start(mContext, mainStickEntity.getId(), false);
            }
        });

        holder.mIvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPageActivity.start(mContext, mainStickEntity.getUserid());
            }
        });
        // Both branches set visibility because holders are recycled: without the else, a bar shown
        // for the end item would reappear on ordinary rows.
        if (mainStickEntity.isEnd()) {
            holder.mLlSortbar.setVisibility(View.VISIBLE);
            holder.mDivier.setVisibility(View.VISIBLE);
        } else {
            holder.mLlSortbar.setVisibility(View.GONE);
            holder.mDivier.setVisibility(View.GONE);
        }
        
        // Selection order is callback first, then this label and underline take the highlight
        // color while the other three return to gray.
        holder.mTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeChange.onPositionChange(TopicType.ALL);
                // These colors are not reset in onBindViewHolder, so they stay in the holder's
                // views across rebinds.
                holder.mTv1.setTextColor(0XFFFF6969);
                holder.mTv2.setTextColor(0XFF333333);
                holder.mTv3.setTextColor(0XFF333333);
                holder.mTv4.setTextColor(0XFF333333);

                holder.mDv1.setBackgroundColor(0XFFFF6969);
                holder.mDv2.setBackgroundColor(0XFFEDEDED);
                holder.mDv3.setBackgroundColor(0XFFEDEDED);
                holder.mDv4.setBackgroundColor(0XFFEDEDED);
            }
        });

        holder.mTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeChange.onPositionChange(TopicType.FEATURED);
                holder.mTv2.setTextColor(0XFFFF6969);
                holder.mTv1.setTextColor(0XFF333333);
                holder.mTv3.setTextColor(0XFF333333);
                holder.mTv4.setTextColor(0XFF333333);
                holder.mDv2.setBackgroundColor(0XFFFF6969);
                holder.mDv1.setBackgroundColor(0XFFEDEDED);
                holder.mDv3.setBackgroundColor(0XFFEDEDED);
                holder.mDv4.setBackgroundColor(0XFFEDEDED);
            }
        });

        // The sort icon view itself is passed on, leaving all sort behavior to the callback.
        holder.mIvSortOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSortClick.OnSortClick(holder.mIvSortOrder);
            }
        });

        holder.mTv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user only the login screen opens. No callback fires and the
                // tab colors stay as they were.
                if(AVUser.getCurrentUser() == null){
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }else {
                    mTypeChange.onPositionChange(TopicType.COLLECTED);
                    holder.mTv3.setTextColor(0XFFFF6969);
                    holder.mTv2.setTextColor(0XFF333333);
                    holder.mTv1.setTextColor(0XFF333333);
                    holder.mTv4.setTextColor(0XFF333333);
                    holder.mDv3.setBackgroundColor(0XFFFF6969);
                    holder.mDv2.setBackgroundColor(0XFFEDEDED);
                    holder.mDv1.setBackgroundColor(0XFFEDEDED);
                    holder.mDv4.setBackgroundColor(0XFFEDEDED);
                }
            }
        });

        // Same login guard as the collected tab, reporting MINE when a user exists.
        holder.mTv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AVUser.getCurrentUser() == null){
                    mContext.startActivity(new Intent(mContext,LoginActivity.class));
                }else {
                    mTypeChange.onPositionChange(TopicType.MINE);
                    holder.mTv4.setTextColor(0XFFFF6969);
                    holder.mTv2.setTextColor(0XFF333333);
                    holder.mTv3.setTextColor(0XFF333333);
                    holder.mTv1.setTextColor(0XFF333333);
                    holder.mDv4.setBackgroundColor(0XFFFF6969);
                    holder.mDv2.setBackgroundColor(0XFFEDEDED);
                    holder.mDv3.setBackgroundColor(0XFFEDEDED);
                    holder.mDv1.setBackgroundColor(0XFFEDEDED);
                }
            }
        });
    }


    /**
     * Holder for one row. Its fields are package-private so the binding class in the same package
     * can assign them.
     */
    public static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        CircleImageView mIvIcon;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.divier)
        View mDivier;
        @BindView(R.id.ll)
        View mll;
        @BindView(R.id.tv1)
        TextView mTv1;
        @BindView(R.id.dv1)
        View mDv1;
        @BindView(R.id.tv2)
        TextView mTv2;
        @BindView(R.id.dv2)
        View mDv2;
        @BindView(R.id.tv3)
        TextView mTv3;
        @BindView(R.id.dv3)
        View mDv3;
        @BindView(R.id.tv4)
        TextView mTv4;
        @BindView(R.id.dv4)
        View mDv4;
        @BindView(R.id.iv_sort_order)
        ImageView mIvSortOrder;
        @BindView(R.id.ll_sortbar)
        LinearLayout mLlSortbar;

        public VH(View itemView) {
            super(itemView);
            // Fills every @BindView field from itemView. A layout missing any of these ids fails
            // here, at holder creation.
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Receives the filter type chosen in the sort bar.
     */
    public interface OnTopicTypeChange{
        void onPositionChange(TopicType type);
    }

    /**
     * Receives clicks on the sort icon together with that icon's view.
     */
    public interface OnSortClick{
        void OnSortClick(View v);
    }
}
