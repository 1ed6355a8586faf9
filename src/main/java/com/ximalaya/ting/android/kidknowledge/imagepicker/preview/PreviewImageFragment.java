/*
 * Shows a list of image paths as swipeable pages in an AlbumViewPager and, in select mode, lets
 * the user check or uncheck the current image up to a maximum count and toggle an original-quality
 * flag. onCreateView binds the views and listeners. onViewCreated then reads the arguments into
 * the shared fields images, selectedImages, maxCount, position and canSelect, and then builds the
 * pager adapter. Page changes and clicks update position and selectedImages. The done button packs
 * the selection and the quality flag into result, hands it to the PageNavigator and then triggers
 * a back press.
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker.preview;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.kidknowledge.basiccore.utils.BitmapUtils;
import com.ximalaya.ting.android.kidknowledge.common.utils.R;
import com.ximalaya.ting.android.kidknowledge.imagepicker.PageNavigator;
import com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.bean.ImageFile;
import com.ximalaya.ting.android.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 默认的预览页面
 */

public class PreviewImageFragment extends Fragment {

    private static final String LOG_TAG = PreviewImageFragment.class.getSimpleName();

    /**
     * Toast text shown when the cap is reached, filled with maxCount using the default locale.
     */
    private static final String MAX_SELECT_FORMAT = "最多选择%d张图片";

    private AlbumViewPager viewPager;
    private ImageView backView;
    private ImageView selectView;
    private Button limitTipButton;
    private ImageView originalPicView;

    @NonNull
    private List<ImageFile> images = new ArrayList<>();
    /**
     * Comes from the arguments or starts as a new empty list, is changed in place by the select
     * toggle, and is returned as result[0].
     */
    private List<ImageFile> selectedImages;
    /**
     * Defaults to 0 when the arguments lack the count; then no image can be added, because size()
     * < 0 is never true.
     */
    private int maxCount;
    /**
     * Slot 0 holds the selected list and slot 1 the boxed original flag; only the done button
     * fills them, so both are null until then.
     */
    private Object result[] = new Object[2];
    private PageNavigator listener;
    private boolean canSelect = false;
    /**
     * Index of the visible page, clamped to at least 0 but not to images.size(), so every read of
     * images checks the size first.
     */
    private int position = 0;
    private boolean originalSelected = false;

    private View selectedLayout;
    private View titleBarView;

    /**
     * 自定义的点击监听，只适用于不可选择的模式
     */
    @Nullable
    private View.OnClickListener customClickListener;

    /**
     * Routes every bound button by view id; the check button and the done button both assume
     * selectedImages was set by loadArguments.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.host_save_btn) { //storage permission
                // Without write-storage permission it only shows the permission dialog, and the
                // user must press save again after granting it.
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper.showPermissionDialog(getActivity());
                } else {
                    // Saving from a URL runs off the main thread; getName returns the same string
                    // as the path because loadArguments sets both.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.saveImageFromUrl(images.get(position).getName(), getActivity());
                        }
                    }).start();
                }
            } else if (v.getId() == R.id.btn_limit_tip) {
                // 完成
                result[0] = selectedImages;
                result[1] = originalSelected;
                // Sends result to the navigator and then closes the page through a back press.
                finishWithResult();
            } else if (v.getId() == R.id.img_original_pic) {
                // 选择原图
                originalSelected = !originalSelected;
                if (originalSelected) {
                    originalPicView.setImageResource(R.drawable.hybrid_btn_gallery_selected);
                } else {
                    originalPicView.setImageResource(R.drawable.hybrid_btn_gallery_select);
                }

            } else if (v.getId() == R.id.iv_select) {
                // 选中或者反选
                if (images.size() > position) {
                    ImageFile select = images.get(position);
                    // The check compares paths, so an entry passed in through the arguments counts
                    // as selected when its path matches the current page.
                    if (isCurrentSelected()) {
                        selectView.setImageResource(R.drawable.hybrid_btn_gallery_check);
                        selectedImages.remove(select);
                    } else {
                        // The cap only blocks adding: with maxCount 3 and three entries, a fourth
                        // tap shows the toast for 3 and leaves the list unchanged.
                        if (selectedImages.size() < maxCount) {
                            selectView.setImageResource(R.drawable.hybrid_btn_gallery_checked);
                            selectedImages.add(select);
                        } else {
                            String maxCountTip = String.format(Locale.getDefault(), MAX_SELECT_FORMAT, maxCount);
                            Toast.makeText(getContext(), maxCountTip, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Refreshes the "selected/max" button text after each toggle, even when the
                    // add was refused.
                    updateCountText();
                }
            } else if (v.getId() == R.id.iv_back) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            Log.i(LOG_TAG, "onPageSelected position = " + i);
            // Stores the new page index before updating the check icon, because isCurrentSelected
            // reads position.
            position = i;
            if (position < 0) {
                Log.e(LOG_TAG, " onPageSelected position = " + position);
                position = 0;
            }
            updateSelectState();
            if (isCurrentSelected()) {
                selectView.setImageResource(R.drawable.hybrid_btn_gallery_checked);
            } else {
                selectView.setImageResource(R.drawable.hybrid_btn_gallery_check);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Starts at the first image with selection turned off.
     */
    public static PreviewImageFragment newInstance(@NonNull ArrayList<String> imageList) {
        return newInstance(0, imageList);
    }

