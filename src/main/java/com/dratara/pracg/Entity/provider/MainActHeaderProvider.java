/*
 * Binds the home list header, where each of four text entries opens WikiActivity with its own
 * state number. Binding only attaches click listeners; no entity data is shown.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratara.pracg.Entity.MainactHeaderEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.WikiActivity;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 首页列表的头部：动画、漫画、虚拟人物、现实人物四个百科入口（WikiActivity 的 state 0~3）。
 */
public class MainActHeaderProvider extends ItemViewProvider<MainactHeaderEntity, MainActHeaderProvider.ViewHolder> {
    private Activity mContext;

    public MainActHeaderProvider(Activity context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_main_act_header, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull MainactHeaderEntity entity) {
        // The array order sets the state: anime 0, comic 1, virtual 2, real 3. Reordering it
        // changes which page each entry opens.
        TextView[] entries = {holder.mTvAnim, holder.mTvComic, holder.mTvVirtual, holder.mTvReal};
        for (int i = 0; i < entries.length; i++) {
            // The loop index is copied into a final local because an anonymous class can only
            // capture final variables. For example, the third entry captures 2 and opens the
            // virtual person list.
            final int state = i;
            entries[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WikiActivity.start(mContext, state);
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_anim)
        TextView mTvAnim;
        @BindView(R.id.tv_comic)
        TextView mTvComic;
        @BindView(R.id.tv_virtual)
        TextView mTvVirtual;
        @BindView(R.id.tv_real)
        TextView mTvReal;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
