/*
 * Holds the task list, paging state, and click and display logic for one study-task tab.
 * getStudyTaskByStatus fetches a page through TaskRepository, then replaces or extends taskLists.
 * It reports the outcome through the loading and noMoreData LiveData that the fragment observes.
 * Row bindings receive this same object. Its public methods turn a task's type code (8, 9, 15, 16,
 * 20) and the tab's taskStatus into a label, a badge background, a completion count, a status icon
 * and the screen to open on click.
 */
package com.ximalaya.kidknowledge.pages.mine.study.task.page;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity;
import com.ximalaya.kidknowledge.pages.mine.study.task.TaskRepository;
import com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean;
import com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskPageBean;
import com.ximalaya.kidknowledge.pages.train.detail.TrainDetailActivity;

public class TaskListViewModel extends AndroidViewModel{

    // 任务页面
    int taskStatus = 1;
    // 任务过滤
    int taskType = 0;

    /**
     * The fragment passes this same list to its adapter on every loading update. Its size is the
     * value sent with the next load-more.
     */
    ObservableArrayList<StudyTaskBean> taskLists = new ObservableArrayList<>();

    /**
     * Posted values are 0 after rows are added, 1 after an empty refresh, and 2 when a refresh
     * fails or a failure leaves no rows.
     */
    MutableLiveData<Integer> loading = new MutableLiveData<>();
    MutableLiveData<Boolean> noMoreData = new MutableLiveData<>();

    /**
     * Filled from the total count of the latest non-empty page, so a total of 23 gives "共 23 个任务".
     * It stays empty until then, and an empty refresh does not clear it.
     */
    public ObservableField<String> taskCountText = new ObservableField<>("");

    public TaskListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * With isRefresh true, the request starts from 0 and old rows are cleared only after new data
     * arrives. With false, it passes the current row count, for example 20 after two full pages.
     */
    public void getStudyTaskByStatus(boolean isRefresh){

        final int tempSize;

        if(isRefresh){
            tempSize = 0;
            // Clearing the flag first lets load-more run again on a list that had reached its end.
            noMoreData.setValue(false);
        } else {
            tempSize = taskLists.size();
        }

        TaskRepository.requestStudyTaskData(taskStatus, taskType,
                tempSize, new ResultCallback2<StudyTaskPageBean>() {
            @Override
            public void onSuccess(StudyTaskPageBean studyTaskPageBean) {
                // An empty refresh posts 1 but leaves the old rows in taskLists. An empty
                // load-more only marks the end and posts no loading value.
                if(studyTaskPageBean == null || studyTaskPageBean.getDataList() == null || studyTaskPageBean.getDataList().size() == 0){
                    if (isRefresh){
                        loading.setValue(1);
                    } else {
                        noMoreData.setValue(true);
                    }
                } else {

                    taskCountText.set("共 " + studyTaskPageBean.getTotalCount() + " 个任务");

                    // A page with fewer than 10 rows is taken as the last. For example, 7 rows set
                    // noMoreData, while exactly 10 leave it open until a later empty load-more
                    // closes it.
                    if (studyTaskPageBean.getDataList() != null && studyTaskPageBean.getDataList().size() < 10){
                        noMoreData.setValue(true);
                    }

                    if(isRefresh){
                        // 说明是刷新的数据 需要清空lists
                        taskLists.clear();
                    }
                    // Because the clear happens only on success, a refresh replaces the list and a
                    // load-more extends it. Loading is posted afterwards, so the observer sees the
                    // final rows.
                    taskLists.addAll(studyTaskPageBean.getDataList());
                    loading.setValue(0);
                }
            }

            // A refresh failure reports status 2. A load-more failure keeps the loaded rows.
            @Override
            public void onError(int i, String message) {

                // 失败 状态 加载失败
                loading.setValue(isRefresh || taskLists.isEmpty() ? 2 : 0);
            }
        });
    }


    /**
     * Tasks without an item are ignored. Type 8 opens the training detail, 9 goes through
     * onExamClick, and 15, 16 and 20 open the task's link as a web page. Any other type does
     * nothing.
     */
    public void onStudyTaskClick(View view, StudyTaskBean taskBean){

        if (taskBean == null || taskBean.getItem() == null){
            return;
        }

        Context context = view.getContext();
        StudyTaskBean.TaskItemBean taskItemBean = taskBean.getItem();

        int type = taskBean.getType();
        switch (type){
            case 8:
                // 培训
                TrainDetailActivity.startTrainDetail(context, taskItemBean.getTrainId());
                break;
            case 9:
                // 考试
                onExamClick(context, taskItemBean);
                break;
            case 15:
            case 16:
                goHybridPage(context, taskItemBean.getLinkUrl());
                break;
            case 20:
                goHybridPage(context, taskItemBean.getLinkUrl());
                break;
        }

    }

    private void goHybridPage(Context context, String webUrl){
        // 跳转到webview的页面
        if (TextUtils.isEmpty(webUrl)){
            return;
        }

        // Opens the page through an implicit ACTION_VIEW intent for a fixed URI, with the target
        // in the "url" extra. Empty links return before any intent is built.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"));
        intent.putExtra("url", webUrl);
        context.startActivity(intent);
    }

