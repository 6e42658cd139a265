/*
 * Callbacks that deliver a list of item entities, a further list of them, or an error signal.
 */
package com.dratara.pracg.mvp.v;

import com.dratara.pracg.Entity.MainListItemEntity;

import java.util.List;

public interface MainView {
    void setAllItemList(List<MainListItemEntity> itemList);

    void setMoreAllItemList(List<MainListItemEntity> itemList);

    void onError();
}
