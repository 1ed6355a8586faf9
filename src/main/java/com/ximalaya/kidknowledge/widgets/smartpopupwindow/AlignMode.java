/*
 * Source-only int codes for placing something before, after, centered on, or aligned to the start
 * or end edge of a reference, with the same values as AnchorMode.
 */
package com.ximalaya.kidknowledge.widgets.smartpopupwindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AlignMode {
      /** 中间、居中 */
    int CENTER = 0x0;
    /** 上方、左侧 */
    int BEFORE = 0x01;
    /** 下方、右侧 */
    int AFTER = 0x02;
    /** 顶部、起始侧 */
    int ALIGN_START = 0x03;
    /** 底部、结束侧 */
    int ALIGN_END = 0x04;

}
