/*
 * Event posted when a contact row is tapped: the user id is fixed at construction, and
 * ContactsAdapter adds the username through setName before posting.
 */
package com.dratara.pracg.chat.event;

/**
 * 点击了联系人列表中的一个用户
 */
public class ContactItemClickEvent {
    private final String memberId;
    private String name;

    public ContactItemClickEvent(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
