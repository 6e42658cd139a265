/*
 * Pairs an adapter position with an id string, both set by its one constructor and left public.
 */
package com.dratara.pracg.Entity.event;

public class AlbumPicCountChangeEvent {
    public int positionInAdapter;
    public String id;
    public AlbumPicCountChangeEvent(int positionInAdapter, String id) {
        this.positionInAdapter = positionInAdapter;
        this.id = id;
    }
}
