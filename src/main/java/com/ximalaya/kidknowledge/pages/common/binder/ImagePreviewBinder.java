/*
 * Nine-grid adapter that loads each FeedImgWrapper's mid image into its cell, with a dark gradient
 * placeholder. A tap opens a full preview of the origin URLs of all images in the grid, starting
 * at the tapped index. With the no-argument constructor the activity stays null, so taps run only
 * the base behaviour.
 */
package com.ximalaya.kidknowledge.pages.common.binder;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.FeedImgWrapper;
import com.ximalaya.kidknowledge.utils.ImagePickerController;
import com.ximalaya.ting.android.kidknowledge.ninegridimageview.NineGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

// 贴图预览binder
public class ImagePreviewBinder extends NineGridViewAdapter<FeedImgWrapper> {
    private FragmentActivity activity;

    public ImagePreviewBinder() {

    }

    public ImagePreviewBinder(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDisplayImage(Context context, ImageView imageView, FeedImgWrapper t) {
        Glide.with(context)
                .load(t.mid)
                .apply(RequestOptions.placeholderOf(R.drawable.background_gradient_33_black))
                .into(imageView);
    }

    @Override
    protected void onItemImageClick(Context context, ImageView imageView, int index, List<FeedImgWrapper> list) {
        // The base handler runs before the preview opens.
        super.onItemImageClick(context, imageView, index, list);
        if (activity != null) {
            List<String> urls = new ArrayList<>();
            // URLs keep list order, so index still points at the tapped image; e.g. tapping the
            // third of five cells gives index 2 into a five-URL list.
            for (FeedImgWrapper imgWrapper : list) {
                urls.add(imgWrapper.origin);
            }
            ImagePickerController.previewImage(activity.getSupportFragmentManager(), urls, index);
        }
    }
}
