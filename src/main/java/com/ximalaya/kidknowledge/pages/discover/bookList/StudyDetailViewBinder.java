/*
 * Binds the StudyDetailBean header of a study list: title, intro, cover, and a subscribe button
 * whose background, label and icon follow subRel. The binder is its own click listener. A tap on
 * the subscribe layout is first reported to PluginAgent and then forwarded to the SubscribeActions
 * given to the constructor, which StudyListActivity supplies as itself. Inflation takes the same
 * path as the book rows: a join point from a static part, a StudyDetailInflateClosure passed to
 * LayoutInflaterAgent.aroundInflate, and finally inflateItem.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.studyList.StudyDetailBean;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class StudyDetailViewBinder extends ItemViewBinder<StudyDetailBean, StudyDetailViewBinder.StudyDetailViewHolder> implements View.OnClickListener {

    private Activity activity;

    /**
     * Receives toggleSubscription when the subscribe layout is tapped.
     */
    private SubscribeActions subscribeActions;

    public StudyDetailViewBinder(Activity activity, SubscribeActions subscribeActions) {
        this.activity = activity;
        this.subscribeActions = subscribeActions;
    }

    @Override
    protected void onBindViewHolder(@NonNull StudyDetailViewHolder holder, @NonNull StudyDetailBean item) {

        holder.title.setText(item.title);
        holder.intro.setText(item.intro);
        Glide.with(activity).load(item.rectCover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_E3E4E4)).into(holder.cover);

        // The activity's resources supply the two button backgrounds.
        Resources resources = activity.getResources();
        // The two states swap the background drawable, the label and the icon visibility. A change
        // to subRel only shows after the row is rebound, which is why the activity calls
        // notifyDataSetChanged after it updates subRel.
        if (item.subRel) {
            holder.subscribeLayout.setBackground(resources.getDrawable(R.drawable.drawable_radius_bfc0c1));
            holder.operation.setText("已订阅");
            holder.subscribeIcon.setVisibility(View.GONE);
        }else {
            holder.subscribeLayout.setBackground(resources.getDrawable(R.drawable.drawable_radius100_0084ff));
            holder.operation.setText("订阅");
            holder.subscribeIcon.setVisibility(View.VISIBLE);
        }

        // The same listener instance serves every holder; onClick tells views apart by id.
        holder.subscribeLayout.setOnClickListener(this);
    }

    @NonNull
    @Override
    protected StudyDetailViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // The join point names the binder as the caller, the inflater as the target, and the
            // layout id, parent and false as the arguments, matching the values packed into the
            // closure below.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater, new Object[]{Conversions.intObject(R.layout.layout_study_detail), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            View root = (View) agent.aroundInflate(
                    new StudyDetailInflateClosure(new Object[]{this, inflater, Conversions.intObject(R.layout.layout_study_detail), parent, Conversions.booleanObject(false), joinPoint}).linkClosureAndJoinPoint(4112));
            return new StudyDetailViewHolder(root);
        } catch (Throwable throwable) {
            // rethrow passes any Throwable from aroundInflate on unchanged without a throws
            // clause.
            throw rethrow(throwable);
        }
    }

    /**
     * Does the real inflation with attachToRoot false so RecyclerView attaches the header itself;
     * only inflater, layoutId, parent and attachToRoot affect the result.
     */
    static final View inflateItem(StudyDetailViewBinder binder, LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    @Override
    public void onClick(View v) {
        // The click is reported to PluginAgent before it is handled, with the binder as both
        // caller and target and the clicked view as the argument.
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        PluginAgent.getInstance().trackClick(joinPoint);
        // Only the subscribe layout's id leads to toggleSubscription; clicks from any other view
        // are only tracked.
        if (v.getId() == R.id.layout_subscribe) {
            subscribeActions.toggleSubscription();
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Child views are looked up once by id when the holder is created.
     */
    public static final class StudyDetailViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView intro;
        public TextView operation;
        public ImageView subscribeIcon;
        public LinearLayout subscribeLayout;

        public StudyDetailViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_cover);
            title = view.findViewById(R.id.tv_name);
            intro = view.findViewById(R.id.tv_intro);
            operation = view.findViewById(R.id.tv_operation);
            subscribeIcon = view.findViewById(R.id.tv_ic_sub);
            subscribeLayout = view.findViewById(R.id.layout_subscribe);
        }
    }

    private static JoinPoint.StaticPart inflateJoinPoint;
    /**
     * Static part for click tracking, used by onClick.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("StudyDetailViewBinder.java", StudyDetailViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 57);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.discover.bookList.StudyDetailViewBinder", "android.view.View", "v", "", "void"), 63);
    }

    static {
        // Runs at class load, so both static parts are set before any inflation or click.
        initJoinPoints();
    }
}
