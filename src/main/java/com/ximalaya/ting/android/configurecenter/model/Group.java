package com.ximalaya.ting.android.configurecenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A config group held by the client: its version and items; refresh means the server asked for a full reload.
 */
public class Group {
    public String groupName;
    public int version;
    public boolean refresh;
    public List<Item> items = new ArrayList<>();
}
