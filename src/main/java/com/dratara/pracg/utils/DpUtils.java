package com.dratara.pracg.utils;

/**
 * dp 与 px 的换算：与 tagview 的 DpUtils 是同一个工具。
 */
public class DpUtils extends dornevo.tagview.utils.DpUtils {
}
