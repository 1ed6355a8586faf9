/*
 * Shows an exam's detail screen. It reads the exam id and cover URL from its arguments, loads the
 * cover image, and asks its presenter for the detail once the view exists. The presenter answers
 * through showDetail, showDeletedMessage or the inherited loading and error methods. Pressing
 * start is reported to the host through StartListener, which ExerciseActivity uses to switch to
 * the question list.
 */
package com.ximalaya.kidknowledge.pages.exercise.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseDetail;
import com.ximalaya.kidknowledge.pages.exercise.BaseExerciseFragment;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;

public class DetailFragment extends BaseExerciseFragment implements ExerciseDetailContract.DetailView {


    private StartListener listener;
    private ExerciseDetailContract.DetailPresenter presenter;
    private TextView descText;
    private TextView countText;
    private TextView startButton;
    private ShapedImageView coverView;
    private ViewStub deletedStub;
    private View errorLayout;
    private TextView errorMessageText;
    private long examId;
    private String coverUrl;

    public DetailFragment() {
    }


    @Override
    public void setPresenter(ExerciseDetailContract.DetailPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement StartListener gets a detail screen whose start button
        // does nothing.
        if (context instanceof StartListener) {
            listener = (StartListener) context;
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // With no arguments at all, examId stays 0; a bundle without the key gives -1.
            examId = bundle.getLong("userExamId", -1);
            coverUrl = bundle.getString("cover");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise_detail, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        descText = (TextView) view.findViewById(R.id.desc);
        countText = (TextView) view.findViewById(R.id.count);
        startButton = (TextView) view.findViewById(R.id.start);
        coverView = (ShapedImageView) view.findViewById(R.id.cover);
        deletedStub = (ViewStub) view.findViewById(R.id.deleted);

        // A null or empty cover URL leaves the image view as laid out.
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(this).load(coverUrl).into(coverView);
        }

        super.onViewCreated(view, savedInstanceState);
        // setPresenter must have been called before the view is created, otherwise presenter is
        // null here.
        presenter.loadDetail(examId);
    }


    public void bindPresenter(ExerciseDetailContract.DetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDetail(ExerciseDetail detail) {
        // Assumes detail is non-null, since the presenter passes bean.data straight through.
        descText.setText(detail.examName);
        countText.setText(String.format(getString(R.string.text_count_exercise), detail.questionCount));
        // The start button is wired only once the detail has loaded, so it cannot start an exam
        // whose detail failed to load or was deleted.
        if (null != this.listener) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStartExercise();
                }
            });
        }
    }

    @Override
    public void showDeletedMessage(String message) {
        // A ViewStub can be inflated only once, so the inflated layout is cached and later calls
        // only update the message.
        if (null == errorLayout) {
            errorLayout = deletedStub.inflate();
            errorMessageText = (TextView) errorLayout.findViewById(R.id.error_message);
        }
        errorMessageText.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host activity so it is told when the user presses start.
     */
    public interface StartListener {
        void onStartExercise();
    }


    @Override
    public int getContentFrameLayout() {
        return R.id.frame_content;
    }

}
