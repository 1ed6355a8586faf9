/*
 * Supplies ChooseSpeedDialog's list rows from the dialog's own items, selectedIndex and context,
 * so the dialog must notify it after each change. A row is inflated through LayoutInflaterAgent's
 * around advice only when no recycled view is given. The selected row is shown with its original
 * background and blue text. Other rows lose the background and are drawn in white.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.ting.android.xmplaysdk.video.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class SpeedListAdapter extends BaseAdapter {

    final ChooseSpeedDialog dialog;

    @Override
    public int getCount() {
        // Reports zero rows while items is null, before setItems has been called.
        return dialog.items == null ? 0 : dialog.items.size();
    }

    @Override
    public Object getItem(int position) {
        return dialog.items == null ? null : dialog.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only brand-new rows are inflated; recycled ones fall through to the binding code.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(dialog.context);
            int layoutId = R.layout.video_choose_speed_dialog_item;
            // The state array order must match ViewInflateClosure1's casts.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater, Conversions.intObject(layoutId), null);
            try {
                convertView = (View) LayoutInflaterAgent.getInstance().aroundInflate(new ViewInflateClosure1(
                    new Object[]{this, inflater, Conversions.intObject(layoutId), null, joinPoint})
                    .linkClosureAndJoinPoint(4112));
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
        TextView tv = convertView.findViewById(R.id.tv_resolution);
        // The first time a row view is bound, its layout background is saved in the tag before
        // anything clears it. A recycled row whose background was set to null can then get the
        // drawable back when it becomes the selected row.
        if (tv.getTag() == null) {
            tv.setTag(tv.getBackground());
        }
        // A single space stands in for the label only when items is null.
        tv.setText(dialog.items == null ? " " : dialog.items.get(position));

        if (position == dialog.selectedIndex) {
            // Example: with selectedIndex 1, row 1 gets back the drawable saved in its tag, and if
            // that view is later reused for row 0 its background is cleared but the tag keeps the
            // drawable.
            tv.setBackground((Drawable) tv.getTag());
            tv.setTextColor(Color.parseColor("#0084ff"));
        } else {
            tv.setBackground(null);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }

        return convertView;
    }

    /**
     * aspectj
     */
    private static JoinPoint.StaticPart inflateJoinPoint;

    static {
        // Runs when the class loads, before getView can use inflateJoinPoint.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ChooseSpeedDialog.java", SpeedListAdapter.class);
        //109
        inflateJoinPoint = factory
            .makeSJP("method-call",
                factory.makeMethodSig("1", "inflate",
                    "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "",
                    "android.view.View"),
                109);
    }

    static final View inflateItemView(SpeedListAdapter dialog,
        LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        // Performs the actual inflation when the advice proceeds, returning an unattached view
        // because the root passed in is null.
        return inflater.inflate(resource, root);
    }

    SpeedListAdapter(ChooseSpeedDialog dialog) {
        this.dialog = dialog;
    }

    // rethrows checked throwables from the around advice unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast has no effect at run time because of erasure; the return type only lets getView
        // write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
