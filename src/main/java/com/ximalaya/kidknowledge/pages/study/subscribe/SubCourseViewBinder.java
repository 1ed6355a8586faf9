/*
 * Binds each subscribed-course entry of a multi-type RecyclerView list: it inflates the row and
 * fills the media icon, title, last update, study progress, update count and cover. Tapping the
 * row sends a request for the course without reading the reply and opens the course page through a
 * VIEW intent. Tapping the more button inflates an operation menu into a KidDialog held in the
 * dialog field. Choosing cancel subscription closes that dialog and sends the cancel request; on
 * success the course leaves the adapter's items and the empty listener fires when no course rows
 * remain. Both inflates go through an around aspect via closures that call back into the static
 * inflate helpers, and each click reports a JoinPoint built from static parts created once in the
 * static initializer.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeCourseDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.pages.common.model.PageType;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import io.reactivex.Single;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/*
课程订阅显示项
 */
public class SubCourseViewBinder extends ItemViewBinder<SubscribeCourseDataBean, SubCourseViewBinder.ItemHolder> {

    /**
     * Host activity: Glide's lifecycle owner, the source of the menu's LayoutInflater and dialog
     * builder, and the context that starts the course page.
     */
    private Activity activity;

    /**
     * Holds the menu built by the latest showOperationDialog call; each call overwrites it, and
     * dismissDialog reads it.
     */
    private KidDialog dialog;
    /**
     * Called after a successful unsubscribe once isSingleOrPairLeft finds no course rows left.
     */
    private SubscribeContract.EmptyListener listener;

