// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served): the options picker's builder
// (style setters keep the values the stand-in view uses: title, colours, text size, start options).
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener selectListener;
    public OnOptionsSelectChangeListener changeListener;
    public String title = "";
    public String submitText = "确定";
    public String cancelText = "取消";
    public int submitColor = 0xFF057AFF;
    public int cancelColor = 0xFF057AFF;
    public int titleColor = 0xFF000000;
    public int titleBgColor = 0xFFF5F5F5;
    public int bgColor = 0xFFFFFFFF;
    public int outSideColor = -1;
    public int contentTextSize = 18;
    public int textColorCenter = 0xFF2A2A2A;
    public int option1;
    public int option2;
    public boolean cancelable = true;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public OptionsPickerBuilder setTitleText(String text) { title = text; return this; }
    public OptionsPickerBuilder setSubmitText(String text) { submitText = text; return this; }
    public OptionsPickerBuilder setCancelText(String text) { cancelText = text; return this; }
    /**
     * The multiplier is dropped; the library uses it to space the wheel rows.
     */
    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) { return this; }
    public OptionsPickerBuilder setContentTextSize(int size) { contentTextSize = size; return this; }
    /**
     * The colour is dropped; the library paints the wheel's divider lines with it.
     */
    public OptionsPickerBuilder setDividerColor(int color) { return this; }
    public OptionsPickerBuilder setSelectOptions(int option1, int option2) { this.option1 = option1; this.option2 = option2; return this; }
    public OptionsPickerBuilder setBgColor(int color) { bgColor = color; return this; }
    public OptionsPickerBuilder setTitleBgColor(int color) { titleBgColor = color; return this; }
    public OptionsPickerBuilder setTitleColor(int color) { titleColor = color; return this; }
    public OptionsPickerBuilder setCancelColor(int color) { cancelColor = color; return this; }
    public OptionsPickerBuilder setSubmitColor(int color) { submitColor = color; return this; }
    public OptionsPickerBuilder setTextColorCenter(int color) { textColorCenter = color; return this; }
    /**
     * This setter and isCenterLabel below ignore their arguments; the library uses them to reset
     * linked wheels when the first one changes and to show the label only on the centre row.
     */
    public OptionsPickerBuilder isRestoreItem(boolean restore) { return this; }
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) { return this; }
    public OptionsPickerBuilder setOutSideColor(int color) { outSideColor = color; return this; }
    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) { changeListener = listener; return this; }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
