/*
 * Carries a numeric service error code with a text message, taking a default text from a static
 * code-to-message table when none is given. Codes are negative integers grouped by range. Some
 * codes in the table appear only as literals, and some constants have no text. getMessageForCode
 * returns a generic fallback for codes without text, while the constructor and fromCode can leave
 * the message null.
 */
package com.ximalaya.kidknowledge.service.error;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceException extends Exception {

    public final static int ERROR_NO_PERMISSION = -6;
    //classroom service error code
    public static final int ERROR_INTERNAL = -1; //服务内部出错
    public static final int ERROR_APP = -2; //应用出错
    public static final int ERROR_PARAM = -3; //调用参数错误
    public static final int ERROR_NO_LOCAL_CACHE = -10000;

    //用户未登录
    public final static int ERROR_NOT_LOGGED_IN = -10;

    //课程界面错误code
    public static final int ERROR_RESOURCE_2000 = -2000;
    public static final int ERROR_COURSE_NOT_FOUND = -2001; //课程不存在
    public static final int ERROR_CLASS_TIME_NOT_FOUND = -2002; //课时不存在
    public final static int ERROR_BOOK_NOT_FOUND = -2003; //书籍不存在
    public final static int ERROR_CLASS_TIME_OFFLINE = -2004; //课时已下架
    public final static int ERROR_BOOK_OFFLINE = -2005; // 书籍已下架

    public static final int ERROR_RESOURCE_2150 = -2150;

    public static final int ERROR_RESOURCE_6003 =  -6003;

    public static final int ERROR_PLAN_NOT_FOUND = -2501;
    public static final int ERROR_ACTION_OPTION = -2502;

    public static final int ERROR_NOT_MEMBER = -5001; //非会员
    public static final int ERROR_MEMBER_EXPIRED = -5002; //正式会员过期
    public static final int ERROR_MEMBER_TRANSFERRED = -5003; //会员被转移
    public static final int ERROR_MEMBER_DISABLED = -5004; //会员被停用
    public static final int ERROR_TRIAL_EXPIRED = -5005; //试用会员过期
    public static final int ERROR_PAID_COURSE = -5006; //属于付费课程

    public static final int ERROR_NO_ACCESS = -5007; //无权限访问

    /**
     * Filled once through an instance initializer on an anonymous HashMap subclass. Codes such as
     * -2000, -2150 and -6003 are absent, so lookups for them return null.
     */
    private static Map<Integer, String> messages = new HashMap<Integer, String>() {
        {
            //classroom service error code
            put(ERROR_INTERNAL, "服务内部出错");
            put(ERROR_APP, "应用出错");
            put(ERROR_PARAM, "参数错误");
            put(ERROR_NO_PERMISSION, "没有权限");
            put(ERROR_NOT_LOGGED_IN, "用户未登录");
            put(-1001, "手机号格式错误");
            put(ERROR_COURSE_NOT_FOUND, "课程不存在");
            put(ERROR_CLASS_TIME_NOT_FOUND, "课时不存在");
            put(ERROR_BOOK_NOT_FOUND, "书籍不存在");
            put(ERROR_CLASS_TIME_OFFLINE, "课时已下架");
            put(ERROR_BOOK_OFFLINE, "书籍已下架");

            put(-2010, "用户不存在");
            put(-2011, "请先上传头像");
            put(-2012, "图片上传失败,请稍后重试");
            put(-2013, "您还没有对应的所属企业");
            put(-2014, "企业信息不存在");
            put(-2015, "您的学习账号已在其他设备登录");

            //登录
            put(-2300, "验证码验证失败（图形验证码）");
            put(-2301, "验证码验证失败（短信验证码）");
            put(-2302, "需要图形验证码");
            put(-2304, "发送间隔太短,请稍后重试");
            put(-2310, "用户名或密码错误");
            put(-2320, "请输入手机号");
            put(-2321, "请输入短信验证码");
            put(-2322, "账号不存在");
            put(-2323, "您的学习账号已被企业系统管理员收回");

            put(-2501, "行动计划不存在或已删除");
            put(-2502, "请先选择合适的行动选项");

            put(-5001, "非会员不可访问");
            put(-5002, "正式会员过期不可访问");
            put(-5005, "试用会员过期不可访问");
            put(-5003, "会员被转移不可访问");
            put(-5004, "会员被停用不可访问");
            put(-5006, "付费课程不可访问");
            put(ERROR_NO_LOCAL_CACHE, "无本地缓存");
            put(ERROR_NO_ACCESS, "无权限访问");
        }
    };

    /**
     * setCode changes this code without updating the message.
     */
    private int code;

    /**
     * An empty or null message falls back to the table: (-2001, "") gives "课程不存在", while (-9999,
     * null) leaves the message null.
     */
    public ServiceException(int code, String message) {
        this.code = code;
        if (TextUtils.isEmpty(message)) {
            this.message = messages.get(code);
        } else {
            this.message = message;
        }
    }


    /**
     * Behaves like the constructor with no message: the text comes from the table, or is null for
     * an unlisted code.
     */
    public static final ServiceException fromCode(int code) {

        return new ServiceException(code, messages.get(code));

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns this class's own message field. The message is not passed to Exception, so
     * Throwable.getMessage does not return it.
     */
    public String getErrorMessage() {
        return message;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }

    private String message;

    public static final String getMessageForCode(int code) {
        String message = messages.get(code);
        // Unlike fromCode, a code without text, such as -2150, yields the generic "应用出错，请稍后重试".
        return TextUtils.isEmpty(message) ? "应用出错，请稍后重试" : message;
    }
}