    /**
     * On status 1 tabs, the exam result code decides: 5 opens the result page with userExamId, and
     * any other value opens the exam. On other tabs, a positive userExamId opens the result,
     * otherwise the exam.
     */
    private void onExamClick(Context context, StudyTaskBean.TaskItemBean item){
        if (taskStatus == 1){
            if (item.getUserExamResult() != 5){
                goExamDetail(context, item.getExamId());
            } else {
                goExamResult(context, item.getUserExamId());
            }
        } else {
            // 如果有 结果页userExamId 进入结果页 否则进入试卷
            if(item.getUserExamId() <= 0){
                goExamDetail(context, item.getExamId());
            } else {
                goExamResult(context, item.getUserExamId());
            }
        }
    }

    private void goExamDetail(Context context, long examId){
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra("extra_long_exam_id", examId);
        context.startActivity(intent);
    }

    private void goExamResult(Context context, long userExamId){
        Intent intent = new Intent(context, ExamResultActivity.class);
        intent.putExtra("extra_long_user_exam_id", userExamId);
        context.startActivity(intent);
    }



    /**
     * Label by type: 8 is training, 9 is exam, 20 is project. Types 15 and 16 depend on examType:
     * 2 gives homework and 3 gives questionnaire. Any other case, including 15 or 16 without an
     * item, gives an empty string.
     */
    public String taskTypeName(StudyTaskBean taskBean){
        if(taskBean == null){
            return "";
        }
        if (taskBean.getType() == 8){
            return "培训";
        } else if (taskBean.getType() == 9){
            return "考试";
        } else if (taskBean.getType() == 15 || taskBean.getType() == 16){
            if (taskBean.getItem() != null){

                if(taskBean.getItem().getExamType() == 2){
                    return "作业";
                } else if(taskBean.getItem().getExamType() == 3){
                    return "问卷";
                } else {
                    return "";
                }

            }
            return "";
        } else if(taskBean.getType() == 20){
            return "项目";
        } else {
            return "";
        }
    }

    /**
     * Uses the same branches as taskTypeName, with drawables loaded through the application
     * context. It returns null exactly where the label is empty.
     */
    public Drawable taskTypeBg(StudyTaskBean taskBean){
        if(taskBean == null){
            return null;
        }
        if(taskBean.getType() == 8){
            return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.shape_radius_20_left_f1c26a);
        } else if (taskBean.getType() == 9){
            return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.shape_radius_20_left_ea9986);
        } else if ( (taskBean.getType() == 15 || taskBean.getType() == 16) && taskBean.getItem() != null){

            if(taskBean.getItem().getExamType() == 2){
                return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.shape_radius_20_left_80abe9);
            } else if(taskBean.getItem().getExamType() == 3){
                return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.shape_radius_20_left_95d2eb);
            }
            return null;
        } else if(taskBean.getType() == 20){
            return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.shape_radius_20_left_ffbb96);
        } else {
            return null;
        }
    }

    /**
     * Project tasks (type 20) read finished and total counts from stat, so 3 of 10 gives
     * "3/10人完成". Other types drop the total when memberCount is 0, giving for example "2人完成". A
     * missing item or stat gives "0人完成".
     */
    public String joinCount(StudyTaskBean taskBean){
        if (taskBean == null || taskBean.getItem() == null){
            return  "0人完成";
        }

        StudyTaskBean.TaskItemBean taskItemBean = taskBean.getItem();
        if(taskBean.getType() == 20){
            // 项目任务
            if(taskItemBean.getStat() == null){
                return "0人完成";
            }
            return  taskItemBean.getStat().getFinMemberCount() + "/" +
                    taskItemBean.getStat().getTotalMemberCount() + "人完成";
        } else {
            // 其他任务
            StringBuilder text = new StringBuilder();
            text.append(taskItemBean.getCompletedMemberCount());
            if(taskItemBean.getMemberCount() > 0){
                text.append("/").append(taskItemBean.getMemberCount());
            }
            text.append("人完成");
            return  text.toString();
        }

    }


    /**
     * The result depends on the tab. Status 1 shows nodone only when the exam result code is 5,
     * otherwise nothing. Status 2 shows pass or nopass for exams with result 1 or 2, and over for
     * every other task. Any other status shows lose.
     */
    public Drawable taskStatusDrawable(StudyTaskBean taskBean){
        if (taskBean == null || taskBean.getItem() == null){
            return null;
        }
        if(taskStatus == 1){
            if(taskBean.getItem().getUserExamResult() == 5){
                return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.nodone);
            }
            return null;

        } else if(taskStatus == 2){

            if(taskBean.getType() == 9){
                // 考试结果 1 通过 2 未通过
                if(taskBean.getItem().getUserExamResult() == 1){
                    return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.pass);
                } else if(taskBean.getItem().getUserExamResult() == 2){
                    return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.nopass);
                }
            }
            return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.over);

        } else {
            return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.lose);
        }
    }


}
