/*
 * Base RecyclerView adapter for download lists that can switch into a batch selection mode.
 * Subclasses supply the row layout, the holder and the data binding. This class inflates rows
 * through the inflater aspect, shows each row's check icon only in edit mode and keeps the chosen
 * items in selectedItems. Every change to the selection goes through notifySelectionChanged, which
 * redraws all rows and hands the live selected list to the registered SelectedDataListener.
 */
package com.ximalaya.kidknowledge.pages.minedownload.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.minedownload.SelectedDataListener;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public abstract class BaseDownloadBatchAdapter<T, VH extends CheckViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Static join point descriptors filled once by the static block before any row is created or
     * clicked.
     */
    private static JoinPoint.StaticPart inflateStaticPart = null;
    private static JoinPoint.StaticPart itemClickStaticPart = null;

    /**
     * The items shown, by position. The one-argument constructor starts with an immutable empty
     * list, and getItemCount treats null as zero rows.
     */
    protected List<T> items;
    /**
     * Items are matched through contains and remove, that is by equals. This same list object is
     * what the listener receives and what getSelectedItems returns.
     */
    protected List<T> selectedItems = new ArrayList<>();
    private boolean editMode;
    private SelectedDataListener selectionListener;
    protected Activity activity;

    static {
        initJoinPoints();
    }

    // Builds the static join point parts used by the inflate and click aspects.
    private static void initJoinPoints() {
        Factory factory = new Factory("BaseDownloadBatchAdapter.java", BaseDownloadBatchAdapter.class);
        inflateStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 52);
        itemClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.minedownload.adapter.BaseDownloadBatchAdapter$1",
                        "android.view.View", "itemview", "", "void"), 68);
    }

    public BaseDownloadBatchAdapter(Activity activity) {
        this.activity = activity;
        this.items = Collections.emptyList();
    }

    public BaseDownloadBatchAdapter(Activity activity, @NonNull List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * A null or empty list keeps the current selection; any other list itself becomes the
     * selection. The listener is notified in both cases.
     */
    public void setSelectedItems(List<T> items) {
        if (items != null && items.size() != 0) {
            selectedItems = items;
        }
        notifySelectionChanged();
    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layoutId = getLayoutId();
            // Inflation is routed through the layout inflater aspect.
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater,
                    new Object[]{Conversions.intObject(layoutId), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            // The order must match AdapterInflateClosure.run. attachToRoot is false because
            // RecyclerView adds the row itself.
            Object[] closureArgs = {this, inflater, Conversions.intObject(layoutId), parent, Conversions.booleanObject(false), joinPoint};
            View itemView = (View) agent.aroundInflate(new AdapterInflateClosure(closureArgs).linkClosureAndJoinPoint(4112));
            // The subclass wraps the row view, and its layout must contain tv_select so that
            // checkView is found.
            return createHolder(itemView);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static final View inflateLayout(BaseDownloadBatchAdapter adapter, LayoutInflater inflater, int resource, ViewGroup root,
            boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * Subclass data is bound first and the check state after it. The item is stored as the row's
     * tag so a click can find it without needing the position.
     */
    public void onBindViewHolder(VH holder, int position) {
        T item = this.items.get(position);
        bindItemData(holder, item);

        holder.checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.itemView.setTag(item);
        if (editMode) {
            // The check is done with contains, so an item equal to a selected one also shows as
            // checked.
            boolean isSelected = selectedItems.contains(item);
            holder.checkView.setImageResource(isSelected ? R.drawable.icon_round_check_fill : R.drawable.icon_round);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemview) {
                    JoinPoint joinPoint = Factory.makeJP(itemClickStaticPart, this, this, itemview);
                    PluginAgent.aspectOf().onClick(joinPoint);
                    // The mode is checked again at click time, since it may have changed after the
                    // row was bound.
                    if (editMode) {
                        toggleItemSelection(itemview);
                    }
                }
            });
        }
    }

    /**
     * Rows with no tag are ignored. A selected item is removed and an unselected one is added; for
     * example, with selection [a], clicking a's row empties it and clicking b's row gives [a, b].
     */
    protected void toggleItemSelection(View itemview) {
        Object tag = itemview.getTag();
        if (tag != null) {
            if (selectedItems.contains(tag)) {
                selectedItems.remove(tag);
            } else {
                selectedItems.add((T) tag);
            }
            notifySelectionChanged();
        }

    }

    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Any mode switch, on or off, drops the selection and reports it as empty.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedItems.clear();
        notifySelectionChanged();
    }

    public void setSelectionListener(SelectedDataListener listener) {
        selectionListener = listener;
    }

    /**
     * notifyDataSetChanged redraws every row so the check icons follow the selection, and then the
     * listener gets the live list.
     */
    protected void notifySelectionChanged() {
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems);
        }
    }

    public List getSelectedItems() {
        return selectedItems;
    }

    /**
     * Clearing first keeps items from being added twice; the selection then holds every item in
     * list order.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifySelectionChanged();
    }

    protected abstract int getLayoutId();

    protected abstract void bindItemData(VH holder, T item);

    protected abstract VH createHolder(View itemView);

    public void onReady() {
    }

    // Rethrows any throwable without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
