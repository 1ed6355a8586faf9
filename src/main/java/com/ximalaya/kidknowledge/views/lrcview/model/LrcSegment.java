/*
 * Mutable holder for a line of text, its ShortSubtitle pieces and three time values.
 */
package com.ximalaya.kidknowledge.views.lrcview.model;

import java.util.List;

public class LrcSegment {

    public String text;

    public List<ShortSubtitle> segments;

    public long startTime;
    public long endTime;
    public long duration;

}
