package com.ximalaya.kidknowledge.bean;

import java.util.List;

/**
 * An upload's answer: where each stored file can be fetched, in the order the files were sent.
 */
public class UrlBean extends BaseBean {
    public List<Item> data;

    public static class Item {
        public String url;
        public String originUrl;
    }
}
