package com.ximalaya.kidknowledge.config;

/**
 * Build-wide switches. ENABLED selects the release servers over the test servers.
 */
public class AppConstants {
    public static boolean ENABLED = true;
}
