package com.brilelia.ting.android.statisticsservice.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties of a recorded event.
 */
public class StatData {
    public Map<String, Object> attrs = new HashMap<>();
}
