/*
 * Defines the numeric reasons an assembly can fail, 101 to 113, and maps them to short Chinese
 * messages used by AssembleException.getErrorMessage.
 */
package com.ximalaya.ting.android.hybridview.assemble;

/**
 * 组装失败的原因
 *
 */
public class ErrorCodes {
    public static final int ZIP_NOT_FOUND = 101;
    public static final int COMPONENT_NOT_FOUND = 102;
    public static final int DELTA_NO_OLD_VERSION = 103;
    public static final int DELTA_VERIFY_FAILED = 104;
    public static final int COPY_FAILED = 105;
    public static final int CONFIG_MISSING = 106;
    public static final int UNZIP_FAILED = 107;
    public static final int NO_PERMISSION = 108;
    public static final int DISK_FULL = 109;
    public static final int RESERVED_ERROR = 110;
    public static final int RENAME_FAILED = 111;
    public static final int SAVE_DB_FAILED = 112;
    public static final int DELTA_OLD_VERSION_TAMPERED = 113;

    /**
     * Marker placed on error-code fields and parameters. It declares no members and no retention
     * policy, so nothing in this code reads it at runtime.
     */
    public @interface ErrorCode {
    }

    /**
     * Codes without a case, such as RESERVED_ERROR (110) or any value outside 101–113, fall
     * through to the generic unknown-error message.
     */
    public static String getErrorMessage(@ErrorCode int code) {
        switch (code) {
        case ZIP_NOT_FOUND:
            return "zip包不存在";
        case COMPONENT_NOT_FOUND:
            return "component不存在";
        case DELTA_NO_OLD_VERSION:
            return "增量更新找不到对应老版本";
        case DELTA_VERIFY_FAILED:
            return "增量更新包校验失败";
        case COPY_FAILED:
            return "复制失败";
        case CONFIG_MISSING:
            return "组件包config.json缺失";
        case UNZIP_FAILED:
            return "解压失败";
        case NO_PERMISSION:
            return "无权限";
        case DISK_FULL:
            return "磁盘空间不足";
        case RENAME_FAILED:
            return "重命名失败";
        case SAVE_DB_FAILED:
            return "保存到数据库失败";
        case DELTA_OLD_VERSION_TAMPERED:
            return "增量更新老版本被篡改";
        }
        return "未知错误";
    }

}
