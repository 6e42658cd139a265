/*
 * Pairs a user with the string used to sort it.
 */
package com.dratara.pracg.chat.model;

public class ContactItem {
    public LeanchatUser user;
    public String sortContent;

    // 排序中使用的前缀是否可见
    public boolean initialVisible;
}
