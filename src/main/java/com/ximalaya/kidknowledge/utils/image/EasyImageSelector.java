/*
 * Keeps one UI-less fragment per activity, found or added under TAG, that turns image-picking
 * requests into callbacks. selectImages files the callback in a sparse array under a random
 * request code and starts the builder chain with that code. onActivityResult looks the code up,
 * removes it, and reports either a cancel or the selected paths.
 */
package com.ximalaya.kidknowledge.utils.image;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorrevio.photoselector.c_2;
import com.ximalaya.kidknowledge.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Headless fragment that launches the photo selector and hands the result
 * to the callback registered for its request code.
 */
public class EasyImageSelector extends Fragment {

    public static final String TAG = "image_selector_fragment_tag";

    private SparseArray<ImageSelectCallback> callbacks = new SparseArray<>();

    private Random random = new Random();

    public static EasyImageSelector getInstance(FragmentActivity activity) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Reusing the fragment under TAG keeps one instance, and so one callback map, per fragment
        // manager; a new one is added with no container.
        EasyImageSelector instance = (EasyImageSelector) fragmentManager.findFragmentByTag(TAG);
        if (instance == null) {
            instance = new EasyImageSelector();
            fragmentManager.beginTransaction().add(instance, TAG).i();
            fragmentManager.c();
        }
        return instance;
    }

    public void selectImages(boolean isMulti, int count, ImageSelectCallback callback) {

        if (getActivity() == null) {
            callback.onCancel();
            return;
        }

        if (!isMulti) {
            count = 1;
        }

        int requestCode = generateRequestCode();
        // The callback is registered before the request starts, so the result, looked up by this
        // same code, can find it.
        callbacks.put(requestCode, callback);

        c_2.y.a()
                .b(true)
                .a(count)
                .b(4)
                .c(true)
                .c(ContextCompat.getColor(getActivity(), R.color.color_aa000000))
                .d(ContextCompat.getColor(getActivity(), R.color.white))
                .e(ContextCompat.getColor(getActivity(), R.color.color_272828))
                .a(this.getActivity(), requestCode);
    }

    private int generateRequestCode() {

        int randomNumber = 0;
        int time = 0;

        // Draws a value from 0 to 65534 and retries while that code is still pending, for at most
        // ten draws; if all ten collide, the last code is returned and put overwrites the earlier
        // callback.
        do {
            // 生成16位的随机数
            randomNumber = random.nextInt(0xffff);
            time += 1;
        }
        while (callbacks.indexOfKey(randomNumber) >= 0 && time < 10);// 十次还是重复
        // 就打破循环，返回numer
        return randomNumber;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        deliverResult(requestCode, resultCode, data);
    }

    private void deliverResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Removing the entry before any check means each request code is answered at most once,
        // and codes not in the map are ignored.
        ImageSelectCallback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);

        if (callback == null) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }

        if (data == null) {
            callback.onCancel();
            return;
        }

        // A result with no select_result extra yields a null list, which is passed on as is.
        ArrayList<String> list = data.getStringArrayListExtra("select_result");
        callback.onSelected(list);
    }
}
