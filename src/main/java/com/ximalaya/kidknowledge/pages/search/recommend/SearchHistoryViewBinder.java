/*
 * Binds one search-history keyword string to a chip view that SearchRecommendFragment places in
 * its history flow. Creating a holder sends the inflate of item_search_history through
 * InflateAspect's around advice. onCreateViewHolder builds a join point and a
 * SearchHistoryClosure, and the closure calls back into inflateView for the real inflation. The
 * static join-point description is built once at class load, before any holder can be created.
 */
package com.ximalaya.kidknowledge.pages.search.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.InflateAspect;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class SearchHistoryViewBinder extends BaseItemViewBinder<String, SearchHistoryViewBinder.SearchHistoryViewHolder> {
    /**
     * Describes the LayoutInflater.inflate(int, ViewGroup, boolean) call site. It is set once by
     * initJoinPoints and passed to Factory.makeJP for every new holder.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SearchHistoryViewBinder.java", SearchHistoryViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 24);
    }

    // Performs the actual inflation behind the woven inflate call.
    static final View inflateView(SearchHistoryViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root,
            boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @NonNull
    @Override
    protected SearchHistoryViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // The join point names the inflater as target and takes the same three arguments that
            // are packed into the closure state below.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.item_search_history), parent, Conversions.booleanObject(false)});
            InflateAspect aspect = InflateAspect.aspectOf();
            // The index order (binder, inflater, layout id, parent, attach flag, join point) must
            // match the casts in SearchHistoryClosure.run, or they throw ClassCastException.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.item_search_history), parent,
                    Conversions.booleanObject(false), joinPoint};
            View view = (View) aspect.aroundInflate(new SearchHistoryClosure(state).linkClosureAndJoinPoint(4112));
            return new SearchHistoryViewHolder(view);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull SearchHistoryViewHolder holder, @NonNull String item) {
        super.onBindViewHolder(holder, item);
        // The item layout must contain a TextView with id tv_content. Otherwise contentText is
        // null and this call throws.
        holder.contentText.setText(item);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. Callers write
        // throw sneakyThrow(...) only so flow analysis sees the method end.
        throw (T) thrown;
    }

    static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
        }
    }
}
