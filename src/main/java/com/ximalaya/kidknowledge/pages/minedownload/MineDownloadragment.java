/*
 * Base fragment for a download list with a batch delete mode. onCreateView inflates the layout
 * through the inflater aspect, wires the header and submit views, and asks the subclass for a
 * BaseDownloadBatchAdapter, registering itself as that adapter's selection listener. Every
 * selection change in the adapter comes back through onSelectionChanged, which stores the selected
 * list, recomputes whether all items are selected and refreshes the header. setEditMode shows or
 * hides the delete bar and the adapter's check icons; confirmed deletions are handed to the
 * subclass through onDeleteConfirmed.
 */
package com.ximalaya.kidknowledge.pages.minedownload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.BaseDownloadBatchAdapter;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public abstract class MineDownloadragment<T> extends BaseTabFragment implements View.OnClickListener, SelectedDataListener {

    /**
     * Static join point descriptors, filled once by initJoinPoints; the makeJP calls in
     * onCreateView and both click handlers read them.
     */
    private static JoinPoint.StaticPart inflateStaticPart = null;
    private static JoinPoint.StaticPart clickStaticPart = null;
    private static JoinPoint.StaticPart deleteClickStaticPart = null;

    protected BaseDownloadBatchAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout deleteLayout;
    private boolean editMode;

    private ImageView selectAllView;
    private TextView selectDataView;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter's live selected list as last reported; null until the first report arrives.
     */
    private List<T> data;
    /**
     * True only when the selection is non-empty and its size equals the adapter's item count.
     */
    private boolean allSelected;

    private Button submitButton;
    protected TextView countView;
    private TextView selectTextView;

    private int index;

    static {
        // Runs when the class is loaded, so the static parts exist before any view is created or
        // clicked.
        initJoinPoints();
    }

    // Builds the static join point parts used by the inflate and click aspects.
    private static void initJoinPoints() {
        Factory factory = new Factory("MineDownloadragment.java", MineDownloadragment.class);
        inflateStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 49);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.minedownload.MineDownloadragment",
                        "android.view.View", "view", "", "void"), 83);
        deleteClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.minedownload.MineDownloadragment$1",
                        "android.view.View", "v", "", "void"), 113);
    }

    /**
     * Performs the real inflate when the aspect proceeds through FragmentInflateClosure; fragment
     * and joinPoint are passed along but not used here.
     */
    static final View inflateLayout(MineDownloadragment fragment, LayoutInflater inflater, int resource, ViewGroup root,
            boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Inflation is routed through the layout inflater aspect.
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.fragment_delete_download), container, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            // The order must match FragmentInflateClosure.run. attachToRoot is false because the
            // fragment host attaches the returned view itself.
            Object[] closureArgs = {this, inflater, Conversions.intObject(R.layout.fragment_delete_download), container,
                    Conversions.booleanObject(false), joinPoint};
            // The cast relies on the around advice returning the inflated root View.
            View view = (View) agent.aroundInflate(new FragmentInflateClosure(closureArgs).linkClosureAndJoinPoint(4112));
            countView = view.findViewById(R.id.tv_count);
            recyclerView = view.findViewById(R.id.list);
            selectAllView = view.findViewById(R.id.tv_select_all);
            selectDataView = view.findViewById(R.id.tv_select_data);
            selectTextView = view.findViewById(R.id.tv_select_text);
            deleteLayout = view.findViewById(R.id.layout_delete);
            submitButton = view.findViewById(R.id.btn_submit);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // The delete bar stays hidden until setEditMode(true) is called.
            deleteLayout.setVisibility(View.GONE);
            selectTextView.setOnClickListener(this);
            selectAllView.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            // This must come after the RecyclerView is found, because setupAdapter attaches the
            // adapter to it.
            setupAdapter();
            return view;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The listener is set before the adapter is attached, so every later notifySelectionChanged
     * reaches onSelectionChanged.
     */
    private void setupAdapter() {
        adapter = createAdapter();
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
    }

    public abstract BaseDownloadBatchAdapter createAdapter();

    @Override
    public void onSelectionChanged(List data) {
        this.data = data;
        // For example, 4 items with 4 selected gives true. With 0 items, or with a null or empty
        // selection, the result is false, even right after selectAll.
        allSelected = this.data != null && this.data.size() != 0 && adapter.getItemCount() != 0 && this.data.size() == adapter.getItemCount();
        updateHeader();
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracking aspect before it is handled.
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
        PluginAgent.aspectOf().onClick(joinPoint);
        switch (v.getId()) {
            case R.id.tv_select_text:
            case R.id.tv_select_all:
                // The flip only chooses which action runs. The adapter then reports back and
                // onSelectionChanged recomputes the flag, so on an empty list it ends up false
                // again.
                allSelected = !allSelected;
                if (allSelected) {
                    selectAll();
                } else {
                    deselectAll();
                }
                break;
            case R.id.btn_submit:
                // Deleting needs at least one selected item. onDeleteConfirmed runs only from the
                // dialog's positive button, and cancelling closes the dialog with no action; with
                // nothing selected, a short toast is shown instead.
                if (adapter.getSelectedItems() != null && adapter.getSelectedItems().size() > 0) {
                    new KidDialog.Builder(getContext())
                            .setTitle(R.string.text_sure_to_delete_selected)
                            .setPositiveButton(R.string.text_delete, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JoinPoint joinPoint = Factory.makeJP(deleteClickStaticPart, this, this, v);
                                    PluginAgent.aspectOf().onClick(joinPoint);
                                    onDeleteConfirmed();
                                }
                            })
                            .setNegativeButton(R.string.text_cancel, null)
                            .buildAndShow();
                }else {
                    Toast.makeText(getActivity(),"未勾选下载内容",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * This requires onCreateView to have run, since it uses deleteLayout and adapter. The adapter
     * clears its selection and reports back, so the header resets as well.
     */
    public void setEditMode(boolean editMode) {

        this.editMode = editMode;
        allSelected = false;
        deleteLayout.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        adapter.setEditMode(editMode);
    }


    /**
     * Shows the filled check icon only when everything is selected, then lets the subclass write
     * the count text from the current selection, which may be null before the first report.
     */
    public void updateHeader() {
        if (allSelected) {
            selectAllView.setImageResource(R.drawable.icon_round_check_fill);
        } else {
            selectAllView.setImageResource(R.drawable.icon_round);
        }
        updateCount(selectDataView, this.data);
    }

    public abstract void updateCount(TextView textView, List<T> data);

    public abstract void onDeleteConfirmed();


    /**
     * Re-sends the stored mode to the adapter, which also clears its selection.
     */
    public void applyEditMode() {
        adapter.setEditMode(editMode);
    }

    /**
     * The adapter puts all its items into the selection and reports back through
     * onSelectionChanged.
     */
    public void selectAll() {
        adapter.selectAll();
    }

    public void deselectAll() {
        adapter.clearSelection();
    }

    // Rethrows any throwable without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
