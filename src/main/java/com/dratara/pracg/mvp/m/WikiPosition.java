package com.dratara.pracg.mvp.m;

/**
 * 该枚举类表示 Item 在 WikiItem 内部的位置，
 * 其中 Normal 表示该 Item 位于中间位置。
 * 取值为 Head 或者 Foot 表示该位置为头部或尾部，
 * 其中头部表示下面有其他 Item，尾部 表示上面有其他 Item，
 * 取值为 Only 则表示 上面和下面都只有这一个 Item。
 */

public enum WikiPosition {
    /**
     * Declaration order sets ordinal() and compareTo, so reordering these constants changes both
     * results.
     */
    Head,
    Foot,
    Normal,
    Only
}
