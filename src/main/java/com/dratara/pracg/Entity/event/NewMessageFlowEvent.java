/*
 * Immutable event carrying how many new messages arrived; the count is fixed at construction.
 */
package com.dratara.pracg.Entity.event;

/**
 * 有新的消息流（点赞、评论、关注等）
 */
public class NewMessageFlowEvent {
    private final int count; //新消息条数

    public NewMessageFlowEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
