/*
 * Binds each subscribed study list row in a multitype list, filling in its title, latest update,
 * progress text, update badge and cover. Tapping the row sends an ack request for the list in the
 * background, then opens a screen chosen by the list type. The more button builds an operation
 * dialog, which is kept in a field so later clicks can dismiss it. Cancelling from that dialog
 * calls the unsubscribe endpoint; on success it removes the bean from the adapter's items and asks
 * the presenter to refresh once the list is nearly empty.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeStudyListDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.model.PageType;
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicContentActivity;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Item binder for SubscribeStudyListDataBean rows. It holds the activity for Glide, navigation and
 * dialogs, and the presenter it calls to reload after a cancellation.
 */
public class SubStudyViewBinder extends ItemViewBinder<SubscribeStudyListDataBean, SubStudyViewBinder.SubStudyViewHolder> {

    private Activity activity;
    /**
     * The last dialog built by showOperationDialog. Each new dialog replaces this reference, and
     * dismissOperationDialog only closes it when it is non-null and showing.
     */
    private KidDialog operationDialog;
    private SubscribeContract.SubscribePresenter listener;

    public SubStudyViewBinder(Activity activity, SubscribeContract.SubscribePresenter listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Sets every shown text, visibility, listener and image on the holder, because RecyclerView
     * reuses holders and anything left unset would keep the previous row's value.
     */
    protected void bindItem(@NonNull SubStudyViewHolder holder, @NonNull final SubscribeStudyListDataBean listDataBean) {
        holder.title.setText(listDataBean.title);
        // Either link may be null. The else branch clears the text so a recycled row does not keep
        // an older title.
        if (listDataBean.lastUpdate != null && listDataBean.lastUpdate.item != null) {
            holder.lastUpdate.setText(listDataBean.lastUpdate.item.title);
        } else {
            holder.lastUpdate.setText("");
        }

        // Progress is a percentage. The cast truncates, so 42.7 shows "已学习 42%" and 99.9 shows
        // 99%. 100 and above read as finished.
        double progress = listDataBean.progress;
        if (progress <= 0.0d) {
            holder.progress.setText("未学习");
        } else if (progress > 0.0d && progress < 100.0d) {
            holder.progress.setText("已学习 " + (int) progress + "%");
        } else {
            holder.progress.setText("已学完");
        }

        // A remindCount of 3 shows "3更新". Zero or a negative count hides the badge with INVISIBLE,
        // which keeps its layout space so the row does not shift.
        if (listDataBean.remindCount > 0) {
            holder.updateCount.setVisibility(View.VISIBLE);
            holder.updateCount.setText(listDataBean.remindCount + "更新");
        } else {
            holder.updateCount.setVisibility(View.INVISIBLE);
        }

        // The listeners capture the bean bound at this moment. Rebinding the holder installs new
        // listeners for the new bean.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStudyList(listDataBean);
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperationDialog(holder, listDataBean);
            }
        });

        // The grey placeholder colour fills the cover until Glide, tied to the activity's
        // lifecycle, finishes loading the image.
        Glide.with(activity).load(listDataBean.cover).apply(RequestOptions.placeholderOf(R.color.color_E3E4E4)).into(holder.cover);
    }

    /**
     * Runs two independent steps: it reports the open to the server, then navigates without
     * waiting for that report.
     */
    private void openStudyList(@NonNull SubscribeStudyListDataBean listDataBean) {

        int listType = listDataBean.listType;
        // requestListSubscribe returns null when no Retrofit manager exists. In that case no ack
        // is sent, but navigation below still happens.
        Single<BaseBean> result = requestListSubscribe(listDataBean.listId, listType);
        if (null != result) {
            // Runs on the io scheduler with empty consumers, so success and failure are both
            // ignored. Passing an error consumer, even an empty one, keeps RxJava from raising its
            // missing-error-handler exception.
            result.subscribeOn(Schedulers.io()).subscribe(new Consumer<BaseBean>() {
                @Override
                public void accept(BaseBean baseBean) throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        }

        // This check comes after the request, so the ack is sent even when there is no activity to
        // navigate from.
        if (null == activity) return;

        // 6: recommended book list, 13: topic
        if (listType == 6) {
            // Builds an implicit VIEW intent on a custom scheme URI. Its extras pass the source
            // page and the list id to whichever activity handles that link.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bily://recommend_book_list"));
            intent.putExtra("extra_string_from_page", "learning");
            intent.putExtra("study_list_id", listDataBean.listId);
            activity.startActivity(intent);
        } else if (listType == 13) {
            activity.startActivity(new Intent(activity, TopicContentActivity.class)
                    .putExtra("ARGUMENT_KEY_TOPIC_ID", listDataBean.listId));
        }
    }

    /**
     * Inflates a fresh content view on each call. Both buttons share one listener, which
     * dispatches on the view id in onOperationClick, and the built dialog is stored in
     * operationDialog.
     */
    private void showOperationDialog(@NonNull final SubStudyViewHolder holder, @NonNull final SubscribeStudyListDataBean listDataBean) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOperationClick(holder, listDataBean, v);
            }
        };

        LayoutInflater from = LayoutInflater.from(activity);
        // Uses a null parent with attachToRoot false, because the view is handed to the dialog
        // builder rather than added to a parent here.
        View contentView = from.inflate(R.layout.dialog_subscribe_operation, null, false);
        contentView.findViewById(R.id.ll_cancel_sub).setOnClickListener(listener);
        contentView.findViewById(R.id.btn_close).setOnClickListener(listener);

        KidDialog.Builder builder = new KidDialog.Builder(activity);
        operationDialog = builder.setContentView(contentView).setCancelable(true).buildWithContent();
    }

    /**
     * Ids other than the two handled fall through the switch and do nothing.
     */
    private void onOperationClick(@NonNull final SubStudyViewHolder holder, @NonNull final SubscribeStudyListDataBean listDataBean,
                                  View view) {
        switch (view.getId()) {
            case R.id.ll_cancel_sub:
                cancelSubscribe(holder, listDataBean);
                // The tracking event with false is recorded as soon as the request starts, before
                // its result is known, so it is logged even if the unsubscribe later fails.
                SimpleTrackHelper.Companion.getInstance().recordBookListSubscribe(String.valueOf(listDataBean.listId), false);
                break;

            case R.id.btn_close:
                dismissOperationDialog();
                break;
        }
    }

    private void dismissOperationDialog() {
        if (operationDialog != null && operationDialog.isShowing()) {
            operationDialog.dismiss();
        }
    }

    /**
     * Returns the ackSub Single without subscribing to it; the caller must subscribe. Returns null
     * when no manager instance exists.
     */
    private Single<BaseBean> requestListSubscribe(long listId, int listType) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            return retrofitManager.getServerApi().ackSub(listId, listType);
        }
        return null;
    }

    private void cancelSubscribe(@NonNull final SubStudyViewHolder holder,
                                 @NonNull final SubscribeStudyListDataBean listDataBean) {

        // The dialog closes before the network call, whatever the call's outcome.
        dismissOperationDialog();

        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            // Network work runs on io and results arrive on the main thread, which the toast and
            // adapter changes below need. With no manager, nothing happens and the row stays.
            retrofitManager.getServerApi().unsubscribeStudyList(listDataBean.listId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                            onCancelSuccess(baseBean);
                        }

                        // A plain method on the anonymous consumer, called only from accept.
                        public void onCancelSuccess(BaseBean baseBean) throws Exception {

                            ToastUtils.messageToast(MainApplication.getInstance(), "已取消订阅", 0);
                            // The row's bean is removed from the items when the response
                            // arrives, then the whole list is redrawn.
                            getAdapter().getItems().remove(listDataBean);
                            getAdapter().notifyDataSetChanged();
                            // Runs after the removal. For example, items [TabItem, PageType, bean]
                            // become [TabItem, PageType], which triggers a refresh.
                            if (isAdapterNearlyEmpty()) {
                                listener.refresh();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onCancelError(throwable);
                        }

                        public void onCancelError(Throwable throwable) throws Exception {
                            // On failure only a toast appears; the bean stays in the list.
                            ToastUtils.messageToast(MainApplication.getInstance(), "取消失败", 0);
                        }
                    });
        }
    }

    // True when fewer than two items remain, or only a tab item followed by a page-type item
    private boolean isAdapterNearlyEmpty() {
        List<?> items = getAdapter().getItems();
        // With 0 or 1 items the result is true, and with 3 or more it is false. Only a list of
        // exactly 2 items depends on the types of those items.
        if (items.size() < 2) {
            return true;
        } else if (items.size() > 2) {
            return false;
        }
        Object firstItem = items.get(0);
        Object secondItem = items.get(1);
        if (firstItem instanceof TabItem && secondItem instanceof PageType) {
            return true;
        }
        return false;
    }

    /**
     * Inflates item_subscribe_list with the parent's layout params but does not attach it;
     * RecyclerView attaches the view itself.
     */
    @NonNull
    protected SubStudyViewHolder createItemHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_subscribe_list, parent, false);
        return new SubStudyViewHolder(view);
    }

    /**
     * The framework hooks just delegate to bindItem and createItemHolder.
     */
    @Override
    protected void onBindViewHolder(@NonNull SubStudyViewHolder holder, @NonNull final SubscribeStudyListDataBean item) {
        bindItem(holder, item);
    }

    @NonNull
    @Override
    protected SubStudyViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createItemHolder(inflater, parent);
    }

    /**
     * Looks up each child view once per inflated row, so bindItem does not search the view tree on
     * every bind.
     */
    public static final class SubStudyViewHolder extends RecyclerView.ViewHolder {

        public ShapedImageView cover;
        public ImageView moreButton;
        public TextView title;
        public TextView updateCount;
        public TextView progress;
        public TextView lastUpdate;
        public View shadow;
        public FrameLayout content;

        public SubStudyViewHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            moreButton = itemView.findViewById(R.id.tv_more_button);
            lastUpdate = itemView.findViewById(R.id.tv_last_update);
            progress = itemView.findViewById(R.id.tv_study_progress);
            updateCount = itemView.findViewById(R.id.tv_update_count);
            shadow = itemView.findViewById(R.id.shadow);
            content = itemView.findViewById(R.id.frame_content);
        }
    }
}
