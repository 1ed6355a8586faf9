/*
 * BaseBean subclass holding stream URL strings in three separate lists: flvUrls, aacUrls and
 * tsUrls.
 */
package com.ximalaya.kidknowledge.bean.chat;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

public class PlayStream extends BaseBean {

    public Data data;

    public class Data {
        public List<String> flvUrls;
        public List<String> aacUrls;
        public List<String> tsUrls;
    }
}
