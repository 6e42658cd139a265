// Stand-in for LeanCloud's SNSType (com.avos.sns): the sign-in platforms, named as the backend's authData keys.
package com.avos.sns;

public enum SNSType {
    AVOSCloudSNSSinaWeibo("weibo"),
    AVOSCloudSNSQQ("qq");

    private final String name;

    SNSType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
