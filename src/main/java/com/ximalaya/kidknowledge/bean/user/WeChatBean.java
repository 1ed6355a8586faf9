package com.ximalaya.kidknowledge.bean.user;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * /api/wechat/v1/authorize: the WeChat binding of the current user.
 */
public class WeChatBean extends BaseBean {
    public Data data;

    public static class Data {
        public String appId;
        public String state;
        public String scope;
        public String nickname;
        public boolean bind;
    }
}
