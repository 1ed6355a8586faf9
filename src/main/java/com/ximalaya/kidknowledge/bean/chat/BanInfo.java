/*
 * Ban state: an int globalBanned plus a list of users, each with a uid, nickname and avatar.
 */
package com.ximalaya.kidknowledge.bean.chat;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

public class BanInfo extends BaseBean {
    public Bean data;

    /**
     * A non-static inner class, so creating one in code needs an enclosing BanInfo instance.
     */
    public class Bean {
        public int globalBanned;
        public List<BeanUser> users;
    }

    public class BeanUser {
        public int uid;
        public String nickname;
        public String avatar;
    }
}
