/*
 * Parses a response JSON string into dataMap and copies its resultCode entry out as text.
 */
package com.mob.secverify.pure.core.ope.cm.entity;

import android.text.TextUtils;

import com.mob.secverify.log.PureLog;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * 响应基础信息，承载默认信息
 */
public abstract class ResponseEntity {
    /**
     * Static, so every instance shares one parser.
     */
    protected static Hashon jsonParser = new Hashon();

    public String resultCode;

    protected HashMap<String, Object> dataMap = new HashMap<String, Object>();

    public ResponseEntity parse(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                dataMap = jsonParser.a(data);
                // A missing key gives the text "null" here, not a null reference.
                resultCode = String.valueOf(dataMap.get("resultCode"));
            } catch (Throwable t) {
                PureLog.getInstance().d(t, "[SecPure] ==>%s","Entity analyse exception.");
            }
        }
        return this;
    }
}
