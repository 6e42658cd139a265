/*
 * Carries a single id string, set by its one constructor and left public and mutable.
 */
package com.dratara.pracg.Entity.event;

public class AlbumCreateEvent {
    public String id;

    public AlbumCreateEvent(String id) {
        this.id = id;
    }
}
