/*
 * Supplies ChooseResolutionDialog's list rows, reading the dialog's items, selectedIndex and
 * context directly instead of keeping its own copy. The dialog calls notifyDataSetChanged whenever
 * those change. A new row is inflated through LayoutInflaterAgent's around advice only when no
 * recycled view is offered. The selected row is drawn in blue and marked selected.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.graphics.Color;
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

class ResolutionListAdapter extends BaseAdapter {

    final ChooseResolutionDialog dialog;

    ResolutionListAdapter(ChooseResolutionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView shows nothing until setItems runs.
        return dialog.items == null ? 0 : dialog.items.size();
    }

    @Override
    public Object getItem(int position) {
        return dialog.items == null ? null : dialog.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation and are simply rebound below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(dialog.context);
            int layoutId = R.layout.video_choose_resolution_dialog_item;
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater, Conversions.intObject(layoutId), null);
            try {
                convertView = (View) LayoutInflaterAgent.getInstance().aroundInflate(new ResolutionItemInflateClosure(
                    new Object[]{this, inflater, Conversions.intObject(layoutId), null, joinPoint})
                    .linkClosureAndJoinPoint(4112));
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
        TextView tv = convertView.findViewById(R.id.tv_resolution);
        // The single-space fallback applies only when items is null, a case in which getCount
        // reports zero rows.
        tv.setText(dialog.items == null ? " " : dialog.items.get(position));

        if (position == dialog.selectedIndex) {
            // The selected row is blue and every other row white, so a recycled row always gets
            // its color reset.
            tv.setTextColor(Color.parseColor("#0084ff"));
        } else {
            tv.setTextColor(Color.parseColor("#ffffff"));
        }

        // Marking the view selected lets state-based drawables in the row layout follow the
        // highlight.
        tv.setSelected(position == dialog.selectedIndex);
        return convertView;
    }

    /**
     * aspectj
     */
    private static JoinPoint.StaticPart inflateJoinPoint;
    static {
        // Runs at class load, so inflateJoinPoint exists before getView first builds a join point.
        initJoinPoints();
    }

    private static void initJoinPoints() {
         Factory factory = new Factory("ChooseResolutionDialog.java", ResolutionListAdapter.class);
         //107
        inflateJoinPoint = factory.makeSJP("method-call",
            factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root",
                "", "android.view.View"), 107);
    }

    static final View inflateItemView(ResolutionListAdapter adpater , LayoutInflater inflater, int resource, ViewGroup root,
        JoinPoint joinPoint) {
        // Runs when the advice proceeds; the null root from getView returns a view that is not
        // attached to any parent.
        return inflater.inflate(resource, root);
    }

    // rethrows checked throwables from the around advice unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op; the RuntimeException return type exists only so getView
        // can write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
