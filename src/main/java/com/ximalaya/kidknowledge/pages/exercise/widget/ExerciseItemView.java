/*
 * Builds the view for one exercise question: a numbered header, a type label, the title, one row
 * per option and, when present, the answer text. Each option row keeps its AnswerItem as a tag.
 * Clicks toggle keys in a private selectedKeys set, redraw the rows and report the set to
 * OnAnswerChangeListener. Both layout inflations go through LayoutInflaterAgent as AspectJ around
 * closures, using join-point descriptions built once in the static initializer.
 */
package com.ximalaya.kidknowledge.pages.exercise.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.exercise.AnswerItem;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseItem;
import com.ximalaya.kidknowledge.widgets.IconTextView;

import java.util.HashSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ExerciseItemView {

    private Context context;
    private ExerciseItem exercise;
    private int position;
    /**
     * Keys of the options chosen so far; owned by this view, seeded by the constructor and changed
     * only by row clicks.
     */
    private HashSet<String> selectedKeys = new HashSet<>();
    private OnAnswerChangeListener answerListener;


    public ExerciseItemView(Context context, ExerciseItem exercise, int position, OnAnswerChangeListener answerListener, HashSet<String> selectedKeys) {
        this.context = context;
        this.exercise = exercise;
        // Adds 1 so the first question, at position 0, is numbered 1.
        this.position = position + 1;
        this.answerListener = answerListener;
        if (selectedKeys != null) {
            // Copies the caller's keys, so clicks here never change the caller's set; a null set
            // starts empty.
            this.selectedKeys.addAll(selectedKeys);
        }
    }

    public View createView(ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Describes this inflate call (layout id, parent, attach flag false) as a join point, so
        // the root is built against parent without being added to it.
        JoinPoint joinPoint = Factory.makeJP(inflateItemPoint, this, layoutInflater, new Object[]{Conversions.intObject(R.layout.layout_exercise_item), parent, Conversions.booleanObject(false)});
        View rootView;
        try {
            rootView = (View) LayoutInflaterAgent.getInstance().aroundInflate(new ExerciseItemInflateClosure(new Object[]{this, layoutInflater, Conversions.intObject(R.layout.layout_exercise_item), parent, Conversions.booleanObject(false), joinPoint}).linkClosureAndJoinPoint(4112));
        } catch (Throwable throwable) {
            // Any Throwable from the agent, checked or not, is rethrown unchanged through
            // sneakyThrow.
            throw sneakyThrow(throwable);
        }

        IconTextView index = rootView.findViewById(R.id.index);
        TextView type = rootView.findViewById(R.id.type);
        TextView question = rootView.findViewById(R.id.question);
        LinearLayout answers = rootView.findViewById(R.id.answers);
        ViewStub answerContainer = rootView.findViewById(R.id.stub_answer);
        ScrollView container = rootView.findViewById(R.id.container);

        ViewCompat.setImportantForAccessibility(container, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // 序号
        String indexStr = "";
        // Builds the number from per-digit string resources named icon_number_0 to icon_number_9,
        // lowest digit first, each prepended. For example, 12 yields the icon_number_1 string
        // followed by the icon_number_2 string. The do-while always emits at least one digit.
        do {
            int current = position % 10;
            position = position / 10;
            indexStr = getStringByName(context, "icon_number_" + current) + indexStr;
        } while (position > 0);
        index.setText(indexStr);

        // 类型
        int typeTxtId = -1;
        // Types 1, 2 and 3 map to the radio, multi and judge labels; any other type leaves the
        // label with its layout text.
        switch (exercise.type) {
            case 1:
                typeTxtId = R.string.text_exercise_radio;
                break;
            case 3:
                typeTxtId = R.string.text_exercise_judge;
                break;
            case 2:
                typeTxtId = R.string.text_exercise_multi;
                break;
        }
        if (typeTxtId != -1) {
            type.setText(typeTxtId);
        }

        // 问题
        question.setText(exercise.title);

        // 答案
        for (AnswerItem answerItem : exercise.options) {
            // Each option row gets its own inflater and join point and is inflated against answers
            // without attaching. It is then bound and added explicitly.
            LayoutInflater answerInflater = LayoutInflater.from(context);
            JoinPoint answerJoinPoint = Factory.makeJP(inflateAnswerPoint, this, answerInflater, new Object[]{Conversions.intObject(R.layout.layout_answer_item), answers, Conversions.booleanObject(false)});
            View v;
            try {
                v = (View) LayoutInflaterAgent.getInstance().aroundInflate(new AnswerItemInflateClosure(new Object[]{this, answerInflater, Conversions.intObject(R.layout.layout_answer_item), answers, Conversions.booleanObject(false), answerJoinPoint}).linkClosureAndJoinPoint(4112));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
            bindAnswer(answerItem, v);
            answers.addView(v);
        }

        // 正确答案
        if (!TextUtils.isEmpty(exercise.viewAnswer)) {
            // The stub is inflated only when there is answer text, so the answer area does not
            // exist otherwise.
            View answerContainerView = answerContainer.inflate();
            TextView answer = answerContainerView.findViewById(R.id.answer);
            answer.setText(exercise.viewAnswer);
        }

        return rootView;
    }

    private void bindAnswer(final AnswerItem answerItem, View view) {

        // 类型 2 为多选题
        int selectRes = exercise.type == 2 ? R.string.icon_rectangle_selected : R.string.icon_selected;
        int unSelectRes = exercise.type == 2 ? R.string.icon_rectangle_unselected : R.string.icon_unselected;

        // A result of zero or below means the question is still open; above zero, rows are drawn
        // read-only and get no click handler.
        boolean canAnswer = exercise.result <= 0;
        // A row counts as selected if its key was picked here or appears in the stored answer
        // string. The latter is a substring test, so a stored "A,C" marks rows A and C.
        boolean selected = selectedKeys.contains(answerItem.key) ||
                (!TextUtils.isEmpty(exercise.answer) && exercise.answer.contains(answerItem.key));

        IconTextView icon = view.findViewById(R.id.icon);
        TextView answer = view.findViewById(R.id.answer);
        icon.setText(selected ? selectRes : unSelectRes);
        // Uses the highlight color only for a selected row of an open question; selected rows of a
        // closed question keep the selected icon but in grey.
        icon.setTextColor(context.getResources().getColor(selected && canAnswer ? R.color.main_c1 : R.color.color_cccccc));
        answer.setText(answerItem.value);

        // The tag lets the click handler and the sibling rebind below recover each row's option.
        view.setTag(answerItem);

        if (!canAnswer) {
            return;
        }

        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerItem answerItem = (AnswerItem) v.getTag();
                // Tapping a chosen key unselects it. Otherwise single-answer types clear the set
                // first so at most one key stays, while type 2 accumulates keys.
                if (selectedKeys.contains(answerItem.key)) {
                    selectedKeys.remove(answerItem.key);
                } else {
                    if (exercise.type != 2) {
                        selectedKeys.clear();
                    }
                    selectedKeys.add(answerItem.key);
                }

                // For single-answer types every sibling row is rebound, so the previously chosen
                // row switches back to the unselected icon.
                if (exercise.type != 2) {
                    ViewGroup parent = (ViewGroup) v.getParent();
                    int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = parent.getChildAt(i);
                        Object o = childView.getTag();
                        if (o != null && o instanceof AnswerItem) {
                            bindAnswer((AnswerItem) o, childView);
                        }
                    }
                }
                bindAnswer(answerItem, v);

                if (answerListener != null) {
                    // The listener receives this view's own set, not a copy, so later clicks
                    // change what it holds.
                    answerListener.onAnswerChanged(exercise.questionId, selectedKeys);
                }
            }
        });
    }

    public interface OnAnswerChangeListener {
        void onAnswerChanged(long questionId, HashSet<String> selectedKeys);
    }

    /**
     * Resolves a string resource by name in the app's own package, which is how the digit loop
     * turns names like icon_number_7 into text.
     */
    private static String getStringByName(Context context, String name) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", packageName);
        if (resId != -1) {
            return context.getString(resId);
        }
        return null;
    }

    /**
     * Join-point descriptions for the two inflate calls, assigned once by the static initializer
     * before any createView runs.
     */
    private static JoinPoint.StaticPart inflateItemPoint = null;
    private static JoinPoint.StaticPart inflateAnswerPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ExerciseItemView.java", ExerciseItemView.class);
        // Both describe a call to LayoutInflater.inflate(int, ViewGroup, boolean) returning View,
        // made from this class.
        inflateItemPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 45);
        inflateAnswerPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 81);
    }

    // 供切面闭包调用的 inflate
    static final View inflateItemView(ExerciseItemView itemView, LayoutInflater layoutInflater, int layoutId, ViewGroup vg, boolean attachToRoot, JoinPoint joinPoint) {
        // Performs the actual inflation when ExerciseItemInflateClosure.run is invoked;
        // AnswerItemInflateClosure uses the twin below.
        return layoutInflater.inflate(layoutId, vg, attachToRoot);
    }

    static final View inflateAnswerView(ExerciseItemView itemView, LayoutInflater layoutInflater, int layoutId, ViewGroup vg, boolean attachToRoot, JoinPoint joinPoint) {
        return layoutInflater.inflate(layoutId, vg, attachToRoot);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
