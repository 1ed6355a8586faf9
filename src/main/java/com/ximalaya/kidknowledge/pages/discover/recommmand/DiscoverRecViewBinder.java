/*
 * Binds recommended topic links in a discover page list. createViewHolder inflates the rec link
 * layout through the layout inflater aspect, using a RecInflateClosure. Binding fills the cover,
 * title and intro from the bean's item, and shows the bottom divider only on the list's last row.
 * It also sets a cover click listener that reports the click to the tracking aspect, opens the
 * recommended book list for the item's list id, and records the topic recommendation.
 */
package com.ximalaya.kidknowledge.pages.discover.recommmand;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.module.special.RecLinkBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 发现模块推荐Item
 */
public class DiscoverRecViewBinder extends BaseItemViewBinder{

    /**
     * Built once in the static initializer and reused for every inflate join point.
     */
    private static JoinPoint.StaticPart inflateStaticPart;
    /**
     * Describes the cover listener's onClick execution. It is reused for every click join point.
     */
    private static JoinPoint.StaticPart clickStaticPart;

    static {
        initStaticParts();
    }

    private Activity activity ;

    // static parts of the inflate call and of the cover click handed to the aspects
    private static void initStaticParts() {
        Factory factory = new Factory("DiscoverRecViewBinder.java", DiscoverRecViewBinder.class);
        inflateStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 35);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.discover.recommmand.DiscoverRecViewBinder$1",
                        "android.view.View", "v", "", "void"), 52);
    }

    /**
     * The FragmentActivity is kept as a plain Activity. It serves the Glide loads and starts the
     * book list screen.
     */
    public DiscoverRecViewBinder(FragmentActivity activity){
        this.activity = activity ;
    }
    @Override
    protected void onBindViewHolder(@NonNull  RecyclerView.ViewHolder holder, @NonNull  Object item) {
        final RecLinkViewHolder viewHolder = (RecLinkViewHolder) holder ;
        final RecLinkBean bean = (RecLinkBean) item ;
        bindRecLink(viewHolder,bean);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull  LayoutInflater inflater,@NonNull  ViewGroup parent) {
       return createViewHolder(inflater,parent);
    }

    /**
     * Does the real inflation when the aspect proceeds through RecInflateClosure. The binder and
     * joinPoint are carried along unused.
     */
    static final View inflateRecView(DiscoverRecViewBinder binder, LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    @NonNull
    protected RecLinkViewHolder createViewHolder(@NonNull LayoutInflater inflater,@NonNull ViewGroup parent){
        try {
            // the inflate call runs through the layout inflater aspect
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.item_rec_link), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            // Slot order must match what RecInflateClosure.run reads. The attach flag is false, so
            // the view comes back unattached for the RecyclerView to add.
            Object[] args = {this, inflater, Conversions.intObject(R.layout.item_rec_link), parent,
                    Conversions.booleanObject(false), joinPoint};
            View view = (View) agent.aroundInflate(new RecInflateClosure(args).linkClosureAndJoinPoint(4112));
            return new RecLinkViewHolder(view);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    protected void bindRecLink(@NonNull RecLinkViewHolder holder,@NonNull RecLinkBean bean){
        super.onBindViewHolder(holder,bean);
        Glide.with(activity).load(bean.item.rectCover).apply(RequestOptions.placeholderOf(R.color.color_E3E4E4)).into(holder.cover);
        holder.title.setText(bean.item.title);
        holder.intro.setText(bean.item.subTitle);
        // A new listener is set on every bind and replaces the previous one, so a recycled holder
        // opens the bean it was last bound to.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here this is the listener itself, recorded as both caller and target, with the
                // clicked view as argument. The click is tracked before navigation starts.
                JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
                PluginAgent.aspectOf().trackClick(joinPoint);
                openRecommendBookList(bean);
                SimpleTrackHelper.Companion.getInstance().recordRecommendTopic();
            }
        });

        //判断是否是最后一条
        if(isLastItem(holder)) {
            holder.divider.setVisibility(View.VISIBLE);
        }else {
            holder.divider.setVisibility(View.INVISIBLE);
        }

    }

    private boolean isLastItem(@NonNull RecLinkViewHolder holder) {
        int position =  getPosition(holder) ;
        // Example: with 3 items, position 2 gives 3 <= 3, which is true, so the divider shows.
        // Position 1 gives 3 <= 2, which is false, so the divider is hidden.
        return getAdapter().getItemCount() <= (position + 1);
    }

    private void openRecommendBookList(@NonNull RecLinkBean recLinkBean){
        // A view intent on the recommend book list deep link. It carries a source page tag and the
        // item's list id, and is started from the stored activity.
        Intent recommendBook = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://recommend_book_list"));
        recommendBook.putExtra("extra_string_from_page", "discover_recommend");
        recommendBook.putExtra("study_list_id", recLinkBean.item.listId);
        activity.startActivity(recommendBook);
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class RecLinkViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as ViewHolder's own itemView.
         */
        public View itemView ;
        public ShapedImageView cover;
        public TextView title;
        public TextView intro;
        public View divider;

        public RecLinkViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView ;
            cover = (ShapedImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            intro = (TextView)itemView.findViewById(R.id.iv_intro) ;
            divider = itemView.findViewById(R.id.divider_bottom);
        }
    }
}
