package com.dratara.pracg.Entity.event;

/**
 * 头部刷新通知
 */
public class HeadRefreshEvent {
}
