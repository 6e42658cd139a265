// Stand-in for LeanCloud's InboxStatusFindCallback (com.avos.avoscloud): results of an inbox query.
package com.avos.avoscloud;

public abstract class InboxStatusFindCallback extends FindCallback<AVStatus> {
}
