/*
 * Carries a single albumId string, set by the constructor and left public and mutable.
 */
package com.dratara.pracg.Entity.event;

public class AlbumInfoChangeEvent {
    public String albumId;

    public AlbumInfoChangeEvent(String albumId) {
        this.albumId = albumId;
    }
}