    /**
     * @param position  显示的位置
     * @param imageList 所有显示的图片
     * @return 返回的fragment
     */
    public static PreviewImageFragment newInstance(@IntRange(from = 0) int position, @NonNull ArrayList<String> imageList) {
        return newInstance(position, imageList, false);
    }

    /**
     * @param position   显示的位置
     * @param imageList  所有显示的图片
     * @param needSelect 是否需要选择图片
     * @return 返回的fragment
     */
    public static PreviewImageFragment newInstance(@IntRange(from = 0) int position, @NonNull ArrayList<String> imageList, boolean needSelect) {
        // Writes only the list, the start index and the select flag; the selected items, quality
        // flag and max count read by loadArguments must be put into the arguments by the caller.
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("PREVIEW_IMAGE", imageList);
        bundle.putInt("PREVIEW_IMG_POSTION", position);
        bundle.putBoolean("PREVIEW_IMAGE_CAN_SELECTED", needSelect);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    public View.OnClickListener getCustomClickListener() {
        return customClickListener;
    }

    /**
     * Takes effect only when set before onViewCreated, because setupViewPager reads it once there
     * and only in non-select mode.
     */
    public void setCustomClickListener(@Nullable View.OnClickListener customClickListener) {
        this.customClickListener = customClickListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_preview_image, container, false);
        viewPager = (AlbumViewPager) view.findViewById(R.id.albumviewpager);
        // Removing the listener first means pageChangeListener is registered only once, even if
        // the pager already held it.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        backView = (ImageView) view.findViewById(R.id.iv_back);
        selectedLayout = view.findViewById(R.id.layout_selected);
        titleBarView = view.findViewById(R.id.toptitlebarview);
        originalPicView = (ImageView) view.findViewById(R.id.img_original_pic);
        selectView = (ImageView) view.findViewById(R.id.iv_select);
        limitTipButton = (Button) view.findViewById(R.id.btn_limit_tip);
        limitTipButton.setOnClickListener(onClickListener);
        backView.setOnClickListener(onClickListener);
        originalPicView.setOnClickListener(onClickListener);
        selectView.setOnClickListener(onClickListener);

        ((ImageView) view.findViewById(R.id.host_save_btn)).setOnClickListener(onClickListener);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: loadArguments needs the views bound in onCreateView, and it must run
        // before setupViewPager, which uses images, canSelect and position.
        loadArguments();
        setupViewPager();
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setListener(PageNavigator listener) {
        this.listener = listener;
    }

    /**
     * 完成选择的返回参数
     */
    public void finishWithResult() {
        if (listener != null) {
            // Uses -1 as the request value together with the shared result array.
            listener.navigate(PreviewImageFragment.class, -1, result);
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each path becomes an ImageFile whose name and path are both that string, in list
            // order.
            ArrayList<String> imageList = bundle.getStringArrayList("PREVIEW_IMAGE");
            if (imageList != null) {
                for (int i = 0; i < imageList.size(); i++) {
                    String imagePath = imageList.get(i);
                    ImageFile imageFile = new ImageFile();
                    imageFile.setName(imagePath);
                    imageFile.setPath(imagePath);
                    images.add(imageFile);
                }
            }

            // This flag only switches the icon to selected; when false, the layout's own icon
            // stays.
            originalSelected = bundle.getBoolean("IMAGE_QUALITY_KEY", false);
            if (originalSelected) {
                originalPicView.setImageResource(R.drawable.hybrid_btn_gallery_selected);
            }
            selectedImages = bundle.getParcelableArrayList("SELECED_ITEMS");
            if (selectedImages == null) {
                selectedImages = new ArrayList<>();
            }

            canSelect = bundle.getBoolean("PREVIEW_IMAGE_CAN_SELECTED", false);
            // With this key absent, maxCount is 0 and the count text reads "n/0".
            maxCount = bundle.getInt("mutil_select_count", 0);

            // 在pagerAdapter 中切换到position处
            position = bundle.getInt("PREVIEW_IMG_POSTION", 0);
            if (position < 0) {
                Log.e(LOG_TAG, " onPageSelected position = " + position);
                position = 0;
            }
            // In non-select mode both the selection bar and the title bar are hidden, so only the
            // pages and the save button remain.
            if (canSelect) {
                selectedLayout.setVisibility(View.VISIBLE);
                titleBarView.setVisibility(View.VISIBLE);
            } else {
                selectedLayout.setVisibility(View.GONE);
                titleBarView.setVisibility(View.GONE);
            }
        }
    }

    private void setupViewPager() {
        AlbumViewPager.ImagePagerAdapter adapter = viewPager.new ImagePagerAdapter(images);
        // In non-select mode the adapter receives the custom click listener; if none is set, the
        // method returns before setAdapter, so no pages are shown and the start position is not
        // applied.
        if (!canSelect) {
            View.OnClickListener customClickLis = getCustomClickListener();
            if (customClickLis != null) {
                adapter.setClickListener(customClickLis);
            } else {
                return;
            }
        }
        viewPager.setAdapter(adapter);

        // updateSelectState is called directly so the icon and count match the starting page
        // without depending on the page-change callback.
        viewPager.setCurrentItem(position);
        updateSelectState();
    }

    private void updateSelectState() {
        if (isCurrentSelected()) {
            selectView.setImageResource(R.drawable.hybrid_btn_gallery_checked);
        } else {
            selectView.setImageResource(R.drawable.hybrid_btn_gallery_check);
        }
        updateCountText();
    }

    /**
     * Returns false when images holds no entry at position.
     */
    private boolean isCurrentSelected() {
        Log.i(LOG_TAG, "checkIsSelected");
        boolean isSelected = false;
        if (position < 0) {
            int size = images.size();
        }
        if (position >= images.size()) {
            return false;
        }

        ImageFile curImageFile = images.get(position);
        if (selectedImages != null) {
            for (ImageFile imageFile : selectedImages) {
                if (imageFile.getPath().equals(curImageFile.getPath())) {
                    isSelected = true;
                }
            }
        }
        Log.i(LOG_TAG, "checkIsSelected isSelected = " + isSelected);
        return isSelected;
    }

    /**
     * For example, two selected with maxCount 9 gives "2/9", which is inserted into the
     * gallery_limit_button format string.
     */
    private void updateCountText() {
        int selectedCount = 0;
        if (selectedImages != null) {
            selectedCount = selectedImages.size();
        }
        String selectText = selectedCount + "/" + maxCount;
        limitTipButton.setText(String.format(getString(R.string.gallery_limit_button), selectText));
    }

}
