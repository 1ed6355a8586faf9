/*
 * Lists unfinished downloads, with a pause-all/resume-all button, a delete-all button, and a pause
 * or resume tap on each row. The presenter pushes the list in through showTasks, which fills the
 * shared items list and stores an "any active" Boolean as pauseAll's tag. User actions go to the
 * presenter, which answers with onLoadFinished. That call re-scans items on the main thread, drops
 * status-4 entries, shows the empty state when nothing is left, and flips the button. The adapter
 * reads items straight from this fragment, so any change to items needs a notify call.
 */
package com.ximalaya.kidknowledge.pages.downloading;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.service.download.NetworkAudioConditionManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ListDividerDecoration;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DownloadingFragment extends BaseLoaderFragment2 implements View.OnClickListener, DownloadingContract.TaskListView {

    /**
     * Every use is null-checked, so taps made before a presenter is attached do nothing.
     */
    @Nullable
    private DownloadingContract.TaskListPresenter presenter;

    private View pauseAll;
    private View deleteAll;
    private ImageView pauseIcon;
    private TextView pauseText;

    private RecyclerView recyclerView;
    private DownloadingAdapter adapter;

    /**
     * This one list backs the adapter. showTasks refills it, onLoadFinished prunes it, and
     * delete-all clears it. Adapter positions index into it directly.
     */
    private ArrayList<ContentItem> items = new ArrayList<>();

    @Override
    public void setPresenter(Object presenter) {
        // Any object that is not a TaskListPresenter makes this cast throw ClassCastException.
        attachPresenter((DownloadingContract.TaskListPresenter) presenter);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donwloading, container, false);
        pauseAll = view.findViewById(R.id.pause_all);
        deleteAll = view.findViewById(R.id.delete_all);
        pauseIcon = view.findViewById(R.id.icon_pause_all);
        pauseText = view.findViewById(R.id.text_pause_all);
        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        ListDividerDecoration itemDecoration = new ListDividerDecoration(getResources(), R.color.background_c6, R.dimen.d_0_5, 1);
        itemDecoration.setLeftOffset(DensityUtils.dp2px(MainApplication.getInstance(), 16));
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter keeps this fragment so it can read items and send row taps to pauseItem and
        // downloadItem.
        adapter = new DownloadingAdapter(this);
        recyclerView.setAdapter(adapter);

        pauseAll.setOnClickListener(this);
        deleteAll.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // start leads to showTasks, which touches pauseAll and adapter. It must therefore run
        // after onCreateView has assigned them, which is why it is here rather than in onCreate.
        if (presenter != null) {
            presenter.start();
        }
    }

    public void attachPresenter(DownloadingContract.TaskListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTasks(List<ContentItem> tasks) {
        items.clear();
        // This reverses the caller's list in place, so the presenter's list changes too. For
        // example, [A, B, C] is shown as C, B, A with C at the top.
        Collections.reverse(tasks);
        items.addAll(tasks);

        // 检查是否有正在下载的任务
        boolean isAnyTaskDownloading = false;
        // Statuses 0 and 1 count as active. Any one of them makes the button offer pause-all.
        for (ContentItem item : tasks) {
            if (item.getStatus() == 0 ||
                    item.getStatus() == 1) {
                isAnyTaskDownloading = true;
            }
        }
        // This must be set before onClick, onLoadFinished or updatePauseAllButton run, since they all cast
        // this tag to Boolean.
        pauseAll.setTag(isAnyTaskDownloading);

        updatePauseAllButton();

        adapter.notifyDataSetChanged();

    }

    @Override
    public void showMessage(int errorCode, String msg) {
        // Only the message text is shown. errorCode is ignored.
        ToastUtils.messageToast(getContext(), msg, 0);
    }

    @Override
    public void showError(int errorCode, int retryText, String retryMsg, @Nullable View.OnClickListener retryAction) {
        // 1001 is the code the presenter and onLoadFinished use for an empty list. It puts the
        // empty-downloads layout over the content. Any other code falls through to the base
        // handling.
        if (errorCode == 1001) {
            showTopFragment(BaseStatusFragment.newInstance(R.layout.fragment_error_downloading_none));
        } else {
            super.showError(errorCode, retryText, retryMsg, retryAction);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.pause_all) {
            // When the tag is true, every item goes to presenter.pauseTasks. Otherwise the
            // items go through resumeTasks below, which checks the network condition first.
            if ((Boolean) v.getTag()) {
                if (presenter != null) {
                    presenter.pauseTasks(items);
                }
            } else {
                resumeTasks(items);
            }
        } else if (viewId == R.id.delete_all) {
            // With no items, no dialog appears and nothing is deleted.
            if (items.size() > 0)
                new KidDialog.Builder(getContext()).setTitle(R.string.text_sure_to_delete_all).setPositiveButton(R.string.text_ok, v1 -> {
                    if (presenter != null) {
                        presenter.deleteTasks(items);
                    }
                    // deleteTasks ends in onLoadFinished, which only posts its work. That posted
                    // scan runs after this clear, finds the list empty, shows error 1001, and sets
                    // the button to resume-all.
                    items.clear();
                    adapter.notifyDataSetChanged();
                }).setNegativeButton(R.string.text_cancel, null).buildAndShow();
        }
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.layout_container;
    }

    /**
     * Caches the five row views so each bind avoids repeated lookups.
     */
    private static class DownloadingViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView state;
        public TextView duration;
        public TextView size;

        public DownloadingViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            state = itemView.findViewById(R.id.state);
            duration = itemView.findViewById(R.id.duration);
            size = itemView.findViewById(R.id.size);
        }
    }

    /**
     * One adapter instance is the click listener for every row. It finds the clicked item through
     * the tag set in onBindViewHolder.
     */
    static class DownloadingAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private DownloadingFragment fragment;

        public DownloadingAdapter(DownloadingFragment fragment) {
            this.fragment = fragment;
        }


        @NonNull
        @Override
        public DownloadingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(fragment.getContext());
            View view = layoutInflater.inflate(R.layout.item_downloading, parent, false);
            view.setOnClickListener(this);
            return new DownloadingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DownloadingViewHolder viewHolder = (DownloadingViewHolder) holder;
            ContentItem contentItem = fragment.items.get(position);
            // Media type 22 gets the sound icon. Every other value gets the video icon.
            viewHolder.icon.setImageResource(contentItem.getMediaType() == 22 ? R.drawable.icon_sound_sub_gray : R.drawable.icon_video_sub_gray);
            viewHolder.title.setText(contentItem.getTitle());
            viewHolder.size.setText(TextFormatUtils.formatFileSize(contentItem.getTotalSize()));
            viewHolder.duration.setText(fragment.getString(R.string.text_format_duration, AppUtils.formatDuration(contentItem.getDuration(), TimeUnit.SECONDS)));
            // Statuses -1, 2, 3, 5 and 6 map to fixed strings, with 3 and 6 sharing one. Status 1
            // shows getPriority as a percent, so 45 becomes "45%". Any other value, 0 and 4
            // included, shows the waiting text.
            switch (contentItem.getStatus()) {
                case -1:
                    viewHolder.state.setText(R.string.text_error_deleted);
                    break;
                case 2:
                    viewHolder.state.setText(R.string.text_error_pause);
                    break;
                case 3:
                    viewHolder.state.setText(R.string.text_error_normal);
                    break;
                case 1:
                    viewHolder.state.setText(String.format(Locale.getDefault(), "%d%%", contentItem.getPriority()));
                    break;
                case 5:
                    viewHolder.state.setText(R.string.text_error_no_space);
                    break;
                case 6:
                    viewHolder.state.setText(R.string.text_error_normal);
                    break;
                default:
                    viewHolder.state.setText(R.string.text_waiting);
            }
            int color;
            // Status 1 uses support_c1. Statuses 3, 6 and -1 use text_c6. Everything else uses
            // text_c3.
            if (contentItem.getStatus() == 1) {
                color = R.color.support_c1;
            } else if (contentItem.getStatus() == 3
                    || contentItem.getStatus() == 6
                    || contentItem.getStatus() == -1) {
                color = R.color.text_c6;
            } else {
                color = R.color.text_c3;
            }

            viewHolder.state.setTextColor(fragment.getResources().getColor(color));
            // Holders are recycled, so the tag is reset on every bind to keep onClick pointing at
            // the item now shown.
            viewHolder.itemView.setTag(contentItem);
        }

        @Override
        public int getItemCount() {
            return fragment.items.size();
        }

        @Override
        public void onClick(View v) {
            ContentItem item = (ContentItem) v.getTag();
            // The flag is changed locally at once, to 2 for a pause or 0 for a resume that starts
            // without the condition dialog, so the row redraws before the model reports back.
            if (item.getStatus() == 0 ||
                    item.getStatus() == 1) {
                // The pause goes to the presenter at once, with no network check.
                fragment.pauseItem(item);
                item.setStatus(2);
            } else {
                fragment.downloadItem(item);
                // If the condition dialog is needed instead, the status stays as it was until the
                // model reports back.
                if (NetworkAudioConditionManager.isAllowed()) {
                    item.setStatus(0);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished() {
        // Posting puts the scan and view updates on the main thread wherever this is called from.
        // It also delays them until the current main-thread work ends.
        new Handler(Looper.getMainLooper()).post(() -> {
            // 检查是否有正在下载的任务
            boolean isAnyTaskDownloading = false;
            Iterator<ContentItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                ContentItem item = iterator.next();
                switch (item.getStatus()) {
                    case 0:
                    case 1:
                        isAnyTaskDownloading = true;
                        break;
                    case 4:
                        // Status-4 entries are removed through the iterator, which avoids
                        // ConcurrentModificationException during the loop.
                        iterator.remove();
                        break;
                }
            }
            adapter.notifyDataSetChanged();
            // An empty list after pruning switches to the empty-downloads state.
            if (items == null || items.size() == 0) {
                showError(1001, -1, "", null);
            }
            // The tag is updated and the button redrawn only when the active state differs from
            // it.
            if (isAnyTaskDownloading ^ (Boolean) pauseAll.getTag()) {
                pauseAll.setTag(isAnyTaskDownloading);
                updatePauseAllButton();
            }
        });
    }

    private void resumeTasks(List<ContentItem> items) {
        // If the condition is not met, a dialog asks first. Its callback resumes the same list
        // object, so later changes to that list are what get resumed.
        if (NetworkAudioConditionManager.isAllowed()) {
            if (presenter != null) {
                presenter.resumeTasks(items);
            }
        } else {
            NetworkAudioConditionManager.showConditionDialog(getActivity(), NetworkAudioConditionManager.TYPE_DOWNLOAD, v -> {
                if (presenter != null) {
                    presenter.resumeTasks(items);
                }
            }, null);
        }
    }


    private void showResumeAllState() {
        this.pauseText.setText(R.string.text_all_download);
        this.pauseIcon.setImageResource(R.drawable.icon_downloading_download);
    }

    private void showPauseAllState() {
        this.pauseText.setText(R.string.text_all_pause);
        this.pauseIcon.setImageResource(R.drawable.icon_downloading_pause);
    }

    /**
     * A true tag shows the pause-all label and icon. A false tag shows resume-all. A null tag
     * would make the unboxing throw.
     */
    private void updatePauseAllButton() {
        if ((Boolean) this.pauseAll.getTag()) {
            showPauseAllState();
        } else {
            showResumeAllState();
        }
    }

    /**
     * A single-item resume goes through resumeTasks, so it gets the same network-condition check
     * as resume-all.
     */
    private void downloadItem(ContentItem item) {
        ArrayList<ContentItem> arrayList = new ArrayList<>();
        arrayList.add(item);
        resumeTasks(arrayList);
    }

    private void pauseItem(ContentItem item) {
        ArrayList<ContentItem> arrayList = new ArrayList<>();
        arrayList.add(item);
        if (presenter != null) {
            presenter.pauseTasks(arrayList);
        }
    }
}
