/*
 * Shows a plain CharSequence as one search row whose whole view is a TextView. The
 * item_search_count layout is inflated by handing a SearchCountInflateClosure to
 * LayoutInflaterAgent.aroundInflate. That closure calls back into inflateCountView, and the join
 * point it carries is built once in the static initializer. Binding only sets the text.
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

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Unlike the book and course binders, this extends ItemViewBinder directly and does no base
 * binding.
 */
public class SearchCountViewBinder extends ItemViewBinder {


    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The item must be a CharSequence; any other type fails here with a ClassCastException.
        this.bindCountViewHolder((SearchCountViewHolder) holder, (CharSequence) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createCountViewHolder(inflater,parent);
    }


    @NonNull
    protected SearchCountViewHolder createCountViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // This follows the same agent-and-closure inflate as the other search binders, with
            // item_search_count and attachToRoot false, so RecyclerView does the attaching.
            View view = (View)LayoutInflaterAgent.getInstance().aroundInflate((new SearchCountInflateClosure(new Object[]{this, inflater, Conversions.intObject(R.layout.item_search_count), parent, Conversions.booleanObject(false), Factory.makeJP(inflateJoinPoint, this, inflater, new Object[]{Conversions.intObject(R.layout.item_search_count), parent, Conversions.booleanObject(false)})})).linkClosureAndJoinPoint(4112));
            return new SearchCountViewHolder(view);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    protected void bindCountViewHolder(@NonNull SearchCountViewHolder holder, @NonNull CharSequence item) {
        // The whole row is this single text, so there are no other fields to reset when a holder
        // is recycled.
        holder.textView.setText(item);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static JoinPoint.StaticPart inflateJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SearchCountViewBinder.java", SearchCountViewBinder.class);
        // Describes LayoutInflater.inflate(int, ViewGroup, boolean) for the join point. The
        // trailing number is passed as it stands.
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 24);
    }

    /**
     * Invoked only through SearchCountInflateClosure.run; binder and joinPoint are carried along
     * but not read.
     */
    static final View inflateCountView(SearchCountViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * This is an inner, non-static class, so each holder keeps a reference to its binder.
     */
    public class SearchCountViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public SearchCountViewHolder(View itemView) {
            super(itemView);
            // The root of item_search_count must itself be a TextView, or this cast throws.
            this.textView = (TextView)itemView;
        }
    }
}
