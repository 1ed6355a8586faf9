/*
 * Gson-mapped, serializable style record for lyric display: font name and size, colour, two
 * integer timings, style names and a list of ActionFrame transform values.
 */
package com.ximalaya.kidknowledge.views.lrcview.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LrcStyle implements Serializable{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -8397210186090857217L;

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("style")
    public List<String> styles;

    @SerializedName("action")
    public List<ActionFrame> actions;

    @SerializedName("fontName")
    public String fontName;

    @SerializedName("fontSize")
    public int fontSize;

    @SerializedName("color")
    public String color;

    @SerializedName("rotateTime")
    public int rotateTime;

    @SerializedName("actionTime")
    public int actionTime;

    /**
     * Has no SerializedName, so Gson maps it under the field name description.
     */
    public String description;

    /**
     * One step of a transform: x and y translation, scale and rotation, with no timing of its own.
     */
    public static class ActionFrame implements Serializable {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 5906648913276356801L;

        @SerializedName("transX")
        public float transX;

        @SerializedName("transY")
        public float transY;

        @SerializedName("scale")
        public float scale;

        @SerializedName("rotate")
        public float rotate;
    }
}
