/*
 * Shows a plain-text hint row in a multitype list, binding each String item into the tv_hint view
 * of item_study_hint. The layout is inflated through LayoutInflaterAgent with a
 * StudyHintInflateClosure that calls back into the static inflateView, using the inflater the list
 * supplies.
 */
package com.ximalaya.kidknowledge.pages.chat.adapter;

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

public class StudyHintViewBinder extends ItemViewBinder<String, StudyHintViewBinder.StudyHintViewHolder> {

    /**
     * Set once at class load; each inflate builds its JoinPoint from it.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    /**
     * Uses the inflater the list passes in, unlike BookRecordViewBinder.
     */
    @NonNull
    @Override
    protected StudyHintViewBinder.StudyHintViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                                         @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull StudyHintViewBinder.StudyHintViewHolder holder, @NonNull String item) {
        bindText(holder, item);
    }

    /**
     * Packs binder, inflater, layout id, parent, attach flag false and join point in the order
     * StudyHintInflateClosure.run reads them.
     */
    @NonNull
    protected StudyHintViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            JoinPoint joinPoint = Factory
                    .makeJP(inflateJoinPoint,
                            this,
                            inflater,
                            new Object[]{
                                    Conversions.intObject(R.layout.item_study_hint),
                                    parent,
                                    Conversions
                                            .booleanObject(false)
                            });
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            Object[] state = {
                    this, inflater, Conversions.intObject(R.layout.item_study_hint), parent, Conversions
                    .booleanObject(false), joinPoint
            };
            View view = (View) agent.aroundInflate(new StudyHintInflateClosure(state).linkClosureAndJoinPoint(4112));
            return new StudyHintViewHolder(view);
        } catch (Throwable throwable) {
            // Rethrows whatever the inflate raised, unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Caches the single hint TextView, looked up once at construction.
     */
    static class StudyHintViewHolder extends RecyclerView.ViewHolder {

        public TextView hintText;

        public StudyHintViewHolder(View itemView) {
            super(itemView);
            hintText = itemView.findViewById(R.id.tv_hint);
        }
    }

    /**
     * Sets the item string as the hint text.
     */
    protected void bindText(@NonNull StudyHintViewBinder.StudyHintViewHolder holder,
                            @NonNull String text) {
        holder.hintText.setText(text);
    }

    /**
     * Builds the inflate static part once, from the static initializer.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("StudyHintViewBinder.java", StudyHintViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view" +
                        ".LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 23);
    }

    /**
     * The inflate the closure runs; only the inflater arguments are used.
     */
    static final View inflateView(StudyHintViewBinder binder, LayoutInflater inflater, int layoutRes, ViewGroup parent, boolean attachToRoot, JoinPoint jp) {
        return inflater.inflate(layoutRes, parent, attachToRoot);
    }

    // 不经包装地重新抛出织入调用中的受检异常
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        // The RuntimeException return type lets callers write throw rethrow(...); it never
        // returns.
        throw (E) throwable;
    }

    static {
        // Runs at class load, before any inflate needs the static part.
        initJoinPoints();
    }
}
