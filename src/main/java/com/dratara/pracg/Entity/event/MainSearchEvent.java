/*
 * Wraps one key string, set by the constructor and read back through getKey.
 */
package com.dratara.pracg.Entity.event;

/**
 * 搜索事件
 */
public class MainSearchEvent {
    String key;

    public String getKey() {
        return key;
    }

    public MainSearchEvent(String key) {
        this.key = key;

    }
}
