/*
 * User profile payload holding only the avatar string.
 */
package com.ximalaya.kidknowledge.bean.uploaduser;

public class UserProfileBean {

    public String avatar;

}
