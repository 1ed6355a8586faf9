/*
 * Builds a card showing a cover image, title and percentage progress label, plus an overlay shape
 * view, by inflating a layout into itself. The shorter constructors fall through to the
 * three-argument one. That constructor hands the inflate call to LayoutInflaterAgent's around
 * hook, along with a join point built from the static part the class initializer prepares. Only
 * after that does it bind the child fields, so each setter depends on construction having
 * finished.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;

import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class StudyTrainItemView extends ConstraintLayout {

    /**
     * Built once in the static initializer, before any instance exists, so makeJP in the
     * constructor always finds it set.
     */
    private static JoinPoint.StaticPart joinPoint = null;
    private ImageView coverImage;
    private TextView progressText;
    private View shapeView;
    private TextView titleText;

    public StudyTrainItemView(Context context) throws Throwable {
        this(context, null);
    }

    public StudyTrainItemView(Context context, AttributeSet attributeSet) throws Throwable {
        this(context, attributeSet, 0);
    }

    public StudyTrainItemView(Context context, AttributeSet attributeSet, int defStyleAttr) throws Throwable {
        super(context, attributeSet, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflate call is routed through the around-advice of the inflater aspect.
        JoinPoint inflateJoinPoint = Factory.makeJP(joinPoint, this, inflater, Conversions.intObject(R.layout.item_study_train_view), this);
        LayoutInflaterAgent.getInstance().aroundInflate(new StudyTrainItemViewInflateClosure(new Object[]{this, inflater, Conversions.intObject(R.layout.item_study_train_view), this, inflateJoinPoint}).linkClosureAndJoinPoint(4112));
        // These lookups must come after the inflation, because the ids belong to the inflated
        // layout; run earlier, findViewById would return null and every setter would fail.
        this.coverImage = (ImageView) findViewById(R.id.ivCover);
        this.progressText = (TextView) findViewById(R.id.tvProgress);
        this.titleText = (TextView) findViewById(R.id.tvTitle);
        this.shapeView = findViewById(R.id.shape);
    }

    /**
     * Passing this view as a non-null root attaches the layout's children to it, and inflate then
     * returns the root itself rather than the layout's top view.
     */
    static final View inflateItem(StudyTrainItemView studyTrainItemView, LayoutInflater layoutInflater, int layoutId, ViewGroup viewGroup, JoinPoint inflateJoinPoint) {
        return layoutInflater.inflate(layoutId, viewGroup);
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("StudyTrainItemView.java", StudyTrainItemView.class);
        joinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 33);
    }

    public void setTitle(@Nullable String str) {
        this.titleText.setText(str);
    }

    /**
     * For progress 40 the label reads "40%", where %% is an escaped percent sign; values are not
     * clamped, so 120 shows "120%".
     */
    public void setProgress(int progress) {
        this.progressText.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(progress)));
    }

    public void setProgressVisible(boolean visible) {
        // Hiding uses INVISIBLE (4), not GONE, so the label keeps its space and views constrained
        // to it stay put.
        this.progressText.setVisibility(visible ? 0 : 4);
    }

    public ImageView getIvCover() {
        return this.coverImage;
    }

    public void setShapeVisible(boolean visible) {
        this.shapeView.setVisibility(visible ? 0 : 4);
    }
}
