/*
 * Two callbacks that each hand a view a multitype Items collection.
 */
package com.dratara.pracg.mvp.v;

import me.drakeet.multitype.Items;

public interface MypageView {
    public void setData(Items data);

    public void setMore(Items data);
}
