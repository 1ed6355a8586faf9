/*
 * Binds study-history rows in a RecyclerView. Each row inflates item_study_history through data
 * binding and receives its StudyHistoryBean together with the one StudyHistoryViewModel passed to
 * the binder, so every row shares a single view model.
 */
package com.ximalaya.kidknowledge.pages.mine.study.history;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.ItemStudyHistoryBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryBean;

public class HistoryItemBinder extends BaseItemViewBinder<StudyHistoryBean, HistoryItemBinder.HistoryItemViewHolder> {
    /**
     * Shared by all rows; the same instance is set on each binding.
     */
    StudyHistoryViewModel viewModel;

    public HistoryItemBinder(StudyHistoryViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    protected HistoryItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        ItemStudyHistoryBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_study_history, parent, false);

        return new HistoryItemViewHolder(binding);
    }

    @Override
    protected void onBindViewHolder(@NonNull HistoryItemViewHolder holder, @NonNull StudyHistoryBean item) {
        super.onBindViewHolder(holder, item);
        holder.bindUi(item, viewModel, getPosition(holder));
    }

    public static class HistoryItemViewHolder extends BindingViewHolder<ItemStudyHistoryBinding> {

        public HistoryItemViewHolder(ItemStudyHistoryBinding binding) {
            super(binding);
        }

        public void bindUi(StudyHistoryBean item, StudyHistoryViewModel viewModel, int position) {
            binding.setStudyHistory(item);
            binding.setViewModel(viewModel);
            // Applies the new item at once rather than on the next frame, so a recycled row does
            // not briefly show the previous entry.
            binding.executePendingBindings();
        }
    }

}
