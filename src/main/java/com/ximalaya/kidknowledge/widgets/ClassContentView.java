/*
 * Content-list item view that inflates its own layout into itself and keeps references to a title
 * text and two image views. Callers set the title through setTitle and load images into the views
 * returned by the getters. Every constructor is declared to throw Throwable, so code that creates
 * one must catch or rethrow it.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ximalaya.kidknowledge.R;

/**
 * 小节内容列表Item
 */
public class ClassContentView extends ConstraintLayout{


    private TextView mClassTitle;
    private ShapedImageView mClassCoverView;
    private ShapedImageView mClassTypeView;


    /**
     * The shorter constructors chain to the three-argument one, so the layout is inflated exactly
     * once.
     */
    public ClassContentView(Context context) throws Throwable{
        this(context,null);
    }

    public ClassContentView(Context context, AttributeSet attrs)throws Throwable {
        this(context,attrs,0);
    }

    public ClassContentView(Context context, AttributeSet attrs, int defStyleAttr) throws  Throwable{
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this layout. The
        // findViewById calls below depend on that.
        inflater.inflate(R.layout.item_class_content, this);
        // Turning off clipping to padding lets child content draw into this view's padding area.
        setClipToPadding(false);
        mClassTitle = findViewById(R.id.class_title);
        mClassCoverView = findViewById(R.id.class_cover);
        mClassTypeView = findViewById(R.id.ivClassContentType);
    }

    public void setTitle(@Nullable String title){
        mClassTitle.setText(title);
    }

    public @NonNull ImageView getCoverView(){
        return mClassCoverView;
    }

    public @NonNull ImageView getTypeView(){
        return mClassTypeView;
    }

    // Body of the woven inflate call
    static View inflateItem(ClassContentView view, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }
}
