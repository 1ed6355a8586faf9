/*
 * An IOException that keeps a text value; Request2.HttpResult.parseBody throws it with the body
 * text Gson could not convert.
 */
package com.ximalaya.ting.android.clean.exception;

import java.io.IOException;

public class JsonParseException2 extends IOException{

    private String content = "";

    public JsonParseException2(String content) {
        super();
        this.content = content;
    }

    public String getContent() {
        return content;
    }


}
