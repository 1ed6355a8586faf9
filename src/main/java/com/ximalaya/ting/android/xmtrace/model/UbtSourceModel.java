package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

/**
 * A source the user came through, as uploaded with an event: the resource's meta id and the
 * configured properties it carried.
 */
public class UbtSourceModel {
    public int metaId;
    public Map<String, String> props;
}
