/*
 * A Toast subclass whose isShowing reports whether the toast's view is currently shown.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

public class ShowingToast extends Toast {

    public ShowingToast(@NonNull Context context) {
        super(context);
    }

    public boolean isShowing() {
        // Needs setView to have been called first, because a Toast built with this constructor has
        // no view of its own.
        return getView().isShown();
    }
}
