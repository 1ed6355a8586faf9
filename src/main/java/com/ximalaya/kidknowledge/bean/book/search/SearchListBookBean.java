/*
 * Search list entry holding a raw Gson JsonObject, an int type and an isLast flag.
 */
package com.ximalaya.kidknowledge.bean.book.search;

import com.google.gson.JsonObject;

public class SearchListBookBean {
    public JsonObject item;
    public int type;

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    /**
     * Package-private, and false until setLast is called.
     */
    boolean isLast;
}
