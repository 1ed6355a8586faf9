// Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview, not served): a bottom dialog with one wheel
// (NumberPicker) per option level, a title bar with cancel/submit, linked second-level options.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<T> items1;
    private List<List<T>> items2;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        options = builder;
        dialog = new Dialog(builder.context);
        dialog.setCancelable(builder.cancelable);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.bgColor);
        LinearLayout bar = new LinearLayout(builder.context);
        bar.setBackgroundColor(builder.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(builder.cancelText, builder.cancelColor);
        TextView title = text(builder.title, builder.titleColor);
        TextView submit = text(builder.submitText, builder.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(builder.context);
        // The wheels never use the builder's contentTextSize or textColorCenter, while the library
        // applies them to the wheel text.
        wheel1 = new NumberPicker(builder.context);
        wheel2 = new NumberPicker(builder.context);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(wheels);
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options.selectListener != null) {
                    // The third option is always reported as 0 because there are only two wheels;
                    // the library reports its third wheel's position.
                    options.selectListener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0, v);
                }
                dismiss();
            }
        });
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(wheel2, items2 == null || newVal >= items2.size() ? null : items2.get(newVal), 0);
                changed();
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changed();
            }
        });
    }

    private TextView text(String s, int color) {
        TextView view = new TextView(options.context);
        view.setText(s);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(30, 20, 30, 20);
        return view;
    }

    private void changed() {
        if (options.changeListener != null) {
            options.changeListener.onOptionsSelectChanged(wheel1.getValue(), wheel2.getValue(), 0);
        }
    }

    private static void fill(NumberPicker wheel, List<?> items, int selected) {
        int count = items == null ? 0 : items.size();
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, count - 1));
        String[] labels = new String[Math.max(1, count)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.min(selected, Math.max(0, count - 1)));
        wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
        fill(wheel1, items1, options.option1);
        int first = wheel1.getValue();
        fill(wheel2, items2 == null || first >= items2.size() ? null : items2.get(first), options.option2);
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Any colour other than -1 only makes the window background transparent; the library
            // fills the area around the picker with the chosen colour.
            if (options.outSideColor != -1) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
