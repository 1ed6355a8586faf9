/*
 * Shows each in-progress stage as a list row with its name and user start time, and makes the
 * row's complete view open another screen for that stage. The hosting activity passes itself in so
 * the click handler can start activities, and supplies the list through setStages. The adapter
 * only reads that list, so the caller must notify it after replacing the list. Until a list is
 * set, it reports zero items.
 */
package com.ximalaya.kidknowledge.pages.actionplan.plan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.List;

public class CoursePlanDoingAdapter extends RecyclerView.Adapter<CoursePlanDoingAdapter.CoursePlanViewHolder> {

    /**
     * Holds the caller's list reference as given; null means there is nothing to show.
     */
    private List<StageBean> stages;

    private Activity activity;

    public CoursePlanDoingAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only stores the reference; PlanDoingActivity follows this with notifyDataSetChanged so the
     * rows are rebuilt.
     */
    public void setStages(List<StageBean> stages) {
        this.stages = stages;
    }

    @Override
    public CoursePlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_doing, parent, false);
        return new CoursePlanViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CoursePlanViewHolder holder, int position) {
        final StageBean stage = stages.get(position);
        // The pattern gives a two-digit year and puts two spaces between the date and the time.
        holder.tvCreateTime.setText(TextFormatUtils.formatDateWithPattern(stage.userStartTime, "yy-MM-dd  HH:mm"));
        holder.tvStageName.setText(stage.name);

        // A new listener is set on every bind, so a recycled holder always opens the stage for its
        // current position rather than an earlier one.
        holder.tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://actionplan_mineactionplan"));
                    // The target screen receives the stage id under the "stageId" extra.
                    intent.putExtra("stageId", stage.stageId);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stages == null ? 0 : stages.size();
    }

    /**
     * Looks up the three views once when the row is inflated, so binding only sets text and
     * listeners.
     */
    public static class CoursePlanViewHolder extends RecyclerView.ViewHolder {

        public TextView tvStageName;
        public TextView tvCreateTime;
        public TextView tvComplete;
        public CoursePlanViewHolder(View itemView) {
            super(itemView);
            tvStageName = (TextView) itemView.findViewById(R.id.tv_stage_name);
            tvCreateTime = (TextView) itemView.findViewById(R.id.tv_create_time);
            tvComplete = (TextView) itemView.findViewById(R.id.tv_complete);
        }
    }
}
