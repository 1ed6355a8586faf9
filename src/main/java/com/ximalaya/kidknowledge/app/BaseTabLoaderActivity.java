package com.ximalaya.kidknowledge.app;

import com.ximalaya.kidknowledge.widgets.ToolBarBaseWrap;

/**
 * Base of the screens that hold tabs (the main screen, study history): a loader activity whose
 * pixel mode the screen sets before onCreate.
 */
public abstract class BaseTabLoaderActivity<T extends ToolBarBaseWrap> extends BaseLoaderActivity<T> {

    private int pixelUtil;

    public void setPixelUtil(int pixelUtil) {
        this.pixelUtil = pixelUtil;
    }

    protected int getPixelUtil() {
        return pixelUtil;
    }
}
