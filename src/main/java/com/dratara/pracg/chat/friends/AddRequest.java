package com.dratara.pracg.chat.friends;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 好友请求
 */
@AVClassName("AddRequest")
public class AddRequest extends AVObject {
}
