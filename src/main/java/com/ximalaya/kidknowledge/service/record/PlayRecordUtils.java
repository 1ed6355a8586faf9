/*
 * Turns a played duration and a total into a percentage capped at 100, or 0 when the total is not
 * positive; 30 of 120 gives 25.0.
 */
package com.ximalaya.kidknowledge.service.record;

public class PlayRecordUtils {


    public static double calcProgress(int duration, int totalDuration) {
        double result = 0;
        if (totalDuration > 0) {
            if (duration >= totalDuration) {
                duration = totalDuration;//播完的最多就是100
            }
            result = duration * 100 / (1.0 * totalDuration);
        }
        return result;
    }
}
