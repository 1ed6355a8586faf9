/*
 * Compound view that inflates item_recommend_book into itself and keeps its title, lecturer and
 * cover views. The two setters only set text, and callers load the cover image into the view
 * returned by getIconView.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import org.aspectj.lang.JoinPoint;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ximalaya.kidknowledge.R;

public class RecommendBookView extends ConstraintLayout {

    private TextView titleView;
    private TextView lecturerView;
    private AppCompatImageView coverView;

    public RecommendBookView(Context context) {
        this(context, null);
    }

    public RecommendBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as root attaches the layout's views directly under this ConstraintLayout,
        // so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_recommend_book, this);
        setClipToPadding(false);
        titleView = findViewById(R.id.class_title);
        lecturerView = findViewById(R.id.course_lecturer);
        coverView = findViewById(R.id.class_cover);
    }

    /**
     * TextView.setText accepts null, so a null title leaves the text empty.
     */
    public void setTitle(@Nullable String title) {
        titleView.setText(title);
    }

    public void setLecture(@Nullable String lecture) {
        lecturerView.setText(lecture);
    }

    @NonNull
    public ImageView getIconView() {
        return coverView;
    }

    // Body of the woven inflate call
    static View inflateItem(RecommendBookView view, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        // With a non-null root, LayoutInflater.inflate attaches the inflated views to root and
        // returns root itself.
        return inflater.inflate(resource, root);
    }
}
