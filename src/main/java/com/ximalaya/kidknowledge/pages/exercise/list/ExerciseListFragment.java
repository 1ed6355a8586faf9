/*
 * Runs one exercise session: it loads a question set, pages through it one question per page,
 * collects the chosen answers, submits them, and then shows a pass or fail screen. The fragment
 * and its pager adapter share the same question list and answer map, so a change made by the
 * fragment shows up after notifyDataSetChanged. The presenter is bound through setPresenter before
 * the view is created, and every server reply comes back through showExercises, showResult or
 * showErrorMessage. The field result controls most branches: 1 switches to review mode, where
 * answers are not required and finishing only reports back to the caller.
 */
package com.ximalaya.kidknowledge.pages.exercise.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseItem;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseList;
import com.ximalaya.kidknowledge.pages.exercise.BaseExerciseFragment;
import com.ximalaya.kidknowledge.pages.exercise.widget.ExerciseItemView;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ExerciseListFragment extends BaseExerciseFragment implements View.OnClickListener, ExerciseListContract.View2, ExerciseItemView.OnAnswerChangeListener {

    private ViewPager pager;
    private ExerciseListContract.Presenter presenter;
    private ExerciseAdapter adapter;
    private TextView preButton;
    private TextView nextButton;
    private View actionLayout;
    private ViewStub deletedStub;
    private ViewStub resultStub;
    private ViewStub wrongResultStub;
    private LinearLayout wrongList;
    private View resultLayout;
    private View errorLayout;
    private TextView errorMessage;
    private ImageView resultImage;
    private TextView resultText;
    private TextView resultButton;
    /**
     * Holds the questions for the current load, in page order. The adapter keeps this same list,
     * so it must be changed in place (clear, then addAll) and not replaced.
     */
    private ArrayList<ExerciseItem> exerciseItems = new ArrayList<>();
    /**
     * Maps a question id to its selected option strings. onAnswerChanged removes a key when its
     * selection is empty, so containsKey means the question has at least one option chosen. The
     * adapter reads this same map to restore selections when a page is rebuilt.
     */
    private HashMap<Long, HashSet<String>> answers = new HashMap<>();
    private long examId;
    /**
     * Defaults to -1 when no argument is given and is then overwritten by each server reply. The
     * value 1 picks the "right" result screen and review mode, and any value above 0 lets
     * confirmExit leave without asking.
     */
    private int result;
    private long userExamId;
    private long lessonId;
    /**
     * Only one dialog is kept at a time; confirmExit and confirmSubmit both replace it.
     */
    private KidDialog dialog;

    @Override
    public void setPresenter(ExerciseListContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each id defaults to -1, so without arguments the positive-id check before finishExercise
        // fails and the paper is loaded instead.
        if (args != null) {
            examId = args.getLong("userExamId", -1);
            result = args.getInt("result", -1);
            userExamId = args.getLong("userExamId", -1);
            lessonId = args.getLong("lessonId", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        pager = view.findViewById(R.id.pager);

        adapter = new ExerciseAdapter(getContext(), exerciseItems, answers, this);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Derived again on each page change: Previous is hidden on page 0. Next is hidden
                // only on the last page in review mode, because there is nothing left to submit.
                preButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                nextButton.setVisibility(position == adapter.getCount() - 1 && result == 1 ? View.GONE : View.VISIBLE);
                if (position == adapter.getCount() - 1) {
                    nextButton.setText(R.string.text_exercise_submit);
                } else {
                    nextButton.setText(R.string.text_exercise_next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The negative margin pulls neighbouring pages 30dp closer, so they overlap the current
        // one by their 30dp side padding, where no page has content.
        pager.setPageMargin(0 - DensityUtils.dp2px(getContext(), 30F));

        preButton = view.findViewById(R.id.pre);
        nextButton = view.findViewById(R.id.next);
        actionLayout = view.findViewById(R.id.layout_action);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        deletedStub = view.findViewById(R.id.stub_deleted);
        resultStub = view.findViewById(R.id.stub_result);

        super.onViewCreated(view, savedInstanceState);

        // A session opened with a finished result and a real user exam id loads the result detail.
        // Every other case loads the question paper.
        if (result == 1 && userExamId > 0) {
            presenter.finishExercise(userExamId);
        } else {
            presenter.loadExercise(examId);
        }
    }

    public void bindPresenter(ExerciseListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showExercises(ExerciseList data) {
        // Jumps back to page 0 before the data is swapped, so a reload after a retry starts at the
        // first question.
        pager.setCurrentItem(0);
        callback.showCount(data.questions.size());

        // Answers from an earlier attempt are dropped together with the old questions, so a retry
        // starts blank.
        exerciseItems.clear();
        answers.clear();
        result = data.result;
        userExamId = data.userExamId;
        exerciseItems.addAll(data.questions);
        adapter.notifyDataSetChanged();
        // The Previous/Next bar is hidden only when reviewing a single question (result 1, size
        // 1). With one question and no result, the lone page needs Submit, because onPageSelected
        // never fires for page 0.
        actionLayout.setVisibility(result != 1 || exerciseItems.size() != 1 ? View.VISIBLE : View.GONE);
        if (result != 1 && exerciseItems.size() == 1) {
            nextButton.setText(R.string.text_exercise_submit);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        // A ViewStub can be inflated only once, so the inflated layout and its text view are
        // cached on the first call and reused afterwards.
        if (errorLayout == null) {
            errorLayout = deletedStub.inflate();
            errorMessage = errorLayout.findViewById(R.id.error_message);
        }

        errorMessage.setText(message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pre) {
            int pos = pager.getCurrentItem();
            pager.setCurrentItem(pos - 1);
        } else if (v.getId() == R.id.next) {
            int pos = pager.getCurrentItem();
            // Next moves forward only in review mode or when the current question has a non-empty
            // answer. For example, on page 2 of 3 with an answer, pos becomes 3, which equals the
            // count, so the submit dialog opens instead of paging.
            if (result == 1 || answers.containsKey(exerciseItems.get(pos).questionId)) {
                pos++;
                if (pos == adapter.getCount()) {
                    confirmSubmit();
                } else {
                    pager.setCurrentItem(pos);
                }
            } else {
                // The warning text depends on whether the user was trying to submit from the last
                // page or only move on.
                ToastUtils.messageToast(getContext(), pos + 1 == adapter.getCount() ? R.string.text_exercise_warning_submit
                        : R.string.text_exercise_warning_next, android.widget.Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onAnswerChanged(long questionId, HashSet<String> answer) {
        // An empty selection is treated the same as no answer, so the Next check in onClick blocks
        // moving on.
        if (answer == null || answer.size() == 0) {
            answers.remove(questionId);
        } else {
            answers.put(questionId, answer);
        }
    }

    @Override
    public void showResult(final ExerciseList list) {
        result = list.result;
        userExamId = list.userExamId;
        callback.hideCount();

        // The result layout and its views are inflated once and cached. The click listener reads
        // the result field when clicked, not the value from the first call, so it stays correct
        // across retries.
        if (resultLayout == null) {
            resultLayout = resultStub.inflate();
            resultImage = resultLayout.findViewById(R.id.img_result);
            resultText = resultLayout.findViewById(R.id.text_result);
            resultButton = resultLayout.findViewById(R.id.button_result);
            wrongResultStub = resultLayout.findViewById(R.id.stub_result_wrong);
            resultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a pass the button loads the answered detail (finishExercise). After a
                    // fail it reloads the same paper for another try, which goes through
                    // showExercises and clears the old answers.
                    resultLayout.setVisibility(View.GONE);
                    if (result == 1) {
                        presenter.finishExercise(userExamId);
                    } else {
                        presenter.loadExercise(examId);
                    }
                }
            });
        }

        resultLayout.setVisibility(View.VISIBLE);

        resultImage.setImageResource(list.result == 1 ? R.drawable.exercise_result_right : R.drawable.exercise_result_wrong);
        resultText.setText(list.result == 1 ? R.string.text_exercise_result_right : R.string.text_exercise_result_wrong);
        resultButton.setText(list.result == 1 ? R.string.text_exercise_result_show : R.string.text_exercise_retry);

        // 显示错误列表
        if (list.result != 1 && list.questions != null && list.questions.size() > 0) {
            if (wrongList == null) {
                wrongList = (LinearLayout) wrongResultStub.inflate();
            }
            wrongList.setVisibility(View.VISIBLE);
            // The first two children of the inflated list are kept; only rows added by an earlier
            // showResult are removed, so repeated failures don't pile up rows.
            wrongList.removeViews(2, wrongList.getChildCount() - 2);
            for (ExerciseItem item : list.questions) {
                TextView wrongItem = new TextView(getContext());
                wrongItem.setTextColor(getResources().getColor(R.color.color_333333));
                wrongItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
                // Each row reads as the title, two spaces, then the type in brackets. For example,
                // a type 2 question titled "Q" gives "Q  (" + the multi-choice label + ")", while
                // a type outside 1 to 3 gives "Q  ()".
                StringBuilder title = new StringBuilder(item.title);
                title.append("  (");
                switch (item.type) {
                    case 1: {
                        title.append(getString(R.string.text_exercise_result_radio));
                        break;
                    }
                    case 2: {
                        title.append(getString(R.string.text_exercise_result_multi));
                        break;
                    }
                    case 3: {
                        title.append(getString(R.string.text_exercise_result_judge));
                    }
                }
                title.append(")");
                wrongItem.setText(title);
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                l.setMargins(DensityUtils.dp2px(getContext(), 10F), DensityUtils.dp2px(getContext(), 10F),
                        DensityUtils.dp2px(getContext(), 10F), 0);
                wrongList.addView(wrongItem, l);
            }
        } else if (wrongList != null) {
            wrongList.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(int message) {
        ToastUtils.messageToast(getContext(), message, android.widget.Toast.LENGTH_SHORT);
    }

    @Override
    public void showError(int code, int resId, String message, View.OnClickListener listener) {
        super.showError(code, resId, message, listener);
    }

    public void confirmExit() {
        // Leaves without asking once a result exists or the error layout is on screen. In those
        // states nothing unsaved would be lost.
        if (result > 0 || (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE)) {
            if (result == 1) {
                // Only a pass reports back: it sends the activity result to the caller and a local
                // "action_exercise" broadcast carrying the lesson id and result.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("lessonId", lessonId);
                intent.putExtra("userExamId", userExamId);
                intent.putExtra("result", result);
                getActivity().setResult(Activity.RESULT_OK, intent);
                Intent action = new Intent("action_exercise");
                action.putExtra("lessonId", lessonId);
                action.putExtra("data", result);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(action);
            }
            getActivity().finish();
            return;
        }

        // A second back press while the leave dialog is showing closes the dialog rather than the
        // screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            return;
        }

        // The dialog cannot be closed by touch or back; only its two buttons dismiss it or finish
        // the activity.
        dialog = new KidDialog.Builder(getActivity())
                .setHeight(R.drawable.exercise_leave)
                .setTitle(R.string.text_exercise_leave)
                .setNegativeButton(R.string.text_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.text_exercise_confirm_leave, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .disableClose()
                .setCancelable(false)
                .buildAndShow();
    }

    private void confirmSubmit() {
        // Any open dialog is dismissed first, so two dialogs never stack.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new KidDialog.Builder(getActivity())
                .setHeight(R.drawable.exercise_confirm)
                .setTitle(R.string.text_exercise_confirm_submit)
                .setNegativeButton(R.string.text_exercise_submit_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.text_exercise_submit_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the whole answer map. At this point every question is in it unless
                        // the user is in review mode.
                        presenter.submitAnswers(examId, answers);
                    }
                })
                .disableClose()
                .setCancelable(false)
                .buildAndShow();
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.frame_content;
    }

    /**
     * Builds one page per question from the list and map it shares with the fragment.
     */
    private static class ExerciseAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<ExerciseItem> items;
        private ExerciseItemView.OnAnswerChangeListener listener;
        private HashMap<Long, HashSet<String>> answers;

        public ExerciseAdapter(Context context, ArrayList<ExerciseItem> items,
                               HashMap<Long, HashSet<String>> answers, ExerciseItemView.OnAnswerChangeListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
            this.answers = answers;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ExerciseItem item = items.get(position);
            // Passes the saved selection, or null if there is none, so a page rebuilt after
            // scrolling away shows the options chosen earlier.
            ExerciseItemView itemView = new ExerciseItemView(context, item, position, listener, answers.get(item.questionId));
            View view = itemView.createView(container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Always reporting POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged. Without it, pages from the previous question set would stay on
            // screen after a reload.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
