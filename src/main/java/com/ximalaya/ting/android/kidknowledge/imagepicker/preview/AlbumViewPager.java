/*
 * Shows pictures as swipeable pages. The inner adapter builds a fresh ImageView for each page the
 * pager asks for, loads its path through Glide, and removes the view when the pager destroys the
 * page. ImagePagerAdapter is an inner, non-static class, so an instance needs an enclosing
 * AlbumViewPager, as in pager.new ImagePagerAdapter(list).
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.bean.ImageFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager of the picture preview: one page a picture, each loaded from its path or address.
 */
public class AlbumViewPager extends ViewPager {

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Pages for the given pictures; a tap on a page goes to the click listener when one is set. */
    public class ImagePagerAdapter extends PagerAdapter {
        /**
         * Kept as given, not copied, so later changes to the caller's list change what the pages
         * show.
         */
        private final List<ImageFile> images;
        private View.OnClickListener clickListener;

        public ImagePagerAdapter(List<ImageFile> images) {
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            this.images = images == null ? new ArrayList<ImageFile>() : images;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so comparing by identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The listener is read when the page is made; setting it later reaches only pages
            // created afterwards.
            imageView.setOnClickListener(clickListener);
            Glide.with(imageView).load(images.get(position).getPath()).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
