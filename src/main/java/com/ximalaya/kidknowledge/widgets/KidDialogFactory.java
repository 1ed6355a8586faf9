/*
 * Inflates the shared layout_material_dialog layout and fills its positive button, negative
 * button, title and message from resource ids. It returns the view for the caller to place in a
 * dialog. The four factory methods differ only in whether the title and the negative button are
 * hidden or filled in. None of them dismisses anything, so the given listeners decide what each
 * click does. inflateTitledDoubleButtonLayout forwards its arguments to LayoutInflater.inflate.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import org.aspectj.lang.JoinPoint;
import android.view.ViewGroup;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.ximalaya.kidknowledge.R;

public class KidDialogFactory {

    public static View createSingleButtonDialog(
        @NonNull Context context
        , int positiveTextRes
        , int messageRes
        , @NonNull OnClickListener listener) {
        // Inflating with a null root attaches the view to nothing and ignores the layout root's
        // parent layout attributes. The caller attaches the returned view itself.
        View view = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_material_dialog, null);
        // These casts require btn_p and btn_n to be AppCompatButtons in the layout, and title and
        // message to be TextViews.
        AppCompatButton okBtn = (AppCompatButton) view.findViewById(R.id.btn_p);
        okBtn.setText(positiveTextRes);
        okBtn.setOnClickListener(listener);
        AppCompatButton cancelBtn = (AppCompatButton) view.findViewById(R.id.btn_n);
        // GONE rather than INVISIBLE, so the hidden button and title take up no space.
        cancelBtn.setVisibility(View.GONE);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setVisibility(View.GONE);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        // setText(int) looks the id up as a string resource, so each text argument must be a valid
        // string id.
        messageView.setText(messageRes);
        return view;
    }

    public static View createTitledSingleButtonDialog(
        @NonNull Context context
        , int positiveTextRes
        , int titleRes
        , int messageRes
        , @NonNull OnClickListener listener) {
        // Matches createSingleButtonDialog, except that the title is filled in instead of hidden.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_material_dialog, null);
        AppCompatButton okBtn = (AppCompatButton) view.findViewById(R.id.btn_p);
        okBtn.setText(positiveTextRes);
        okBtn.setOnClickListener(listener);
        AppCompatButton cancelBtn = (AppCompatButton) view.findViewById(R.id.btn_n);
        cancelBtn.setVisibility(View.GONE);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(titleRes);

        TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(messageRes);
        return view;
    }

    /**
     * Both buttons are shown, each with its own listener, and the title is hidden.
     */
    public static View createDoubleButtonDialog(
        @NonNull Context context
        , int positiveTextRes
        , int negativeTextRes
        , int messageRes
        , @NonNull OnClickListener okListener
        , @NonNull OnClickListener cancelListener) {
        View view = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_material_dialog, null);
        AppCompatButton okBtn = (AppCompatButton) view.findViewById(R.id.btn_p);
        okBtn.setText(positiveTextRes);
        okBtn.setOnClickListener(okListener);
        AppCompatButton cancelBtn = (AppCompatButton) view.findViewById(R.id.btn_n);
        cancelBtn.setText(negativeTextRes);
        cancelBtn.setOnClickListener(cancelListener);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setVisibility(View.GONE);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(messageRes);
        return view;
    }

    /**
     * All four elements are populated: two buttons, title and message.
     */
    public static View createTitledDoubleButtonDialog(
        @NonNull Context context
        , int positiveTextRes
        , int negativeTextRes
        , int titleRes
        , int messageRes
        , @NonNull OnClickListener okListener
        , @NonNull OnClickListener cancelListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_material_dialog, null);
        AppCompatButton okBtn = (AppCompatButton) view.findViewById(R.id.btn_p);
        okBtn.setText(positiveTextRes);
        okBtn.setOnClickListener(okListener);
        AppCompatButton cancelBtn = (AppCompatButton) view.findViewById(R.id.btn_n);
        cancelBtn.setText(negativeTextRes);
        cancelBtn.setOnClickListener(cancelListener);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(titleRes);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(messageRes);
        return view;
    }

    // Body of the woven inflate call
    static View inflateTitledDoubleButtonLayout(LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        // With a non-null root, LayoutInflater.inflate attaches the inflated view and returns root
        // itself. With a null root, it returns the new view unattached.
        return inflater.inflate(resource, root);
    }
}
