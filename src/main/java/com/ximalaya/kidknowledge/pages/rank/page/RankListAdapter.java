/*
 * Row binder for RankItemBean entries in the page's RefreshAdapter. It inflates the course item
 * layout and binds each row's item, the shared RankItemViewModel as presenter and a 1-based rank
 * position, so the click and display logic lives in the view model.
 */
package com.ximalaya.kidknowledge.pages.rank.page;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.ItemRankListCourseBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;

public class RankListAdapter extends BaseItemViewBinder {
    RankItemViewModel presenter;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The RefreshAdapter registration routes only RankItemBean items to this binder, which is
        // what makes these casts hold.
        bindItem((RankItemHolder)holder, (RankItemBean) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createItemHolder(inflater, parent);
    }

    public RankListAdapter(RankItemViewModel presenter) {
        this.presenter = presenter;
    }

    @NonNull
    protected RankItemHolder createItemHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new RankItemHolder(DataBindingUtil.inflate(inflater, R.layout.item_rank_list_course, parent, false));
    }

    protected void bindItem(@NonNull RankItemHolder holder, @NonNull RankItemBean rankItemBean) {
        // The base binder's own bind runs first, then the row's binding variables are set.
        super.onBindViewHolder(holder, rankItemBean);
        holder.bind(rankItemBean, presenter, getPosition(holder));
    }

    public static class RankItemHolder extends BindingViewHolder<ItemRankListCourseBinding> {
        public RankItemHolder(ItemRankListCourseBinding binding) {
            super(binding);
        }

        public void bind(RankItemBean item, RankItemViewModel presenter, int position) {
            binding.setItem(item);
            binding.setPresenter(presenter);
            // Shifted to 1-based, so the first row shows rank 1 and picks the first medal and
            // colour in RankItemViewModel.
            binding.setPosition(position + 1);
            // Applies the bindings now rather than on the next frame, so a recycled row does not
            // briefly show the previous item.
            binding.executePendingBindings();
        }
    }
}
