/*
 * SMS code response whose data carries a token and its expiry, kept as a string.
 */
package com.ximalaya.kidknowledge.bean.user;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 获取短信验证码接口
 */
public class SmsCodeBean extends BaseBean {

    public Token data;

    public class Token {
        public String token;
        public String timeExpire;
    }

}
