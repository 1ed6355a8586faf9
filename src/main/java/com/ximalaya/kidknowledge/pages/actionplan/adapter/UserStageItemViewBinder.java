/*
 * Binds StageBean rows of a MultiType list into the course action-plan row layout. It reads
 * StageCache before each bind, so a status cached elsewhere, such as by SelectOptionsActivity,
 * shows at once. The status decides both the icon text and the route the row opens. The Activity
 * given at construction supplies the strings and starts the route.
 */
package com.ximalaya.kidknowledge.pages.actionplan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;
import com.ximalaya.kidknowledge.utils.StageCache;

import me.drakeet.multitype.ItemViewBinder;

/**
 * One of the user's stages: its name and status (the cached status wins, as on the course page).
 * A stage not chosen yet opens the option choice, a chosen or finished one the user's own plan.
 */
public class UserStageItemViewBinder extends ItemViewBinder<StageBean, UserStageItemViewBinder.ViewHolder> {

    private final Activity activity;

    public UserStageItemViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_album_actionplan, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final StageBean stage) {
        // The cached status is written into the list's own bean, so it persists for later binds
        // and for the click handler.
        StageBean cacheBean = StageCache.getInstance().get(stage.stageId);
        if (cacheBean != null && cacheBean.userStatus != stage.userStatus) {
            stage.userStatus = cacheBean.userStatus;
        }
        holder.titleView.setText(stage.name);
        // 0, 1 and 2 pick the unfinished, ongoing and completed icon strings; any other value
        // leaves the status text as it was.
        if (stage.userStatus == 0) {
            holder.statusView.setText(activity.getString(R.string.icon_status_unfinished));
        } else if (stage.userStatus == 1) {
            holder.statusView.setText(activity.getString(R.string.icon_stats_ongoing));
        } else if (stage.userStatus == 2) {
            holder.statusView.setText(activity.getString(R.string.icon_status_completed));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads userStatus at click time. 0 opens the option choice, and every other
                // value, including 1 and 2, opens the user's plan.
                String route = stage.userStatus == 0 ? "bily://actionplan_select_options" : "bily://actionplan_mineactionplan";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(route));
                intent.putExtra("stageId", stage.stageId);
                activity.startActivity(intent);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView statusView;

        ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder rather than on every bind.
            titleView = itemView.findViewById(R.id.tv_title);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }
}
