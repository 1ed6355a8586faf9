/*
 * Profile upload response whose data carries the resulting user profile.
 */
package com.ximalaya.kidknowledge.bean.uploaduser;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 上传用户数据接口bean
 */
public class UploadUserProfileBean extends BaseBean {

    public UserProfileBean data;

}
