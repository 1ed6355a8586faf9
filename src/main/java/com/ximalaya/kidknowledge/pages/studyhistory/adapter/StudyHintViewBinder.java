/*
 * Shows a plain string as a hint row in a multitype list. The framework calls onCreateViewHolder
 * and onBindViewHolder, and these only forward to the protected createHolder and bindHint. A
 * subclass can therefore change inflation or binding by overriding those two methods.
 */
package com.ximalaya.kidknowledge.pages.studyhistory.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 提示词条目的ViewBinder
 */
public class StudyHintViewBinder extends ItemViewBinder<String, StudyHintViewBinder.HintViewHolder>
{

    @Override
    protected void onBindViewHolder(@NonNull HintViewHolder hintViewHolder, @NonNull String hint)
    {
        bindHint(hintViewHolder, hint);
    }

    @Override
    @NonNull
    protected HintViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup)
    {
        return createHolder(layoutInflater, viewGroup);
    }

    @NonNull
    protected HintViewHolder createHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // passed so that the layout params from the XML are applied.
        View view = layoutInflater.inflate(R.layout.item_study_hint, viewGroup, false);
        return new HintViewHolder(view);
    }

    protected void bindHint(@NonNull HintViewHolder hintViewHolder, @NonNull String hint)
    {
        hintViewHolder.hint.setText(hint);
    }

    /**
     * Static, so it holds no reference to the binder. It keeps the single hint TextView.
     */
    static class HintViewHolder extends RecyclerView.ViewHolder
    {

        public TextView hint;

        public HintViewHolder(View itemView) {
            super(itemView);
            hint = itemView.findViewById(R.id.tv_hint);
        }
    }
}
