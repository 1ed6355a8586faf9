/*
 * Response bean that adds to BaseBean a data field holding one Captcha.
 */
package com.ximalaya.kidknowledge.bean.user.captcha;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class GetCaptchaBean extends BaseBean {
    public Captcha data;
}
