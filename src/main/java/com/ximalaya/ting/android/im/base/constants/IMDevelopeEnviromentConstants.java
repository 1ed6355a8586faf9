/*
 * Holds the process-wide server environment in a static field, production by default.
 */
package com.ximalaya.ting.android.im.base.constants;

/**
 * Which server environment the IM talks to: 1 production, 4 test.
 */
public class IMDevelopeEnviromentConstants {
    public static final int ENVIRONMENT_ON_LINE = 1;
    public static final int ENVIRONMENT_TEST = 4;

    /**
     * Public and non-volatile, and written by switchDevelopEnvironment. Any int is accepted, and
     * only 4 counts as test.
     */
    public static int mDevelopEnvironment = ENVIRONMENT_ON_LINE;

    public static void switchDevelopEnvironment(int environment) {
        mDevelopEnvironment = environment;
    }

    public static int getDevelopEnvironment() {
        return mDevelopEnvironment;
    }

    public static boolean isTestEnvironment() {
        return mDevelopEnvironment == ENVIRONMENT_TEST;
    }
}
