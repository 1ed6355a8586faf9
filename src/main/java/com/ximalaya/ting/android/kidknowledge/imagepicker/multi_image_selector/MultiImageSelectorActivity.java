/*
 * Hosts a MultiImageSelectorFragment image grid and gives the chosen image paths back to the
 * caller as a string ArrayList under EXTRA_SELECT_RESULT. onCreate reads the max count, mode,
 * camera flag and preselected list from the launching intent and passes them to a new fragment as
 * arguments; on recreation it reuses the fragment the manager restored. The fragment reports picks
 * through the Callbacks methods, which update selectedPaths and the done button's count text, or,
 * for a single pick or a camera capture, finish at once with RESULT_OK. Tapping the directory
 * label opens the fragment's folder list and turns the arrow up until the popup closes.
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.kidknowledge.common.utils.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Multi image selector
 */
public class MultiImageSelectorActivity extends FragmentActivity implements MultiImageSelectorFragment.Callbacks {

    /**
     * Max select count，int，
     */
    public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
    /**
     * Select mode，{@link #SELECT_MODE_MULTI} or {@link #SELECT_MODE_SINGLE}
     */
    public static final String EXTRA_SELECT_COUNT_MODE = "select_count_mode";
    /**
     * 是否显示相机，默认显示
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * 选择结果，返回为 ArrayList&lt;图片路径&gt;
     */
    public static final String EXTRA_SELECT_RESULT = "select_result";
    /**
     * 默认选择
     */
    public static final String EXTRA_DEFAULT_LIST = "default_list";

    /**
     * Used when the intent carries no max count; the activity only shows this limit on the done
     * button and passes it on to the fragment.
     */
    private static final int DEFAULT_MAX_SELECT = 9;

    /**
     * 单选
     */
    public static final int SELECT_MODE_SINGLE = 0;
    /**
     * 多选 (default mode)
     */
    public static final int SELECT_MODE_MULTI = 1;

    /**
     * Current selection in the order it was made; every result intent carries this list, and in
     * multi mode it is replaced by the caller's default list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private Fragment imageGridFragment;
    private Button doneButton;
    private ImageView arrowView;
    private TextView backView;
    private TextView dirTextView;
    /**
     * Denominator in the done button text, for example 3 of 9.
     */
    private int maxSelectCount = DEFAULT_MAX_SELECT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_default);//填充layout
        backView= findViewById(R.id.iv_back);//返回
        arrowView = findViewById(R.id.id_arrow);
        Intent intent = getIntent();
        maxSelectCount = intent.getIntExtra(EXTRA_MAX_SELECT_COUNT, DEFAULT_MAX_SELECT);//批量图片的最大数量
        int mode = intent.getIntExtra(EXTRA_SELECT_COUNT_MODE,SELECT_MODE_MULTI);
        boolean isShow = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        // The default list is taken only in multi mode, so in single mode the list starts empty
        // and onSingleImageChosen returns exactly one path.
        if (mode == SELECT_MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_LIST)) {//默认选择列表
            selectedPaths = intent.getStringArrayListExtra(EXTRA_DEFAULT_LIST);
        }
        dirTextView = findViewById(R.id.id_choose_dir);
        doneButton = findViewById(R.id.commit);
        // Returns whatever is selected now with RESULT_OK; the button is disabled while the list
        // is empty, so this normally returns at least one path.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Runs before the fragment exists so the button starts disabled when nothing was
        // preselected.
        updateDoneButton(selectedPaths);
        // Only the first creation builds and adds the fragment; after recreation the manager has
        // already restored it, so it is looked up by container id instead, which avoids a second
        // grid.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_MAX_SELECT_COUNT, maxSelectCount);
            bundle.putInt(EXTRA_SELECT_COUNT_MODE, mode);
            bundle.putBoolean(EXTRA_SHOW_CAMERA, isShow);
            bundle.putStringArrayList(EXTRA_DEFAULT_LIST, selectedPaths);

            imageGridFragment = Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle);//创建fragmenmt实例
             getSupportFragmentManager().beginTransaction()//并添加自fragment
                    .add(R.id.image_grid, imageGridFragment)
                    .commit();
        } else {
            imageGridFragment = getSupportFragmentManager().findFragmentById(R.id.image_grid);
        }
        // finish without setResult leaves the canceled result unless an earlier callback set one.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dismiss listener is set before the list is shown, so the arrow points up while the
        // folder popup is open and flips back down when it closes.
        dirTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageGridFragment != null) {
                    arrowView.setBackgroundResource(R.drawable.arrow_orange_up2);
                    ((MultiImageSelectorFragment) imageGridFragment)
                            .setFolderDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    arrowView.setBackgroundResource(R.drawable.arrow_orange_down2);
                                }
                            });
                    ((MultiImageSelectorFragment) imageGridFragment).showFolderList();
                }

            }
        });

    }

    /**
     * 标题栏返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item cancels explicitly, so the caller gets RESULT_CANCELED and no
        // data.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 更新完成按钮
     * @param resultList
     */
    private void updateDoneButton(ArrayList<String> resultList) {
        // A null or empty list disables the button; either way the text ends up as the done label
        // with the count and the max, for example 0 and 9 when nothing is chosen.
        int selNum = 0;
        if (resultList == null || resultList.size() <= 0) {
            selNum = 0;
            doneButton.setText(R.string.mis_action_done);
            doneButton.setEnabled(false);
        } else {
            selNum = resultList.size();
            doneButton.setEnabled(true);
        }
        doneButton.setText(getString(R.string.mis_action_button_string,
                getString(R.string.mis_action_done), selNum, maxSelectCount));
    }

    @Override
    public void onSingleImageChosen(String path) {
        Intent data = new Intent();
        selectedPaths.add(path);
        data.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageChecked(String path) {
        // The contains check keeps a path from being added twice if the fragment reports the same
        // check again.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        updateDoneButton(selectedPaths);
    }

    @Override
    public void onImageUnchecked(String path) {
        // Removal matches by equals and drops only the first equal path.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        updateDoneButton(selectedPaths);
    }

    @Override
    public void onCameraImageCaptured(File cameraImageFile) {
        // A null file is ignored and the activity stays open; otherwise the media scanner
        // broadcast lets the new photo be indexed before its path is returned.
        if (cameraImageFile != null) {
            // notify system
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraImageFile)));
            Intent data = new Intent();
            selectedPaths.add(cameraImageFile.getAbsolutePath());
            data.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onDirectorySelected(String directoryName) {
        dirTextView.setText(directoryName);
    }

    /**
     * Every result reaching the activity is passed on to the grid fragment, so the fragment can
     * handle requests whose results land here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageGridFragment != null) {
            imageGridFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
