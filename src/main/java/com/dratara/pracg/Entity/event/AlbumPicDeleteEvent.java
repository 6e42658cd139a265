/*
 * Carries just one int position, set by the constructor, with no id alongside it.
 */
package com.dratara.pracg.Entity.event;

/**
 * 从图集中删除了一张图 直接使用一个位置来通知即可了
 */
public class AlbumPicDeleteEvent {
    public int position;

    public AlbumPicDeleteEvent(int position) {
        this.position = position;
    }
}
