/*
 * Decides from a JSON sampling rule whether a timestamp falls into a sampled bucket. It takes
 * milliseconds modulo base and checks the result against inclusive "low,high" ranges. Example:
 * base 100 and milliseconds 12345 give key 45, which falls in range "0,49".
 */
package com.ximalaya.ting.android.xmtrace.model;

import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleTraceData {
    public boolean inSamplingRange;
    public int base ;
    public ArrayList<String> range;
    public String jsonStr;
    public SampleTraceData(JSONObject object,int milliseconds){
        if (object==null){
            inSamplingRange = false;
            return;
        }
        inSamplingRange = false;
        base = object.optInt("base");
        // A missing or zero base leaves hasBase false, so the record is never in range, though the
        // range strings are still collected.
        boolean hasBase = base != 0;
        int key = hasBase ? Math.abs(milliseconds) % base : 0;
        JSONArray jsonArray = object.optJSONArray("range");
        if (jsonArray==null){
            return;
        }
        if (range==null){
            range = new ArrayList<>(jsonArray.length());
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String rangeStr = jsonArray.optString(i);
                // The raw string is stored before parsing, so an entry that fails to parse, such
                // as one without a comma, stays in range and is only logged.
                range.add(rangeStr);
                String[] splitRS = rangeStr.split(",");
                if (hasBase&&!inSamplingRange&&key >= Integer.valueOf(splitRS[0]) && key <= Integer.valueOf(splitRS[1])) {
                    inSamplingRange = true;
                }
            }catch (Exception e){
                ViewTraceUtils.logError(e);
            }
        }
    }
}
