/*
 * A chainable description of one control item, identified by a fixed key and tied to a
 * VideoSource. Each setter or flag method changes one public field and returns this, so calls can
 * be chained before the fields are read. Items start with no position and with back, forward and
 * close shown.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.view.View;

import androidx.annotation.NonNull;

public class ControlItemBuilder {
    public final String key;
    public String title;
    /**
     * -1 means no index has been set; setPosition stores any int unchanged.
     */
    public int position = -1;
    public boolean showBack = true;
    public boolean showForward = true;
    public boolean showClose = true;
    public boolean highlighted;
    public boolean important;
    public boolean hidden = false;
    public View.OnClickListener clickListener;
    public VideoSource source;

    /**
     * The key is final. The source stays a public mutable field, so a caller can replace it later.
     */
    public ControlItemBuilder(@NonNull String key,@NonNull VideoSource source) throws NullPointerException {
        this.key = key;
        this.source = source;
    }

    public ControlItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ControlItemBuilder setPosition(int index) {
        this.position = index;
        return this;
    }

    public ControlItemBuilder hideBack() {
        this.showBack = false;
        return this;
    }

    public ControlItemBuilder hideForward() {
        this.showForward = false;
        return this;
    }

    public ControlItemBuilder hideClose() {
        this.showClose = false;
        return this;
    }

    public ControlItemBuilder setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ControlItemBuilder highlight() {
        this.highlighted = true;
        return this;
    }

    public ControlItemBuilder markImportant() {
        this.important = true;
        return this;
    }

    public ControlItemBuilder markHidden() {
        this.hidden = true;
        return this;
    }
}
