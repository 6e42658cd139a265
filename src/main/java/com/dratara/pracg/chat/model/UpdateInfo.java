package com.dratara.pracg.chat.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 版本更新信息
 */
@AVClassName("UpdateInfo")
public class UpdateInfo extends AVObject {
}
