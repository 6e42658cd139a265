package com.dratara.pracg.Entity.event;

/**
 * 收藏通知
 */
public class CollectEvent {
}
