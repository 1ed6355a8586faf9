/*
 * Plain data holder pairing a captcha URL string with its code id.
 */
package com.ximalaya.kidknowledge.bean.user.captcha;

public class Captcha {
    //验证码
    public String captchaUrl;
    //验证码Id
    public String codeId;
}
