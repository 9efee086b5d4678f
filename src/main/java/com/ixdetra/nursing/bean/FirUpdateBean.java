/*
 * Read-only fields filled from the update-check reply; with only getters, callers read the name,
 * build number, version name, changelog and install address.
 */
package com.ixdetra.nursing.bean;

/**
 * The update-check answer: the latest published version.
 */
public class FirUpdateBean {
    private String name;
    private String version;  // build number
    private String versionShort;  // version name
    private String changelog;
    private String installUrl;

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getVersionShort() {
        return versionShort;
    }

    public String getInstallUrl() {
        return installUrl;
    }
}
