/*
 * Plain data holder describing one definition entry: its code, display name and size.
 */
package com.ximalaya.kidknowledge.bean.lessson.lessondetail;

public class Definition {
    public String code;
    public String name;
    public long size;
}
