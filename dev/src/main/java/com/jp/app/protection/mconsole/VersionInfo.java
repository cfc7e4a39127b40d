/*
 * Gives the console's fixed version and build, and joins them as "1.0 (build 1)".
 */
package com.jp.app.protection.mconsole;

/**
 * The console's version.
 */
public class VersionInfo {
    public String getVersion() {
        return "1.0";
    }

    public String getBuildVersion() {
        return "1";
    }

    public String getFullVersion() {
        return getVersion() + " (build " + getBuildVersion() + ")";
    }
}
