/*
 * Shows a full-screen popup that lists resolution labels, highlights the current index and records
 * which row the user taps. ResolutionListAdapter builds the rows by reading this dialog's items,
 * selectedIndex and context directly, so setItems and setSelectedIndex refresh it after each
 * change. Layout inflation goes through LayoutInflaterAgent's around advice using
 * ResolutionDialogInflateClosure, and each click handler reports a join point to PluginAgent
 * before it acts. Tapping a row stores its position and dismisses the popup; tapping the outside
 * view dismisses it without changing the selection.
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

public class ChooseResolutionDialog extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Package-private so the adapter can read them; items stays null until setItems, which the
     * adapter shows as zero rows.
     */
    Context context;
    List<String> items;
    int selectedIndex;

    private ListView listView;
    private View     content;
    /**
     * Created before the constructor body assigns context; the adapter only reads context later,
     * when it builds a row.
     */
    private BaseAdapter adapter = new ResolutionListAdapter(this);

    public ChooseResolutionDialog(@NonNull Context context, int selectedIndex) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = R.layout.video_choose_resolution_dialog;
        // Describes the inflate call with the inflater as target and the layout id and a null root
        // as arguments, matching inflateJoinPoint's recorded signature.
        JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater, Conversions.intObject(layoutId), null);
        View view;
        try {
            // ResolutionDialogInflateClosure.run casts the state by position, so this array must
            // stay in the order dialog, inflater, boxed id, root, join point.
            view = (View) LayoutInflaterAgent.getInstance().aroundInflate(new ResolutionDialogInflateClosure(
                new Object[]{this, inflater, Conversions.intObject(layoutId), null, joinPoint})
                .linkClosureAndJoinPoint(4112));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        this.setContentView(view);
        // Filling the parent in both directions makes the popup cover the screen, so the v_outside
        // view can catch taps around the panel.
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);

        listView = view.findViewById(R.id.lv);
        content = view.findViewById(R.id.fl_content);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        view.findViewById(R.id.v_outside).setOnClickListener(this::onOutsideClick);
        // Taps on the content panel are only reported to PluginAgent and leave the popup open.
        content.setOnClickListener((v) -> onContentClick(v));

    }

    private void onOutsideClick(View view) {
        PluginAgent.aspectOf().handleOnClick(Factory.makeJP(dismissJoinPoint, this, this, view));
        dismiss();
    }

    private static void onContentClick(View v) {
        PluginAgent.aspectOf().handleOnClick(Factory.makeJP(contentClickJoinPoint, null, null, v));
    }

    public void setContentBackground(Drawable drawable) {
        content.setBackground(drawable);
    }

    public void setContentSize(int width, int height) {
        // Does nothing if the content view was not found; otherwise its parent must be a
        // LinearLayout, or the cast throws ClassCastException.
        if (content == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        params.width = width;
        params.height = height;
        content.setLayoutParams(params);
    }

    /**
     * Stores the list reference itself and returns this, so the call can be chained after
     * construction.
     */
    public ChooseResolutionDialog setItems(List<String> items) {
        this.items = items;
        this.adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PluginAgent.aspectOf().handleOnItemClick(Factory.makeJP(itemClickJoinPoint, this, this,
            new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)}));
        // The index is stored before dismiss, so code that reacts to the dismissal reads the new
        // value through getSelectedIndex.
        selectedIndex = position;
        this.dismiss();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rows compare their position with selectedIndex only when they are bound, so the adapter
        // must be told in order to recolor them.
        adapter.notifyDataSetChanged();
    }

    /**
     * aspectj
     */
    private static JoinPoint.StaticPart inflateJoinPoint;
    private static JoinPoint.StaticPart itemClickJoinPoint;
    private static JoinPoint.StaticPart contentClickJoinPoint;
    private static JoinPoint.StaticPart dismissJoinPoint;
    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ChooseResolutionDialog.java", ChooseResolutionDialog.class);
        // 36
        inflateJoinPoint = factory
            .makeSJP("method-call",
                factory.makeMethodSig("1", "inflate",
                    "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "",
                    "android.view.View"),
                36);
        // 83
        itemClickJoinPoint = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onItemClick",
                "com.ximalaya.ting.android.xmplaysdk.video.view.ChooseResolutionDialog",
                "android.widget.AdapterView:android.view.View:int:long", "adapterView:view:position:id", "",
                "void"),
            83);
        //47
        contentClickJoinPoint = factory.makeSJP("method-execution",
            factory.makeMethodSig("100a", "lambda$new$1",
                "com.ximalaya.ting.android.xmplaysdk.video.view.ChooseResolutionDialog", "android.view.View",
                "v", "", "void"),
            47);
        //45
        dismissJoinPoint = factory.makeSJP("method-execution",
            factory.makeMethodSig("1002", "lambda$new$0",
                "com.ximalaya.ting.android.xmplaysdk.video.view.ChooseResolutionDialog", "android.view.View",
                "view", "", "void"), 45);
    }

    static final View inflateDialogView( ChooseResolutionDialog dialog,
        LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        // Performs the real inflation once the around advice proceeds; with the null root the view
        // is returned without being attached to a parent.
        return inflater.inflate(resource, root);
    }

    // rethrows checked throwables from the around advice unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast has no effect at run time; the RuntimeException return type
        // only lets callers write throw sneakyThrow(t), which keeps view definitely assigned after
        // the catch block.
        throw (T) thrown;
    }

}
