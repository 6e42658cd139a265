// Stand-in for LeanCloud's AVInstallation (com.avos.avoscloud): this app's one _Installation row,
// holding its installationId and the push channels it subscribed to.
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation extends AVObject {
    static AVInstallation current;

    public AVInstallation() {
        super("_Installation");
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
            current.put("installationId", UUID.randomUUID().toString().replace("-", ""));
            current.put("deviceType", "android");
        }
        return current;
    }

    public String getInstallationId() {
        return getString("installationId");
    }
}
