/*
 * Binds each collected item to its RecyclerView row: title, subtitle, learning progress, shelf or
 * update badge, cover image and a cancel button. Rows are inflated through AspectJ around advice.
 * createItemView packs its arguments into an InflateItemClosure, and the closure's run calls back
 * into inflateItem. The static join-point descriptors built in the class initializer feed that
 * advice and the click tracker. Subclasses decide what a cancel click does by implementing
 * onItemClick, which receives the row position.
 */
package com.ximalaya.kidknowledge.pages.collections;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.collection.CollectionBean;
import com.ximalaya.kidknowledge.databinding.BindingAdapters;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.utils.DpConverter;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public abstract class CollectionViewBinder extends BaseItemViewBinder {
    /**
     * Serves as the Glide context and for dp-to-pixel conversion.
     */
    Activity activity;
    /**
     * Value 2 selects the tall cover size, and for type 1 items also the rectangular cover; any
     * other value uses the square size.
     */
    int viewType;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The item is cast to DataListBean and the holder to the ViewHolder built by
        // createItemView, so this binder must only receive those.
        bindItem((ViewHolder) holder, (CollectionBean.DataListBean)item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createItemView(layoutInflater, viewGroup);
    }

    public CollectionViewBinder(Activity activity, int viewType) {
        super();
        this.activity = activity;
        this.viewType = viewType;

    }

    /**
     * Called by the closure with the unpacked arguments; only inflater, layoutId, root and
     * attachToRoot are used, and the binder and join point ride along unused.
     */
    static final View inflateItem(CollectionViewBinder binder, LayoutInflater inflater, int layoutId
            , ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    @NonNull
    protected ViewHolder createItemView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        try {
            final int layoutId = R.layout.item_collect;
            // The inflate call runs through the aspect, which invokes the closure to do the actual inflate
            View item = (View) LayoutInflaterAgent.getInstance().aroundInflate(new InflateItemClosure(
                    new Object[] {this, inflater, Conversions.intObject(layoutId), root, Conversions.booleanObject(false)
                    , Factory.makeJP(initJoinPoint, this, inflater
                        , new Object[] {Conversions.intObject(layoutId), root, Conversions.booleanObject(false)})})
                    .linkClosureAndJoinPoint(4112));
            return new ViewHolder(item);
        } catch (Throwable throwable) {
            // Rethrows whatever the inflate path raised unchanged, checked exceptions included,
            // without wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    protected void bindItem(@NonNull ViewHolder holder, @NonNull CollectionBean.DataListBean item) {
        // The base binder handles the row first.
        super.onBindViewHolder(holder, item);
        holder.title.setText(item.getItem().getTitle());
        // Type 1 shows the latest update's title and type 13 shows the title of the item nested in
        // the latest update. Either type without a latest update, and every other type, falls back
        // to the item's own subtitle.
        if (item.getType() == 1 && item.getItem().getLastUpdate() != null) {
            holder.subTitle.setText(item.getItem().getLastUpdate().getTitle());
        } else if (item.getType() == 13 && item.getItem().getLastUpdate() != null) {
            holder.subTitle.setText(item.getItem().getLastUpdate().getItem().getTitle());
        } else {
            holder.subTitle.setText(item.getItem().getSubTitle());

        }

        // Progress 0 and 100 get fixed labels; any other value, for example 35, shows the learned
        // label followed by "35%".
        if (item.getItem().getProgress() == 0) {
            holder.progressText.setText("未学习");
        } else if (item.getItem().getProgress() == 100) {
            holder.progressText.setText("已完成");
        } else
            holder.progressText.setText("已学习" + item.getItem().getProgress() + "%");

        // Shelf status 0 shows the sign badge and hides the update text. Otherwise the update text
        // shows only when remindCount is positive, for example 3 followed by the update suffix.
        if (item.getItem().getShelfStatus() == 0) {
            holder.signStatus.setVisibility(View.VISIBLE);
            holder.lastUpdate.setVisibility(View.GONE);
        } else {
            holder.signStatus.setVisibility(View.GONE);
            holder.lastUpdate.setVisibility(View.VISIBLE);
            if (item.getItem().getRemindCount() > 0) {
                holder.lastUpdate.setText(item.getItem().getRemindCount() + "更新");
            } else {
                holder.lastUpdate.setVisibility(View.GONE);

            }

        }

        // Starts from the small cover. viewType 2 with type 1 switches to the rectangular cover,
        // and type 13 uses the full cover in every view type.
        String cover = item.getItem().getSmallCover();
        if (viewType == 2 && item.getType() == 1) {
            cover = item.getItem().getRectCover();
        } else if (item.getType() == 13) {
            cover = item.getItem().getCover();
        }
        // viewType 2 sizes the cover 72dp wide by 96dp tall, and others get a 72dp square. Both
        // branches set width and height, so a reused holder never keeps the size of its previous
        // row.
        if (viewType == 2) {
            ViewGroup.LayoutParams layoutParams = holder.cover.getLayoutParams();
            layoutParams.height = DpConverter.INSTANCE.dpToPxRounded(activity, 96);
            layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(activity, 72);
            holder.cover.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = holder.cover.getLayoutParams();
            layoutParams.height = layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(activity, 72);

            holder.cover.setLayoutParams(layoutParams);
        }

        if (item.getItem() != null) {
            // The play-count text is also formatted according to viewType.
            BindingAdapters.setPlayCountText(holder.extraText, item.getItem().getPlayCount(), viewType);
        }
        // The placeholder color fills the image view until the cover loads.
        Glide.with(activity)
                .load(cover)
                .apply(RequestOptions.placeholderOf(R.color.imgPlaceHolder))
                .into(holder.cover);

        // A new listener is attached on every bind; it reports the click to the tracker before
        // delegating.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                PluginAgent.getInstance().trackClick(joinPoint);
                // The position is looked up when the click happens rather than captured while
                // binding.
                onItemClick(getPosition(holder));
            }
        });

    }

    /**
     * Receives the clicked row's position; the subclass chooses the cancel action.
     */
    abstract void onItemClick(int position);


    /**
     * Static descriptor of the inflate call, combined with this binder and the call arguments into
     * a join point for each row created.
     */
    private static JoinPoint.StaticPart initJoinPoint;
    // Join point of the cancel button's click, reported to the click tracker
    private static JoinPoint.StaticPart clickJoinPoint;

    /**
     * Describes the LayoutInflater.inflate(int, ViewGroup, boolean) call that returns View as a
     * method-call join point.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("CollectionViewBinder.java", CollectionViewBinder.class);
        initJoinPoint = factory.makeSJP("method-call"
                , factory.makeMethodSig("1", "inflate",
                        "android.view.LayoutInflater",
                       "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 44);
    }

    /**
     * Describes the execution of onClick(View) in the anonymous listener class
     * CollectionViewBinder$1.
     */
    private static void initClickJoinPoint() {
        Factory factory = new Factory("CollectionViewBinder.java", CollectionViewBinder.class);
        clickJoinPoint = factory.makeSJP("method-execution"
                , factory.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.collections.CollectionViewBinder$1",
                        "android.view.View", "v", "", "void"), 110);
    }

    static {
        // Both descriptors are built in the static initializer, so they exist before any row is
        // created or clicked.
        initJoinPoints();
        initClickJoinPoint();
    }

    /**
     * The unchecked cast to the inferred type T lets a checked Throwable leave without a throws
     * clause; the RuntimeException return type only lets callers write "throw sneakyThrow(...)",
     * and nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up every child view once per row, so binding avoids repeated findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView title;
        public TextView subTitle;
        public TextView lastUpdate;
        public ImageView cancelButton;
        public TextView progressText;
        public ImageView signStatus;
        public TextView extraText;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            subTitle = itemView.findViewById(R.id.tv_sub_title);
            lastUpdate = itemView.findViewById(R.id.tv_last_update);
            cancelButton = itemView.findViewById(R.id.tv_cancel_dialog);
            progressText = itemView.findViewById(R.id.tv_lecturer_intro);
            signStatus = itemView.findViewById(R.id.sign_status);
            extraText = itemView.findViewById(R.id.tv_play_cut);
        }
    }
}
