/*
 * Holds an app version's code, name and description, an AVFile and a path, plus isLocal and
 * isForce flags that both start false. Every member is a plain accessor with no checks.
 * versionCode starts at 0 and the other references at null. Nothing ties the AVFile or the path to
 * the isLocal flag, so callers must keep them consistent.
 */
package com.dratara.pracg.Entity.event;

import com.avos.avoscloud.AVFile;

/**
 * 检测新app事件
 */
public class NewVersion {
    private boolean isLocal = false;//是否是本地安装包
    private AVFile avFile;
    private boolean isForce = false;//是否强制更新
    private int versionCode;
    private String versionName;
    private String desp;
    private String path;

    public String getPath() {
        return path;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public AVFile getAvFile() {
        return avFile;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAvFile(AVFile avFile) {
        this.avFile = avFile;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
