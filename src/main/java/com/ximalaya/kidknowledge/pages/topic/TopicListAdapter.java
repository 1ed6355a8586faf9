/*
 * Binds TopicItemBean rows for the RefreshAdapter in TopicListFragment. Each row inflates
 * item_topic_list through data binding and receives the item, with the TopicListViewModel as its
 * handler.
 */
package com.ximalaya.kidknowledge.pages.topic;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.ItemTopicListBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicItemBean;

public class TopicListAdapter extends BaseItemViewBinder {
    TopicListViewModel viewModel;

    public TopicListAdapter(TopicListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Delegates to createItemHolder, which subclasses can override to supply another holder.
        return createItemHolder(inflater, parent);
    }

    @NonNull
    protected TopicItemViewHolder createItemHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final ItemTopicListBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_topic_list, parent, false);

        return new TopicItemViewHolder(binding);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder abstractHolder, @NonNull Object object) {
        // These casts hold because the fragment registers this binder for TopicItemBean only; any
        // other type would throw ClassCastException.
        final TopicItemViewHolder holder = (TopicItemViewHolder) abstractHolder;
        final TopicItemBean bean = (TopicItemBean) object;
        bindItem(holder, bean);
    }

    /**
     * The base class bind runs before the holder's own binding.
     */
    protected void bindItem(@NonNull TopicItemViewHolder holder, @NonNull TopicItemBean bean) {
        super.onBindViewHolder(holder, bean);

        holder.bind(bean, viewModel, getPosition(holder));
    }

    public static class TopicItemViewHolder extends BindingViewHolder<ItemTopicListBinding> {
        public TopicItemViewHolder(ItemTopicListBinding binding) {
            super(binding);
        }

        public void bind(TopicItemBean item, TopicListViewModel viewModel, int position) {
            binding.setItem(item);
            binding.setHandler(viewModel);
            // Runs the bindings now rather than on the next frame, so a recycled row never shows
            // the previous item's data.
            binding.executePendingBindings();
        }
    }
}
