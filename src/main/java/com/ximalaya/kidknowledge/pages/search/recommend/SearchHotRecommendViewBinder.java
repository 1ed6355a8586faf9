/*
 * Binds one hot-search keyword string to a ranked row in SearchRecommendFragment's hot-word list.
 * Holder creation inflates item_search_hot_recommend through InflateAspect's around advice, with
 * SearchHotRecommendClosure calling back into inflateView for the real inflation. The join-point
 * description is built once at class load. Binding puts the 1-based rank before each keyword, and
 * the top three rows get stronger styling.
 */
package com.ximalaya.kidknowledge.pages.search.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.InflateAspect;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.utils.SpanUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class SearchHotRecommendViewBinder extends BaseItemViewBinder<String, SearchHotRecommendViewBinder.SearchHotRecommendViewHolder> {
    /**
     * Describes the LayoutInflater.inflate(int, ViewGroup, boolean) call site. It is set once by
     * initJoinPoints and used by every onCreateViewHolder call.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SearchHotRecommendViewBinder.java", SearchHotRecommendViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 28);
    }

    // Performs the actual inflation behind the woven inflate call.
    static final View inflateView(SearchHotRecommendViewBinder binder, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @NonNull
    @Override
    protected SearchHotRecommendViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // The join point names the inflater as target and takes the same three arguments that
            // are packed into the closure state below.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.item_search_hot_recommend), parent,
                    Conversions.booleanObject(false)});
            InflateAspect aspect = InflateAspect.aspectOf();
            // The index order (binder, inflater, layout id, parent, attach flag, join point) must
            // match the casts in SearchHotRecommendClosure.run. With attachToRoot false, the view
            // comes back detached for RecyclerView to add.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.item_search_hot_recommend), parent,
                    Conversions.booleanObject(false), joinPoint};
            View view = (View) aspect.aroundInflate(new SearchHotRecommendClosure(state).linkClosureAndJoinPoint(4112));
            return new SearchHotRecommendViewHolder(view);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull SearchHotRecommendViewHolder holder, @NonNull String item) {
        super.onBindViewHolder(holder, item);
        // the first three ranks are shown with highlighted colors
        if (holder.getAdapterPosition() < 3) {
            // Example: at adapter position 0 the text becomes "1" in color_ff6a4f bold, then a 9
            // dp gap, then the keyword in color_191F25 bold. Positions 1 and 2 give "2" and "3"
            // the same way.
            SpanUtils.with(holder.contentText)
                    .append(String.valueOf(holder.getAdapterPosition() + 1))
                    .setForegroundColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.color_ff6a4f))
                    .setBold()
                    .appendSpace(DensityUtils.dp2px(MainApplication.getInstance(), 9))
                    .append(item)
                    .setForegroundColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.color_191F25))
                    .setBold()
                    .create();
        } else {
            // Example: position 4 gives "5", the same 9 dp gap and the keyword, with no colour or
            // bold spans.
            SpanUtils.with(holder.contentText)
                    .append(String.valueOf(holder.getAdapterPosition() + 1))
                    .appendSpace(DensityUtils.dp2px(MainApplication.getInstance(), 9))
                    .append(item)
                    .create();
        }

    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked throwables from the advice pass through unchanged
        // without a throws clause.
        throw (T) thrown;
    }

    static class SearchHotRecommendViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;

        public SearchHotRecommendViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be a TextView, or this cast throws
            // ClassCastException when the holder is created.
            contentText = (TextView) itemView;
        }
    }
}
