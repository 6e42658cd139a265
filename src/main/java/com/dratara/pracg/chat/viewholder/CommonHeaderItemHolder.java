/*
 * Recycler view holder that inflates a header layout and hosts one caller-supplied view inside its
 * root LinearLayout; bindData does nothing, so content arrives only through setView.
 */
package com.dratara.pracg.chat.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

import com.dratara.pracg.R;

public class CommonHeaderItemHolder extends LCIMCommonViewHolder{
  LinearLayout rootLayout;

  public CommonHeaderItemHolder(Context context, ViewGroup root) {
    super(context, root, R.layout.common_header_item_layout);
    rootLayout = (LinearLayout) itemView.findViewById(R.id.common_header_root_view);
  }

  @Override
  public void bindData(Object o) {
  }

  public void setView(View view) {
    // Clearing first keeps at most one child in the header, and passing null just leaves it empty.
    rootLayout.removeAllViews();
    if (null != view) {
      rootLayout.addView(view);
    }
  }
}
