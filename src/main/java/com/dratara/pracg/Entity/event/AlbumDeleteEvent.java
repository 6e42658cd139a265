/*
 * Carries a single id string, set by its one constructor and left public and mutable.
 */
package com.dratara.pracg.Entity.event;

/**
 * 图集删除
 */
public class AlbumDeleteEvent {
    public String id;

    public AlbumDeleteEvent(String id) {
        this.id = id;
    }
}
