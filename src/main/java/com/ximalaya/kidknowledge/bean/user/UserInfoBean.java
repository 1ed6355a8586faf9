/*
 * User info response; data is annotated non-null, but the annotation adds no runtime check.
 */
package com.ximalaya.kidknowledge.bean.user;

import com.ximalaya.kidknowledge.bean.BaseBean;

import io.reactivex.annotations.NonNull;

/**
 * 用户信息接口对象
 */
public class UserInfoBean extends BaseBean {

    @NonNull
    public UserInfo data;
}
