package com.dratara.pracg.mvp.m;

/**
 * 参考产品实体类
 */

public class RefrenceProductEntity {
}
