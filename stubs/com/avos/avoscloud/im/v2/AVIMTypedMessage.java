// Stand-in for LeanCloud's AVIMTypedMessage (com.avos.avoscloud.im.v2): base of the rich message kinds.
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessage extends AVIMMessage {
}
