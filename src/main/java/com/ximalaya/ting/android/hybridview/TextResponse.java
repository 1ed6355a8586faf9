/*
 * Response that can carry a raw text payload instead of JSON. getText returns that text when it is
 * non-empty and otherwise falls back to the JSON that NativeResponse produces.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;

public class TextResponse extends NativeResponse {
    private String text = null;

    public TextResponse(long ret, String msg) {
        super(ret, msg);
    }
    public TextResponse(String text) {
        super(0,"success");
        this.text = text;
    }

    public String getText() {
        // A response built with the (ret, msg) constructor has null text, so getText always
        // returns its JSON form.
        if(!TextUtils.isEmpty(text)) {
            return text;
        }
        // For of("") this returns the success JSON with ret 0, msg "success" and an empty data
        // field.
        return toString();
    }

    public static TextResponse of(String text) {
        return new TextResponse(text);
    }

}
