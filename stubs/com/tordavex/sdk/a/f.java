// Stand-in for the patch service's stored patch record (obfuscated com.tordavex.sdk.a.f): kept in memory; with no
// patch ever fetched, its patch md5 stays empty.
package com.tordavex.sdk.a;

public final class f {
    private static final f INSTANCE = new f();

    private String appVersion = "";
    private String appKey = "";
    private int patchVersion;
    private int grayValue;
    private String patchMd5 = "";
    private boolean rollback;
    private int fastCrashCount;
    private boolean downloaded;

    public static f a() {
        return INSTANCE;
    }

    public void a(String appVersion, String appKey, int patchVersion, int grayValue, String patchMd5,
                  boolean rollback, int fastCrashCount, boolean downloaded) {
        this.appVersion = appVersion;
        this.appKey = appKey;
        this.patchVersion = patchVersion;
        this.grayValue = grayValue;
        this.patchMd5 = patchMd5;
        this.rollback = rollback;
        this.fastCrashCount = fastCrashCount;
        this.downloaded = downloaded;
    }

    public String h() {
        return appVersion;
    }

    public String i() {
        return appKey;
    }

    public int d() {
        return patchVersion;
    }

    public int c() {
        return grayValue;
    }

    public String g() {
        return patchMd5;
    }

    public boolean j() {
        return rollback;
    }

    public int e() {
        return fastCrashCount;
    }

    public boolean f() {
        return downloaded;
    }
}
