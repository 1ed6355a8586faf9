/*
 * Hosts the exercise flow. It reads the exam ids, result flag, lesson id, title and cover from
 * string intent extras, then shows either the exam detail screen or the question list. The detail
 * fragment reports its start button through onStartExercise, which swaps in the list fragment, and
 * fragments update the custom toolbar through the ExerciseCallback methods. Each fragment is
 * paired with a freshly built presenter and model when it is created. Back presses on the list
 * outside result mode go to the list fragment so it can confirm the exit.
 */
package com.ximalaya.kidknowledge.pages.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseFragmentLoaderActivity;
import com.ximalaya.kidknowledge.pages.exercise.detail.DetailFragment;
import com.ximalaya.kidknowledge.pages.exercise.detail.ExerciseDetailModel;
import com.ximalaya.kidknowledge.pages.exercise.detail.ExerciseDetailPresenter;
import com.ximalaya.kidknowledge.pages.exercise.list.ExerciseListFragment;
import com.ximalaya.kidknowledge.pages.exercise.list.ExerciseListPresenter;
import com.ximalaya.kidknowledge.pages.exercise.list.ExerciseListPresenter2;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

@Route(paths = ExerciseActivity.ROUTE)
public class ExerciseActivity extends BaseFragmentLoaderActivity implements ExerciseCallback, DetailFragment.StartListener, ToolBarWrap.ToolBarViewClickListener {
    public static final String ROUTE = "exercise";

    private long examId;
    private int result;
    private long examIdFromResult;
    private long lessonId;
    private String title;
    private String cover;

    @Override
    protected ToolBarWrap getCustomToolBar() {
        return getExerciseToolBar();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are parsed before super.onCreate, so every field that createFragment and the
        // fragment builders read is set by then. A non-numeric id string makes parseLong or
        // parseInt throw NumberFormatException.
        Intent intent = getIntent();
        String examIdStr = intent.getStringExtra("userExamId");
        String coverStr = intent.getStringExtra("cover");
        this.cover = coverStr;
        this.examId = examIdStr == null ? -1 : Long.parseLong(examIdStr);

        String resultStr = intent.getStringExtra("result");
        this.result = resultStr == null ? 0 : Integer.parseInt(resultStr);

        String userExamId = intent.getStringExtra("userExamId");
        this.examIdFromResult = userExamId == null ? 0 : Long.parseLong(userExamId);

        String lessonIdStr = intent.getStringExtra("lessonId");
        this.lessonId = lessonIdStr != null ? Long.parseLong(lessonIdStr) : 0;
        this.title = intent.getStringExtra("title");
        super.onCreate(savedInstanceState);
        // Builds the toolbar here if it does not exist yet, then wires the click listener so any
        // toolbar view click acts as back.
        ExerciseToolBar customToolBar = getExerciseToolBar();
        customToolBar.showActionBar();
        customToolBar.setViewClickListener(this);
        showTitle(title);
    }


    protected ExerciseToolBar getExerciseToolBar() {
        try {
            // Creates the toolbar on the first call and caches it in mToolBar; the cast assumes
            // any existing mToolBar is an ExerciseToolBar.
            return (ExerciseToolBar) (mToolBar == null ? mToolBar = new ExerciseToolBar((Toolbar) findViewById(R.id.toolbar_top), this, R.layout.toolbar_exercise) : mToolBar);
        } catch (Throwable throwable) {
            // The constructor declares Throwable, so the throwable is rethrown unchecked instead
            // of being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void showCount(int count) {
        // Until the toolbar exists, these callbacks do nothing.
        if (null != mToolBar) {
            ((ExerciseToolBar) mToolBar).setCount(count);
        }
    }

    @Override
    public void hideCount() {
        if (null != mToolBar) {
            ((ExerciseToolBar) mToolBar).initJoinPoints();
        }
    }

    @Override
    public void showTitle(String title) {
        if (null != mToolBar) {
            ((ExerciseToolBar) mToolBar).setTitle(title);
        }
    }

    @Override
    public void onToolBarViewClick(View view) {
        onBackPressed();
    }

    @Override
    protected Fragment createFragment() {
        // A result of 1 opens the question list directly; any other value opens the detail screen,
        // including the default 0 when the extra is missing.
        if (this.result == 1) {
            return createExerciseListFragment();
        } else {
            return createDetailFragment();
        }
    }

    @Override
    public void onStartExercise() {
        Fragment fragment = createExerciseListFragment();
        // commitAllowingStateLoss lets the swap happen even after the activity state has been
        // saved, but the change may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitAllowingStateLoss();
        // Keeps fragment in step so onBackPressed sees the list fragment.
        this.fragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // In result mode, or on the detail screen, back behaves normally; only a list fragment
        // shown outside result mode is asked to confirm through confirmExit.
        if (result == 1 || !(fragment instanceof ExerciseListFragment)) {
            super.onBackPressed();
            return;
        }
        ((ExerciseListFragment) fragment).confirmExit();
    }

    private Fragment createExerciseListFragment() {
        ExerciseListFragment fragment = new ExerciseListFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("userExamId", this.examId);
        arguments.putInt("result", this.result);
        arguments.putLong("userExamId", this.examIdFromResult);
        arguments.putLong("lessonId", this.lessonId);
        fragment.setArguments(arguments);
        // The presenter is built with the fragment as its view and is not kept here.
        new ExerciseListPresenter2(fragment, new ExerciseListPresenter());
        return fragment;
    }

    private Fragment createDetailFragment() {
        DetailFragment fragment = new DetailFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("userExamId", this.examId);
        arguments.putString("cover", this.cover);
        fragment.setArguments(arguments);
        new ExerciseDetailPresenter(fragment, new ExerciseDetailModel());
        return fragment;
    }

    /**
     * Rethrows a checked throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing at runtime, and the compiler infers T as
        // RuntimeException at the call site. The original throwable therefore propagates unchanged
        // without a throws clause.
        throw (T) thrown;
    }
}
