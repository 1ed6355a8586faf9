/*
 * Base for entities read from a JSON string: parse turns the text with a Hashon into dataMap for
 * subclasses to read, and returns this for chaining.
 */
package com.mob.secverify.pure.core.ope.cm.entity;

import android.text.TextUtils;

import com.mob.secverify.log.PureLog;
import com.mob.tools.utils.Hashon;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 基础实体类，用于将 json 字符串解析为对应的字段
 */
public abstract class BaseEntity implements Serializable {
    protected Hashon dataParser = new Hashon();
    protected HashMap<String, Object> dataMap = new HashMap<String, Object>();

    /**
     * json 字符串解析
     *
     * @param data json 字符串
     * @return BaseEntity 对象
     */
    public BaseEntity parse(String data) {
        // Null or empty input leaves dataMap unchanged, at first an empty map.
        if (!TextUtils.isEmpty(data)) {
            try {
                dataMap = dataParser.a(data);
            } catch (Throwable t) {
                // Failures are only logged, and dataMap keeps its earlier contents.
                PureLog.getInstance().d(t, "[SecPure] ==>%s","Entity analyse exception.");
            }
        }
        return this;
    }
}
