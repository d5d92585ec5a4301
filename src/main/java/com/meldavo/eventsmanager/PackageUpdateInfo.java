package com.meldavo.eventsmanager;

/**
 * A package update that is being downloaded: the package's name and the server's version of it.
 */
public class PackageUpdateInfo {

    private String packageName;
    private int version;

    public PackageUpdateInfo(String packageName, int version) {
        this.packageName = packageName;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }
}
