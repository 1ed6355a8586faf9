/*
 * Fills the header of the practice-feedback list from one StageProgress: the title, the
 * description, and the practice count followed by a fixed suffix.
 */
package com.ximalaya.kidknowledge.pages.actionplan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.actionplan.stage.StageProgress;

import me.drakeet.multitype.ItemViewBinder;

public class PracticeHeaderBinder extends ItemViewBinder<StageProgress, PracticeHeaderBinder.PracticeHeaderViewHolder> {

    @NonNull
    @Override
    protected PracticeHeaderViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                        @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.header_practices, parent, false);
        return new PracticeHeaderViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull PracticeHeaderViewHolder holder, @NonNull StageProgress item) {
        // The item is declared non-null, so this guard only matters if a null arrives anyway; the
        // header then keeps its previous text.
        if (item != null) {
            holder.stageName.setText(item.title);
            holder.optionName.setText(item.description);
            // Concatenation turns the count into text ahead of the suffix, so a practiceCount of
            // 12 shows as 12条反馈.
            holder.practiceCount.setText(item.practiceCount + "条反馈");
        }
    }

    /**
     * Holds the three header text views, looked up once when the header view is created and reused
     * on each bind.
     */
    public static class PracticeHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView stageName;
        public TextView optionName;
        public TextView practiceCount;

        public PracticeHeaderViewHolder(View itemView) {
            super(itemView);
            stageName = itemView.findViewById(R.id.tv_stage_name);
            optionName = itemView.findViewById(R.id.tv_option_name);
            practiceCount = itemView.findViewById(R.id.tv_practice_count);
        }
    }
}
