/*
 * Builds a single-course card with a cover image, title, subtitle, lecture text and percentage
 * progress label, filled by inflating a layout into the view itself. Construction follows the same
 * path as the list-item card: the shorter constructors chain into the three-argument one. There
 * the inflate call goes through LayoutInflaterAgent's around hook with a join point built from the
 * static part, and the five child views are looked up afterward. Callers then drive the card
 * through the text setters, while the cover image is handed out directly for the caller to load.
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

public class StudyTrainOneContentView extends ConstraintLayout {

    /**
     * Prepared by the class initializer and reused by every instance as the template for the
     * per-construction join point.
     */
    private static JoinPoint.StaticPart joinPoint = null;
    private ImageView coverImage;
    private TextView lectureText;
    private TextView progressText;
    private TextView subTitleText;
    private TextView titleText;

    public StudyTrainOneContentView(Context context) throws Throwable {
        this(context, null);
    }

    public StudyTrainOneContentView(Context context, AttributeSet attributeSet) throws Throwable {
        this(context, attributeSet, 0);
    }

    public StudyTrainOneContentView(Context context, AttributeSet attributeSet, int defStyleAttr) throws Throwable {
        super(context, attributeSet, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflate call is routed through the around-advice of the inflater aspect.
        JoinPoint inflateJoinPoint = Factory.makeJP(joinPoint, this, inflater, Conversions.intObject(R.layout.item_study_one_train_view), this);
        LayoutInflaterAgent.getInstance().aroundInflate(new StudyTrainOneContentViewInflateClosure(new Object[]{this, inflater, Conversions.intObject(R.layout.item_study_one_train_view), this, inflateJoinPoint}).linkClosureAndJoinPoint(4112));
        // All five fields are resolved from the layout just attached to this view, so the lookups
        // depend on the inflation above having already run.
        this.coverImage = (ImageView) findViewById(R.id.ivCover);
        this.progressText = (TextView) findViewById(R.id.tvProgress);
        this.titleText = (TextView) findViewById(R.id.tvTitle);
        this.subTitleText = (TextView) findViewById(R.id.tvSubTitle);
        this.lectureText = (TextView) findViewById(R.id.tvLecture);
    }

    /**
     * The root is this view and is non-null, so the inflated children become its direct children,
     * and the returned view is the root rather than the layout's top view.
     */
    static final View inflateItem(StudyTrainOneContentView studyTrainOneContentView, LayoutInflater layoutInflater, int layoutId, ViewGroup viewGroup, JoinPoint inflateJoinPoint) {
        return layoutInflater.inflate(layoutId, viewGroup);
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("StudyTrainOneContentView.java", StudyTrainOneContentView.class);
        joinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 34);
    }

    public void setTitle(@Nullable String str) {
        this.titleText.setText(str);
    }

    public void setSubTitle(@Nullable String str) {
        this.subTitleText.setText(str);
    }

    public void setLecture(@Nullable String str) {
        this.lectureText.setText(str);
    }

    public void setProgress(int progress) {
        // Formats with the device locale, so the digits follow local conventions; a progress of 7
        // becomes "7%", and out-of-range values pass through unchanged.
        this.progressText.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(progress)));
    }

    public void setProgressVisible(boolean visible) {
        // A false argument maps to INVISIBLE (4), which keeps the label's space in the constraint
        // layout so the title and other texts keep their positions.
        this.progressText.setVisibility(visible ? 0 : 4);
    }

    /**
     * Returns the live ImageView, so image loading and click handling are set on it directly
     * rather than through a setter here.
     */
    public ImageView getIvCover() {
        return this.coverImage;
    }
}
