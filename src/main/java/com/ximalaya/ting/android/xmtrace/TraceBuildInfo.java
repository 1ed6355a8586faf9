package com.ximalaya.ting.android.xmtrace;

/**
 * All fields are compile-time constants, so callers inline them and must be rebuilt to see new
 * values.
 */
public final class TraceBuildInfo {
    /**
     * Library version name.
     */
    public static final String VERSION_NAME = "2.1.49";

    /**
     * Library version code.
     */
    public static final int VERSION_CODE = 1;

    public static final int SCHEMA_VERSION = 3;

    /**
     * Flavor of the library.
     */
    public static final String FLAVOR = "";

    /**
     * Build type of the library.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Debug version or release version.
     */
    public static final boolean DEBUG = false;

    /**
     * Library package name.
     */
    public static final String LIBRARY_PACKAGE = "com.ximalaya.ting.android.xmtrace";

    /**
     * Use {@link #LIBRARY_PACKAGE} instead.
     */
    @Deprecated
    public static final String LIBRARY_PACKAGE_LEGACY = "com.ximalaya.ting.android.xmtrace";

    /**
     * API version.
     */
    public static final String API_VERSION = "1.0";
}
