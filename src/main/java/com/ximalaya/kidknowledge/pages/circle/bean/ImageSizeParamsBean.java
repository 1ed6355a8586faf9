package com.ximalaya.kidknowledge.pages.circle.bean;

import androidx.annotation.Keep;

/**
 * Setters return this, so width and height can be set in one chained expression.
 */
@Keep
public class ImageSizeParamsBean {
    int width;
    int height;

    public int getWidth() {
        return width;
    }

    public ImageSizeParamsBean setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ImageSizeParamsBean setHeight(int height) {
        this.height = height;
        return this;
    }
}
