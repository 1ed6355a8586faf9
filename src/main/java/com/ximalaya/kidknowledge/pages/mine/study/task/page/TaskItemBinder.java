/*
 * Binds StudyTaskBean rows of the task list to the item_study_task data-binding layout. Each
 * holder wraps an inflated binding. Every bind gives that binding the row's bean and the one
 * TaskListViewModel shared by the whole list.
 */
package com.ximalaya.kidknowledge.pages.mine.study.task.page;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.ItemStudyTaskBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean;

public class TaskItemBinder extends BaseItemViewBinder<StudyTaskBean, TaskItemBinder.StudyTaskItemViewHolder>{

    /**
     * Shared by every row. It is supplied by the fragment that owns the list.
     */
    TaskListViewModel viewModel;

    public TaskItemBinder(TaskListViewModel viewModel){
        this.viewModel = viewModel;
    }


    @Override
    @NonNull
    protected StudyTaskItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new StudyTaskItemViewHolder(DataBindingUtil.inflate(inflater, R.layout
                .item_study_task, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull StudyTaskItemViewHolder holder, @NonNull StudyTaskBean studyTaskBean) {
        super.onBindViewHolder(holder, studyTaskBean);
        holder.bindUi(studyTaskBean, viewModel, getPosition(holder));
    }


    public static class StudyTaskItemViewHolder extends BindingViewHolder<ItemStudyTaskBinding> {

        public StudyTaskItemViewHolder(ItemStudyTaskBinding binding){
            super(binding);
        }

        public void bindUi(StudyTaskBean studyTaskBean, TaskListViewModel viewModel, int pos){
            binding.setItem(studyTaskBean);
            binding.setViewModel(viewModel);
            // Applies the new variables now rather than on the next frame, so a recycled row does
            // not briefly show the previous task.
            binding.executePendingBindings();
        }

    }
}
