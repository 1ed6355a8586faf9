package com.ximalaya.ting.android.liveim.lib;

import com.ximalaya.ting.android.im.base.constants.IMDevelopeEnviromentConstants;

/**
 * IM环境
 */
public class ImDevEnvironment extends IMDevelopeEnviromentConstants {

    /**
     * 调试开关
     */
    public static boolean isDebug;

}
