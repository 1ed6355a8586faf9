/*
 * Fields of a fan card: name, level, type and icon id.
 */
package com.ximalaya.ting.android.liveim.entity;

public class ImFansCard {
    public String name;
    public int level;
    public int type;
    public int fansIconId;
}
