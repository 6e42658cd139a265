/*
 * Fills the head of a person entry from the entity's server data. It picks a display name with
 * fallbacks, builds the alias, birthday and a tag-stripped description, chooses the largest face
 * image available, and wires the image, description, comment and close actions. Values computed
 * during bind are held in final locals so the description click passes the same strings to
 * FigureDespActivity. The constructor's id and isVirtual are used only to open the comment page.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.FigureCommentActivity;
import com.dratara.pracg.activity.FigureDespActivity;
import com.dratara.pracg.chat.activity.PicActivity;
import com.dratara.pracg.mvp.m.FigureHeadEntity;
import com.dratara.pracg.mvp.m.WikiAnimEntity;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 人物条目的头部：头像、名字、别名、生日和简介。简介打开人物介绍页，"评论"打开评论页。
 */
public class FigureHeaderProvider extends ItemViewProvider<FigureHeadEntity, FigureHeaderProvider.ViewHolder> {
    private Activity mContext;
    private String id;
    /**
     * Passed to FigureCommentActivity to choose between the virtual and real person comment lists.
     */
    private boolean isVirtual;

    public FigureHeaderProvider(Activity context, String id, boolean isVirtual) {
        mContext = context;
        this.id = id;
        this.isVirtual = isVirtual;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_figure_header, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FigureHeadEntity entity) {
        // Server data is dereferenced without a check, so the entity must carry it; names may be
        // null and is checked before use.
        FigureHeadEntity.ServerData data = entity.getServerData();
        WikiAnimEntity.Names names = data.getNames();
        // 名字依次取中文名、名字、日文名
        String name = "";
        // jp is read once and serves both as the last name fallback and as the alias. For example,
        // zh "" with name null and jp "X" gives the name "X"; if T.e is true for all three, name
        // stays "".
        String jp = names == null ? null : names.getJp();
        if (names != null && !T.e(names.getZh())) {
            name = names.getZh();
        } else if (!T.e(data.getName())) {
            name = data.getName();
        } else if (!T.e(jp)) {
            name = jp;
        }
        final String finalName = name;
        // The alias is the Japanese name, so it can repeat the displayed name when that name fell
        // back to jp. With no jp, the label reads just "别名：".
        final String alias = T.e(jp) ? "" : jp;
        // An empty birthday still shows its label, with nothing after it.
        final String birthday = T.e(entity.getBirthday()) ? "" : entity.getBirthday();
        // A null description becomes "" before tags are removed, so the description label always
        // has text after it, possibly empty.
        final String desp = HtmlUtils.htmlRemoveTag(data.getDescription() == null ? "" : data.getDescription());
        holder.mTvName.setText(name);
        holder.mTvAlias.setText("别名：" + alias);
        holder.mTvBirthday.setText("生日：" + birthday);
        holder.mTvDesp.setText("简介：" + desp);

        String path = null;
        // Tries large, then middle, then small, moving on whenever T.e is true for the current
        // path. A null face leaves path null, which falls through to the placeholder.
        if (data.getFace() != null) {
            path = data.getFace().getLarge();
            if (T.e(path)) {
                path = data.getFace().getMiddle();
            }
            if (T.e(path)) {
                path = data.getFace().getSmall();
            }
        }
        if (T.e(path)) {
            holder.mIvAlbum.setImageResource(R.drawable.placeholder);
            // Clears any listener left by a previous person on a recycled holder, so tapping the
            // placeholder opens nothing.
            holder.mIvAlbum.setOnClickListener(null);
        } else {
            // The placeholder also appears if loading fails. fit() makes Picasso wait until the
            // view is measured and scale to its size.
            Picasso.with(mContext).load(path).placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                    .fit().centerCrop().into(holder.mIvAlbum);
            // A final copy is needed because path is reassigned above and an anonymous class
            // cannot capture it.
            final String finalPath = path;
            holder.mIvAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicActivity.start(mContext, finalPath);
                }
            });
        }

        holder.mTvDesp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FigureDespActivity.class);
                intent.putExtra("name", finalName);
                intent.putExtra("alias", alias);
                // The "jp" extra carries the same value as "alias", and "loc" is always empty.
                intent.putExtra("jp", alias);
                intent.putExtra("bir", birthday);
                intent.putExtra("loc", "");
                intent.putExtra("desp", desp);
                mContext.startActivity(intent);
            }
        });
        holder.mTvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the constructor's id and flag, not anything from the entity.
                FigureCommentActivity.start(mContext, isVirtual, id);
            }
        });
        holder.mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity, not just this row.
                mContext.finish();
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_close)
        ImageView mIvClose;
        @BindView(R.id.iv_album)
        ImageView mIvAlbum;
        @BindView(R.id.tv_name)
        TextView mTvName;
        @BindView(R.id.tv_alias)
        TextView mTvAlias;
        @BindView(R.id.tv_birthday)
        TextView mTvBirthday;
        @BindView(R.id.tv_comment)
        TextView mTvComment;
        @BindView(R.id.tv_desp)
        TextView mTvDesp;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
