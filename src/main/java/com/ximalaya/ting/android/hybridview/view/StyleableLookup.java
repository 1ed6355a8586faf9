/*
 * Looks up styleable entries by reflection in the generated R class named after the context's
 * package name.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;

import java.lang.reflect.Field;

// Reads styleable fields from the app's generated R class by reflection.
public class StyleableLookup {
    /**
     * Returns null when the class or public field is missing, or when the field does not hold an
     * int array.
     */
    public static final int[] getStyleableArray(Context context, String name) {
        try {
            Field field = Class.forName(context.getPackageName() + ".R$styleable").getField(name);
            if (field != null) {
                return (int[]) (int[]) field.get(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 on any failure, including a field whose value is not an Integer.
     */
    public static int getStyleableId(Context context, String name) {
        String className = context.getPackageName() + ".R$styleable";
        try {
            Field field = Class.forName(className).getField(name);
            if (field != null) {
                return ((Integer) field.get(null)).intValue();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }
}
