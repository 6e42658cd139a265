/*
 * Carries one boolean; the false initializer is always overwritten by the constructor argument.
 */
package com.dratara.pracg.Entity.event;

/**
 * 图集是否可以加载更多
 */
public class AlbumLoadmoreEvent {
    public boolean canLoadmore = false;

    public AlbumLoadmoreEvent(boolean canLoadmore) {
        this.canLoadmore = canLoadmore;
    }
}
