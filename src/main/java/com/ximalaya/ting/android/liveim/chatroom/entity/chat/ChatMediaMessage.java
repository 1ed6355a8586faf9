package com.ximalaya.ting.android.liveim.chatroom.entity.chat;

import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture message. Its content is JSON: {"url":..., "width":..., "height":...}.
 */
public class ChatMediaMessage extends ChatMessage {
    public String url;
    public int width;
    public int height;

    /** Reads url, width and height from the content; bad JSON leaves them unset. */
    public void decode() {
        if (mMsgContent == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(mMsgContent);
            url = json.optString("url", null);
            width = json.optInt("width");
            height = json.optInt("height");
        } catch (JSONException ignore) {
        }
    }

    public String encode() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("width", width);
        json.put("height", height);
        return json.toString();
    }
}
