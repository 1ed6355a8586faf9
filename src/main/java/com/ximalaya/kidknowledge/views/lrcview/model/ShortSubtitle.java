/*
 * Serializable timed subtitle piece with integer start and end times and its text, read by Gson
 * under either of two key names per field. toString drives equals and hashCode, so all three
 * fields take part, and clone, copy and safeCopy give shallow copies.
 */
package com.ximalaya.kidknowledge.views.lrcview.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShortSubtitle implements Serializable, Cloneable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 5139203527609487916L;

    /**
     * Gson reads startTime or start, endTime or end, and content or cutWordText into these fields,
     * and writes each under its first name.
     */
    @SerializedName(value = "startTime", alternate = "start")
    private int startTime;

    @SerializedName(value = "endTime", alternate = "end")
    private int endTime;

    @SerializedName(value = "content", alternate = "cutWordText")
    private String content;

    @Override
    @NonNull
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @NonNull
    @Override
    public String toString() {
        return "ShortContentSubtitleModel{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", content='" + content + '\'' +
                '}';
    }

    /**
     * Any ShortSubtitle or subclass whose printed start, end and content match is equal; hashCode
     * hashes the same string, so the two stay consistent.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == null)
            return false;
        if (!(o instanceof ShortSubtitle))
            return false;
        return toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @NonNull
    protected ShortSubtitle copy() throws CloneNotSupportedException {
        return (ShortSubtitle) super.clone();
    }

    /**
     * The fallback builds the copy through the setters with the same three values, so callers get
     * a copy without handling CloneNotSupportedException.
     */
    public ShortSubtitle safeCopy() {
        ShortSubtitle clone;
        try {
            clone = copy();
        } catch (CloneNotSupportedException e) {
            // never here
            clone = new ShortSubtitle();
            clone.setStartTime(startTime);
            clone.setEndTime(endTime);
            clone.setContent(content);
        }
        return clone;
    }
}
