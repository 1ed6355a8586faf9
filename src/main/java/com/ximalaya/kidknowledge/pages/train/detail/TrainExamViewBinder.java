/*
 * Binds exam rows in a multitype RecyclerView list. Each row shows the exam name, a subtitle with
 * the time limit and total score, and a status text. The status text and the row's click target
 * are both chosen from userExamResult. A click starts ExamResultActivity with the user's exam id,
 * or ExamDetailActivity with the exam id, through the activity given to the constructor.
 * ViewHolder looks up the row's three text views once, when the row is created.
 */
package com.ximalaya.kidknowledge.pages.train.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.train.TrainExamBean;
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class TrainExamViewBinder extends ItemViewBinder {

    /**
     * Used both as the Context for the intents and to start the activities, so it must stay valid
     * while rows can be clicked.
     */
    private Activity activity;

    public TrainExamViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_train_exam, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume this binder is registered only for TrainExamBean items; any other item
        // type throws ClassCastException here.
        bindExamItem((ViewHolder) holder, (TrainExamBean) item);
    }

    /**
     * Codes 1, 2 and 5 all share this path and pass userExamId under the key the result screen
     * reads.
     */
    private void openExamResult(long userExamId){
        Intent intent = new Intent(activity, ExamResultActivity.class);
        intent.putExtra("extra_long_user_exam_id", userExamId);
        activity.startActivity(intent);
    }

    protected void bindExamItem(@NonNull ViewHolder viewHolder, @NonNull final TrainExamBean item) {
        viewHolder.titleView.setText(item.examName);
        // A limit of 0 means no time limit. Otherwise the limit is divided by 60 and rounded up,
        // so 90 becomes 2, 60 becomes 1 and 61 becomes 2.
        if (item.examTimeLimit == 0){
            viewHolder.subTitleView.setText(String.format(Locale.getDefault(),"不限时  |  总分%d分",  item.examScore));
        }else {
            // Multiplying by 1.0 makes the division floating-point; without it, 90 / 60 would
            // floor to 1 and ceil would have nothing to round up.
            viewHolder.subTitleView.setText(String.format(Locale.getDefault(),"时长%d分钟  |  总分%d分", (int) Math.ceil(item.examTimeLimit * 1.0 / 60), item.examScore));
        }

        // Rows are recycled, so the listener is cleared before the switch; otherwise a row whose
        // code matches no case would keep the previous row's click action.
        String examResultStr = "";
        // Codes 1, 2 and 5 open the attempt result, and code 3 opens the exam detail. Any other
        // code leaves the status text empty and the row without a listener.
        viewHolder.itemView.setOnClickListener(null);
        switch (item.userExamResult) {
            case 1:
                examResultStr = "已通过";
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openExamResult(item.userExamId);
                    }
                });
                break;
            case 2:
                examResultStr = "未通过";
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openExamResult(item.userExamId);
                    }
                });
                break;
            case 3:
                examResultStr = "未考试";
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets examId, not userExamId, because code 3 is the
                        // only case that opens the detail screen rather than the result screen.
                        Intent intent = new Intent(activity, ExamDetailActivity.class);
                        intent.putExtra("extra_long_exam_id", item.examId);
                        activity.startActivity(intent);
                    }
                });
                break;
            case 5:
                examResultStr = "未批阅";
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openExamResult(item.userExamId);
                    }
                });
                break;
        }

        // The status text is set on every bind, so a recycled row never keeps the previous row's
        // status.
        viewHolder.statusView.setText(examResultStr);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView statusView;
        public TextView subTitleView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            statusView = itemView.findViewById(R.id.tv_status);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
        }

    }
}
