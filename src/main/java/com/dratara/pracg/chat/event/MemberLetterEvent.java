/*
 * A plain event whose one public char field is set directly by the sender.
 */
package com.dratara.pracg.chat.event;

/**
 * 在字母索引栏上选中了一个字母
 */
public class MemberLetterEvent {
    public char letter;
}
