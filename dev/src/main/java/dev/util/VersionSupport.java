package dev.util;

/** Facts about the running Java version. */
public class VersionSupport {
    /** The major version of the running Java, e.g. 17 (6 for "1.6"). */
    public static int getJavaVersion() {
        return Runtime.version().feature();
    }
}
