/*
 * Renders the bottom row of a search module, showing a PageItem's name as action text. The
 * item_search_bottom layout is inflated by giving LayoutInflaterAgent.aroundInflate a
 * SearchModuleBottomInflateClosure, which calls back into inflateBottomView. The static join point
 * passed along with it is built when the class loads. Binding runs the BaseItemViewBinder bind and
 * then sets the text.
 */
package com.ximalaya.kidknowledge.pages.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.common.model.PageItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class SearchModuleBottomViewBinder extends BaseItemViewBinder {

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createBottomViewHolder(inflater,parent);
    }


    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The item must be a PageItem, or this cast throws.
        this.bindBottomViewHolder((SearchModuleBottomViewHolder) holder, (PageItem) item);
    }

    @NonNull
    protected SearchModuleBottomViewHolder createBottomViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // This is the same closure-based inflate as the other search binders, using
            // item_search_bottom, with attachToRoot false so that RecyclerView attaches the row.
            View view = (View)LayoutInflaterAgent.getInstance().aroundInflate((new SearchModuleBottomInflateClosure(new Object[]{this, inflater, Conversions.intObject(R.layout.item_search_bottom), parent, Conversions.booleanObject(false), Factory.makeJP(inflateJoinPoint, this, inflater, new Object[]{Conversions.intObject(R.layout.item_search_bottom), parent, Conversions.booleanObject(false)})})).linkClosureAndJoinPoint(4112));
            return new SearchModuleBottomViewHolder(view);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    protected void bindBottomViewHolder(@NonNull SearchModuleBottomViewHolder holder, @NonNull PageItem item) {
        // The base binder's bind runs first, with the same PageItem.
        super.onBindViewHolder(holder,item);
        // A null name leaves the action text empty.
        holder.actionView.setText(item.name);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * This is an inner, non-static class, so each holder references the binder that created it.
     */
    public class SearchModuleBottomViewHolder extends RecyclerView.ViewHolder {

        public TextView actionView;

        public SearchModuleBottomViewHolder(View itemView) {
            super(itemView);
            // The value is null if item_search_bottom has no tv_action, and binding would then
            // fail.
            actionView = itemView.findViewById(R.id.tv_action);
        }
    }

    private static JoinPoint.StaticPart inflateJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SearchModuleBottomViewBinder.java", SearchModuleBottomViewBinder.class);
        // Describes LayoutInflater.inflate(int, ViewGroup, boolean) for the join point. The
        // trailing number is passed as it stands.
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 24);
    }

    /**
     * This is reached from SearchModuleBottomInflateClosure.run, and only the three inflate
     * arguments are used.
     */
    static final View inflateBottomView(SearchModuleBottomViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