    public SubCourseViewBinder(Activity activity, SubscribeContract.EmptyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    // Item 承载 View

    public static final class ItemHolder extends RecyclerView.ViewHolder {

        public FrameLayout contentFrame;
        public View shadowView;
        public View coverShadowView;
        public ShapedImageView coverImage;
        public ShapedImageView soundImage;
        public TextView titleText;
        public ShapedImageView moreButton;
        public TextView lastUpdateText;
        public TextView progressText;
        public TextView updateCountText;

        /**
         * Looks up each child view once per holder, so binding a recycled row reuses these
         * references instead of searching the view tree again.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            soundImage = itemView.findViewById(R.id.iv_sound);
            titleText = itemView.findViewById(R.id.tv_title);
            moreButton = itemView.findViewById(R.id.tv_more_button);
            lastUpdateText = itemView.findViewById(R.id.tv_last_update);
            progressText = itemView.findViewById(R.id.tv_study_progress);
            updateCountText = itemView.findViewById(R.id.tv_update_count);
            shadowView = itemView.findViewById(R.id.shadow);
            coverShadowView = itemView.findViewById(R.id.cover_shadow);
            contentFrame = itemView.findViewById(R.id.frame_content);
        }

    }

    @Override
    protected ItemHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // Describes the inflate call for the aspect: the inflater is the target, and the
            // arguments are the resource, the parent and false. The closure below carries the same
            // values so the aspect can run the real inflate.
            JoinPoint point = Factory.makeJP(itemInflateJoinPoint, this, inflater,
                    new Object[] {Conversions.intObject(R.layout.item_subscribe_list), parent, Conversions.booleanObject(false)});
            // The closure's run ends in inflateItemView; attachToRoot is false because
            // RecyclerView attaches the row view itself.
            View itemView = (View) LayoutInflaterAgent.aspectOf().aroundInflate(new SubCourseInflateClosure(new Object[]{this, inflater,
                    Conversions.intObject(R.layout.item_subscribe_list), parent, Conversions.booleanObject(false), point}).linkClosureAndJoinPoint(4112));
            return new ItemHolder(itemView);
        } catch (Throwable throwable) {
            // Any Throwable from the aspect, checked or not, propagates unchanged; the throw only
            // marks that this path ends.
            throw rethrow(throwable);
        }
    }

    // 被切面接管的 item 布局 inflate 调用
    static final View inflateItemView(SubCourseViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root,
                                      boolean attachToRoot, JoinPoint joinPoint) {
        // The item layout is actually inflated here; binder and joinPoint arrive from the closure
        // but are not read.
        return inflater.inflate(resource, root, attachToRoot);
    }

    // 展示课程 item

    @Override
    protected void onBindViewHolder(@NonNull final ItemHolder holder, @NonNull final SubscribeCourseDataBean data) {

        // 声音标志
        int drawableID = MediaType.Companion.getMediaTypeDrawableRes(data.mediaType);
        // The media type is mapped to a drawable id, which Glide loads; Glide is tied to the
        // activity, so the load follows that activity's lifecycle.
        Glide.with(activity).load(drawableID).into(holder.soundImage);

        // 标题
        holder.titleText.setText(data.title);

        // 上次更新文案
        if (data.lastUpdate == null || data.lastUpdate.title == null || data.lastUpdate.title.isEmpty()) {
            // Cleared explicitly because holders are recycled; otherwise a course with no last
            // update would show the text of the row's previous course.
            holder.lastUpdateText.setText("");
        } else {
            holder.lastUpdateText.setText(data.lastUpdate.title);
        }

        // 课程学习进度
        double progress = data.progress;
        // Progress is a percentage. A value of 0 or below reads as not started. A value of 37.8 is
        // truncated by the int cast and shows 已学习 37%. A value of 100 or more reads as finished.
        if (progress <= 0) {
            holder.progressText.setText("未学习");
        } else if (progress > 0 && progress < 100) {
            String progressString = "已学习 " + (int)progress + "%";
            holder.progressText.setText(progressString);
        } else {
            holder.progressText.setText("已学完");
        }

        // 课程更新 num
        if (data.remindCount > 0) {
            // A remindCount of 3 shows 3更新. Visibility is set in both branches because holders are
            // recycled, and INVISIBLE keeps the badge's space so the row does not shift.
            holder.updateCountText.setVisibility(View.VISIBLE);
            String updateString = data.remindCount + "更新";
            holder.updateCountText.setText(updateString);
        } else {
            holder.updateCountText.setVisibility(View.INVISIBLE);
        }

        // 设置监听
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind installs a new listener that captures this holder and data, so a
                // recycled row never acts on its previous course. The JoinPoint names the listener
                // as both this and target, with the clicked view as argument, and PluginAgent
                // receives it before the menu opens.
                JoinPoint point = Factory.makeJP(moreClickJoinPoint, this, this, v);
                PluginAgent.aspectOf().onClick(point);
                showOperationDialog(holder, data);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row tap is reported the same way, then opens the course; data is passed on
                // as its CourseBean supertype.
                JoinPoint point = Factory.makeJP(itemClickJoinPoint, this, this, v);
                PluginAgent.aspectOf().onClick(point);
                openAlbum(data);
            }
        });

        // 课程封面
        Glide.with(activity).load(data.smallCover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_E3E4E4)).into(holder.coverImage);
    }

    /**
     * One static part per intercepted inflate call or click listener. They are null until
     * initJoinPoints runs from the static block below, which runs before any instance exists.
     */
    private static JoinPoint.StaticPart dialogInflateJoinPoint = null;
    private static JoinPoint.StaticPart itemInflateJoinPoint = null;
    private static JoinPoint.StaticPart moreClickJoinPoint = null;
    private static JoinPoint.StaticPart itemClickJoinPoint = null;
    private static JoinPoint.StaticPart operationClickJoinPoint = null;

    static {
        initJoinPoints();
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("SubCourseViewBinder.java", SubCourseViewBinder.class);
        // Each part pairs a join-point kind with a method signature given as strings: modifiers,
        // name, declaring type, parameter types and names, exceptions and return type. The two
        // inflate parts share one signature and differ only in the trailing number.
        itemInflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater",
                "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot",
                "", "android.view.View"),
                60);
        dialogInflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater",
                "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot",
                "", "android.view.View"),
                217);
        // The anonymous classes are named in file order: $1 is the more-button listener, $2 the
        // row listener, $3 and $4 the consumers in unsubscribe, and $5 the menu listener. Adding
        // or moving an anonymous class shifts these names.
        moreClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.ximalaya.kidknowledge.pages.study.subscribe.SubCourseViewBinder$1",
                "android.view.View", "v", "", "void"),
                96);
        itemClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.ximalaya.kidknowledge.pages.study.subscribe.SubCourseViewBinder$2",
                "android.view.View", "v", "", "void"),
                102);
        operationClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.ximalaya.kidknowledge.pages.study.subscribe.SubCourseViewBinder$5",
                "android.view.View", "v", "", "void"),
                214);
    }

    // 取消订阅课程

    private void unsubscribe(@NonNull final SubCourseViewBinder.ItemHolder holder, @NonNull final CourseBean bean) {

        // The menu closes before the request is sent, so it is gone whether the call succeeds,
        // fails or is never made.
        dismissDialog();

        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        // With no manager instance nothing is sent and no toast appears; only the dialog has been
        // closed.
        if (manager != null) {
            Single<BaseBean> request = manager.getServerApi().cancelSubscribeCourse(bean.courseId, 1);
            // The call runs on an io thread, and both callbacks arrive on the main thread, where
            // the adapter and toasts must be touched.
            request.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<BaseBean>() {
                @Override
                public void accept(BaseBean baseBean) throws Exception {
                    handleSuccess(baseBean);
                }

                public void handleSuccess(BaseBean baseBean) throws Exception {
                    ToastUtils.messageToast(MainApplication.getInstance(), "已取消订阅", 0);
                    // The course itself is removed from the items when the response arrives.
                    getAdapter().getItems().remove(bean);
                    // List.remove matches by equals, so the bean must equal an entry in the items
                    // list; with no match the list stays as it was and is still refreshed in full.
                    getAdapter().notifyDataSetChanged();
                    // The check runs after the removal, so it counts only the remaining entries.
                    if (SubCourseViewBinder.this.isSingleOrPairLeft()) {
                        listener.onEmpty();
                    }
                }

            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    handleError(throwable);
                }

                public void handleError(Throwable throwable) throws Exception {
                    // On failure only a toast appears, and the items list is left unchanged.
                    ToastUtils.messageToast(MainApplication.getInstance(), "取消失败", 0);
                }

            });
        }
    }

    /**
     * For example, [TabItem, PageType] gives true and [TabItem, course] gives false. Any list of 0
     * or 1 entries gives true, and any list of 3 or more gives false whatever its types.
     */
    private boolean isSingleOrPairLeft() {
        List<?> list = getAdapter().getItems();
        int size = list.size();
        if (size < 2) {
            return true;
        } else if (size > 2) {
            return false;
        } else {
            // size == 2 时, 仅剩 TabItem 与 PageType 两项才视为没有课程
            Object firstItem = list.get(0);
            Object secondItem = list.get(1);
            if (firstItem instanceof TabItem && secondItem instanceof PageType) {
                return true;
            }
            return false;
        }
    }

    // 打开课程
    private void openAlbum(@NonNull CourseBean course) {

        Single<BaseBean> request = requestCourse(course.courseId);
        if (request != null) {
            // subscribe() with no callbacks fires the request on an io thread and ignores its
            // result, and the page opens at once without waiting.
            request.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        }

        String uri = "bily://course_album";
        // The course page is reached through an implicit VIEW intent with the id as a long extra
        // named courseId; startActivity throws ActivityNotFoundException if nothing handles the
        // URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.putExtra("courseId", course.courseId);
        activity.startActivity(intent);
    }

    // 打开课程的请求
    private Single<BaseBean> requestCourse(long courseId) {
        // Stays null when no manager instance exists; openAlbum checks for that before
        // subscribing.
        Single<BaseBean> request = null;
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            request = manager.getServerApi().ackSub(courseId, 1);
        }
        return request;
    }

    // 显示课程操作菜单

    private void showOperationDialog(@NonNull final ItemHolder holder, @NonNull final CourseBean bean) {
        try {
            // One listener serves both menu entries, and onOperationClicked tells them apart by
            // view id. Inside this method the local name listener hides the field of the same
            // name.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JoinPoint clickPoint = Factory.makeJP(operationClickJoinPoint, this, this, v);
                    PluginAgent.aspectOf().onClick(clickPoint);
                    SubCourseViewBinder.this.onOperationClicked(holder, bean, v);
                }
            };

            // content view
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Takes the same aspect route as the row inflate but with a null root, so the menu
            // view gets no parent and the layout attributes of its XML root are dropped.
            JoinPoint point = Factory.makeJP(dialogInflateJoinPoint, this, inflater,
                    new Object[] {Conversions.intObject(R.layout.dialog_subscribe_operation), null, Conversions.booleanObject(false)});
            View contentView = (View) LayoutInflaterAgent.aspectOf().aroundInflate(new SubCourseDialogInflateClosure(new Object[]{this, inflater,
                    Conversions.intObject(R.layout.dialog_subscribe_operation), null, Conversions.booleanObject(false), point}).linkClosureAndJoinPoint(4112));

            contentView.findViewById(R.id.ll_cancel_sub).setOnClickListener(listener);
            contentView.findViewById(R.id.ll_cancel).setOnClickListener(listener);
            // Each call builds a new cancelable dialog and overwrites the field.
            dialog = new KidDialog.Builder(activity).setContentView(contentView).setCancelable(true).buildWithContent();
            dialog.show();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 被切面接管的操作菜单布局 inflate 调用
    static final View inflateDialogView(SubCourseViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root,
                                        boolean attachToRoot, JoinPoint joinPoint) {
        // The menu layout is actually inflated here; root is always null on this path.
        return inflater.inflate(resource, root, attachToRoot);
    }

    private void onOperationClicked(@NonNull final ItemHolder holder, @NonNull final CourseBean bean, View v) {
        switch (v.getId()) {
            case R.id.ll_cancel_sub: {
                // Tracking is recorded as soon as the request is sent, before its outcome is
                // known; isVip and isFree become true only when they equal 1.
                unsubscribe(holder, bean);
                SimpleTrackHelper.Companion.getInstance().recordSubscribeCourse(
                        String.valueOf(bean.courseId),
                        bean.isVip == 1,
                        bean.isFree == 1,
                        false);
                break;
            }
            case R.id.ll_cancel:
                dismissDialog();
                break;
        }
    }

    private void dismissDialog() {
        // The null check covers a cancel before any menu was shown, and isShowing skips a dialog
        // that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // 原样抛出任意异常, 不需要声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the Throwable is thrown as it is. Callers infer T as
        // RuntimeException, which lets checked exceptions escape without a throws clause. The
        // method never returns normally; its return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }

}
