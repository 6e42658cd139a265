package com.dratara.pracg.Entity.event;

/**
 * 用户注销通知
 */
public class LoginOutEvent {


}
