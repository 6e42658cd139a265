/*
 * Maps each conversation kind to the integer stored under the type key; fromInt indexes values()
 * by ordinal, so each constant's ordinal must equal its value.
 */
package com.dratara.pracg.chat.model;

public enum ConversationType {
    Single(0),
    Group(1);

    int value;

    ConversationType(int value) {
        this.value = value;
    }

    public static final String TYPE_KEY = "type";
    public static final String ATTR_TYPE_KEY = "attr." + TYPE_KEY;

    public static ConversationType fromInt(int value) {
        // Any value of 2 or more falls back to Group instead of failing.
        if (value < values().length) {
            return values()[value];
        } else {
            return Group;
        }
    }

    public int getValue() {
        return this.value;
    }
}
