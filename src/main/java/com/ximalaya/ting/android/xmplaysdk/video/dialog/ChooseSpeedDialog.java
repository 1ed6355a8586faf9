/*
 * Shows a full-screen popup that lists playback speed labels and records the tapped index, using
 * SpeedListAdapter for the rows. The adapter reads items, selectedIndex and context straight from
 * this dialog, so setItems and setSelectedIndex notify it after each change. Inflation is wrapped
 * by LayoutInflaterAgent's around advice through a closure that carries the call's arguments, and
 * every click or item-click handler reports a join point to PluginAgent before acting. A row tap
 * stores the position and dismisses the popup; getSelectedItem then maps that index back to its
 * label.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ChooseSpeedDialog extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Left package-private for SpeedListAdapter; items stays null until setItems is called, so the
     * list starts empty.
     */
    Context context;
    List<String> items;
    int selectedIndex;

    private ListView    listView;
    private FrameLayout contentLayout;

    /**
     * Built before the constructor runs, which works because the adapter reads context lazily,
     * only when it inflates a row.
     */
    private BaseAdapter adapter = new SpeedListAdapter(this);

    public ChooseSpeedDialog(@NonNull Context context, int speedIndex) {
        this.context = context;
        this.selectedIndex = speedIndex;
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = R.layout.video_choose_resolution_dialog;
        // The join point records the inflater as target and the layout id with a null root as
        // arguments, in the form inflateJoinPoint expects.
        JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater, Conversions.intObject(layoutId), null);
        View view;
        try {
            // The state array order must match ViewInflateClosure2: dialog, inflater, boxed
            // layout id, null root, join point.
            view = (View) LayoutInflaterAgent.getInstance().aroundInflate(new ViewInflateClosure2(
                new Object[]{this, inflater, Conversions.intObject(layoutId), null, joinPoint})
                .linkClosureAndJoinPoint(4112));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        contentLayout = view.findViewById(R.id.fl_content);
        this.setContentView(view);
        // With MATCH_PARENT in both directions the popup covers the whole window, leaving room for
        // the outside view around the content.
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Outside taps are caught by the v_outside view's listener below, not by the popup's own
        // outside-touch handling.
        setOutsideTouchable(false);

        listView = view.findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // 点击窗口外部区域关闭窗口
        view.findViewById(R.id.v_outside).setOnClickListener(this::onOutsideClick);
        // Clicks on the content area are only reported to PluginAgent and do not dismiss.
        contentLayout.setOnClickListener((v) -> onContentClick(v));

    }

    private void onOutsideClick(View view) {
        PluginAgent.aspectOf().handleOnClick(Factory.makeJP(dismissJoinPoint, this, this, view));
        dismiss();
    }

    private static void onContentClick(View v) {
        PluginAgent.aspectOf().handleOnClick(Factory.makeJP(contentClickJoinPoint, null, null, v));
    }

    public void setContentBackground(Drawable drawable) {
        contentLayout.setBackground(drawable);
    }

    public void setContentSize(int width, int height) {
        // The cast requires contentLayout's parent to be a LinearLayout; a different parent type
        // throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        contentLayout.setLayoutParams(params);
    }

    /**
     * Keeps the given list reference rather than a copy and returns this for chaining.
     */
    public ChooseSpeedDialog setItems(List<String> items) {
        this.items = items;
        this.adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PluginAgent.aspectOf().handleOnItemClick(Factory.makeJP(itemClickJoinPoint, this, this, new Object[]{parent, view, Conversions.intObject(position)
            , Conversions.longObject(id)}));
        // Stored before dismissal, so dismiss handlers already see the chosen index.
        selectedIndex = position;
        this.dismiss();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The adapter picks each row's background and color from selectedIndex when the row is
        // bound, so it must rebind.
        adapter.notifyDataSetChanged();
    }

    public String getSelectedItem() {
        // Needs setItems to have been called and selectedIndex to lie within the list, for example
        // index 2 of three labels; otherwise List.get or the null list throws.
        return items.get(selectedIndex);
    }

    /**
     * aspectj
     */
    private static JoinPoint.StaticPart inflateJoinPoint;
    private static JoinPoint.StaticPart itemClickJoinPoint;
    private static JoinPoint.StaticPart contentClickJoinPoint;
    private static JoinPoint.StaticPart dismissJoinPoint;
    static {
        // Runs once when the class loads, before any instance exists, so the constructor and click
        // handlers can use these static parts.
        Factory factory = new Factory("ChooseSpeedDialog.java", ChooseSpeedDialog.class);
        //38
        inflateJoinPoint = factory.makeSJP("method-call",
            factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root",
                "", "android.view.View"), 38);
        //85
        itemClickJoinPoint = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onItemClick", "com.ximalaya.ting.android.xmplaysdk.video.view.ChooseSpeedDialog",
                "android.widget.AdapterView:android.view.View:int:long", "adapterView:view:position:id", "",
                "void"), 85);
        //51
        contentClickJoinPoint = factory.makeSJP("method-execution",
            factory.makeMethodSig("100a", "lambda$new$1", "com.ximalaya.ting.android.xmplaysdk.video.view.ChooseSpeedDialog",
                "android.view.View", "v", "", "void"), 51);
        //47
        dismissJoinPoint = factory.makeSJP("method-execution",
            factory.makeMethodSig("1002", "lambda$new$0", "com.ximalaya.ting.android.xmplaysdk.video.view.ChooseSpeedDialog",
                "android.view.View", "view", "", "void"), 47);
    }

    static final View inflateDialogView( ChooseSpeedDialog dialog,
        LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        // Called from the closure when the advice proceeds and returns the freshly inflated,
        // unattached view.
        return inflater.inflate(resource,root);
    }

    // rethrows checked throwables from the around advice unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, and the declared return type lets the constructor use
        // throw sneakyThrow(t) so view counts as assigned.
        throw (T) thrown;
    }
}
