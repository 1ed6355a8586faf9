/*
 * Runs a flow that picks images and then optionally crops them, and also offers static helpers to
 * preview image urls. openGallery asks for storage permission through the permission aspect and
 * then starts the multi-image selector; the host must forward its onActivityResult calls here.
 * Picked paths are queued in cropQueue. They are either cropped one at a time through
 * processNextCrop, each round adding one path to currentPhotos, or added as they are when the user
 * declines the crop dialog. When the queue runs dry, onFinish receives the collected paths and the
 * quality flag, and resetState readies the controller for another run.
 */
package com.ximalaya.kidknowledge.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.MultiImageSelectorActivity;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.NoProguard;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.StorageUtils;
import com.ximalaya.ting.android.kidknowledge.imagepicker.PageNavigator;
import com.ximalaya.ting.android.kidknowledge.imagepicker.preview.ImagePreviewActivity;
import com.ximalaya.ting.android.kidknowledge.imagepicker.preview.PreviewImageFragment;
import com.ximalaya.ting.android.permissions.PermissionAspect;
import com.ximalaya.ting.android.permissions.Permissions;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class ImagePickerController implements NoProguard {

    private static final String TAG = ImagePickerController.class.getSimpleName();

    private Fragment fragment;
    private Activity activity;

    private OnFinishCallback onFinishCallback;

    /**
     * Collects the final paths of the current run and is the list handed to onFinish.
     */
    private List<String> currentPhotos = new ArrayList<>();
    private boolean imageQuality = false;

    /**
     * cropFile is the file of the current crop round, replaced by the output file that cropToFile
     * returns; cropPath keeps the source path that round was started from.
     */
    private File cropFile;
    private String cropPath;
    /**
     * Edge length passed both to cropToFile and to the media-store insert of the cropped file.
     */
    private static final int CROP_SIZE = 800;

    /**
     * Paths still waiting to be cropped, in pick order; filled by parseResults or the camera
     * branch and drained one per round by processNextCrop.
     */
    protected LinkedBlockingQueue<String> cropQueue = new LinkedBlockingQueue<>();


    /**
     * Runs right after each onFinish. currentPhotos gets a new list instead of being cleared, so
     * the list the callback already received is left intact.
     */
    private void resetState() {
        currentPhotos = new ArrayList<>();
        imageQuality = false;
        cropFile = null;
        cropPath = null;
        cropQueue.clear();
    }

    /**
     * Keeps the caller's list itself rather than a copy; picked or cropped paths are later
     * appended to it, and it is the list that onFinish receives.
     */
    public void setCurrentPhotos(List<String> photos) {
        currentPhotos = photos;
    }

    /**
     * The photos come from parseResults, which has already queued every path, so the confirm
     * button only starts the crop loop on that queue. Cancel adds the uncropped paths and finishes
     * at once. Without a callback, nothing is reset and the queued paths stay until the next
     * parseResults clears them.
     */
    public void showCropOrOriginal(final List<String> photos) {
        Activity host = null;
        if ((fragment == null || fragment.getActivity() == null)) {
            host = activity;
        } else {
            host = fragment.getActivity();
        }
        if (host == null) {
            return;
        }
        new KidDialog.Builder(fragment != null ? fragment.getActivity() : activity).setTitle("是否要裁剪图片").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processNextCrop();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPhotos.addAll(photos);
                if (onFinishCallback != null) {
                    onFinishCallback.onFinish(currentPhotos, imageQuality);
                    resetState();
                }
            }
        }).buildAndShow();
    }

    // The permission request is applied through the annotation.
    @Permissions(permissions = Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode = 291, required = true)
    public void openGallery(Fragment fragment, int photoCount) throws Throwable {
    }

    // The permission request is applied through the annotation.
    @Permissions(permissions = Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode = 291, required = true)
    public void openGallery(Activity activity, int photoCount) throws Throwable {
        // Describes this call to the aspect (this, activity and the boxed photoCount) using the
        // static part made in the static block below.
        JoinPoint joinPoint = Factory.makeJP(JP_OPEN_GALLERY_ACTIVITY, this, this, activity, Conversions.intObject(photoCount));
        // Reads the Permissions annotation by reflection on the first call and caches it in a
        // static field for later calls.
        Annotation ann = openGalleryAnnotation;
        if (ann == null) {
            ann = ImagePickerController.class.getDeclaredMethod("openGallery", Activity.class, int.class).getAnnotation(Permissions.class);
            openGalleryAnnotation = ann;
        }
        PermissionAspect.getInstance().checkPermission(new ImagePickerTask(new Object[]{this, activity, Conversions.intObject(photoCount), joinPoint}).linkClosureAndJoinPoint(69648), (Permissions) ann);
    }

    private static final JoinPoint.StaticPart JP_OPEN_GALLERY_ACTIVITY;
    private static Annotation openGalleryAnnotation;

    static {
        // Runs once per class load; the signature strings describe openGallery(Activity, int) for
        // the join point passed to the aspect.
        Factory factory = new Factory("ImagePickerController.java", ImagePickerController.class);
        JP_OPEN_GALLERY_ACTIVITY = factory.makeSJP("method-execution", factory.makeMethodSig("1", "openGallery", "com.ximalaya.kidknowledge.utils.ImagePickerController", "android.app.Activity:int", "activity:photoCount", "java.lang.Throwable", "void"), 122);
    }

    // Body of openGallery(Activity, int), run by the permission advice once storage access is granted: the
    // multi-image selector answers with request code 8 to this activity, which also shows the crop prompt.
    static final void launch(ImagePickerController controller, Activity activity, int photoCount, JoinPoint joinPoint) {
        // Keeping the activity here lets showCropOrOriginal and processNextCrop use it when no
        // fragment is set.
        controller.activity = activity;
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MAX_SELECT_COUNT, photoCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT_MODE, MultiImageSelectorActivity.SELECT_MODE_MULTI);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        activity.startActivityForResult(intent, 8);
    }

    /**
     * Returns true when the request code is one of the three handled here (8 picker, 2 camera,
     * 10003 crop), so the host can stop dispatching, and false for any other code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode = " + requestCode);
        // image picker result
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // IS_CAMERA true starts cropping at once without asking. Otherwise the gallery
                    // paths go through the crop-or-keep dialog, and an empty pick shows nothing.
                    boolean needCrop = data.getBooleanExtra("IS_CAMERA", false);
                    // 拍照
                    if (needCrop) {
                        parseResults(data);
                        processNextCrop();
                    } else { // 相册
                        List<String> photos = parseResults(data);
                        if (photos != null && photos.size() > 0) {
                            showCropOrOriginal(photos);
                        }
                    }
                }
            } else {
                Log.e(TAG, "resultCode = " + resultCode);
            }
            return true;
        } else if (requestCode == 2) { // camera result
            // Expects cropFile from an earlier round. Only that file's path is queued, replacing
            // anything still pending, so the next crop round works on just this image.
            if (cropFile.exists()) {
                cropQueue.clear();
                String path = cropFile.getAbsolutePath();
                try {
                    cropQueue.put(path);
                } catch (InterruptedException e) {
                    Log.e(TAG, "ex");
                }
                processNextCrop();
            }
            return true;
        } else if (requestCode == 10003) { // crop result
            // Whether the crop succeeds, leaves no file, or is
            // cancelled, each round adds the cropped file or else the non-empty source path, and
            // the run moves on.
            if (resultCode == Activity.RESULT_OK) {
                // Here cropFile is the output file returned by cropToFile, while cropPath is the
                // source, so a missing output falls back to the uncropped image. Example: three
                // gallery images with cropping confirmed run three rounds, each adding one path
                // before the next poll, so onFinish gets three paths, or fewer only when a round's
                // source path is empty and no cropped file exists.
                if (cropFile.exists()) {
                    Log.i(TAG, "crop result " + cropFile.getAbsolutePath());
                    currentPhotos.add(cropFile.getAbsolutePath());
                    MediaUtils.insertImageToMediaStore(BaseApplication.getInstance(), cropFile.getAbsolutePath(), CROP_SIZE, CROP_SIZE);
                } else {
                    Log.i(TAG, "crop cancel result 1 " + cropFile.getAbsolutePath());
                    if (!TextUtils.isEmpty(cropPath)) {
                        currentPhotos.add(cropPath);
                    }
                }
            } else {
                Log.i(TAG, "crop cancel result 2 " + cropFile.getAbsolutePath());
                if (!TextUtils.isEmpty(cropPath)) {
                    currentPhotos.add(cropPath);
                }
            }
            processNextCrop();
            return true;
        }
        return false;
    }

    /**
     * Each call polls one path and starts its crop. The crop result is handled under request code
     * 10003, which calls this method again, so the queue drains one image per round; once it is
     * empty, the collected currentPhotos go to onFinish.
     */
    private void processNextCrop() {
        if (cropQueue != null) {
            Log.i(TAG, " pollCrop size = " + cropQueue.size());
        }
        String path = cropQueue.poll();
        if (path != null) {
            // cropPath keeps the source, while cropFile is replaced just below by the file
            // cropToFile returns; the result branch needs both.
            cropFile = new File(path);
            cropPath = path;
            if (fragment != null) {
                cropFile = MediaUtils.cropToFile(fragment, StorageUtils.getUriForFile(MainApplication.getInstance(), cropFile), CROP_SIZE);
            } else {
                cropFile = MediaUtils.cropToFile(activity, StorageUtils.getUriForFile(MainApplication.getInstance(), cropFile), CROP_SIZE);
            }
        } else {
            // Without a callback, the collected paths and state are kept rather than reset.
            if (this.onFinishCallback != null) {
                this.onFinishCallback.onFinish(currentPhotos, imageQuality);
                resetState();
            }
        }
    }


    /**
     * Clears the queue first, so paths from an unfinished run are dropped. Every returned path is
     * also queued; with no picked-images extra, both stay empty. imageQuality is overwritten on each
     * call and reaches onFinish as isOriginal.
     */
    private List<String> parseResults(Intent data) {
        cropQueue.clear();
        List<String> photos = new ArrayList<>();
        ArrayList<String> pickedPaths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_SELECT_RESULT);
        imageQuality = data.getBooleanExtra("IMAGE_QUALITY_KEY", false);
        if (pickedPaths != null) {
            Log.i(TAG, "getPhotoInfo jsonResult =" + pickedPaths.size());
            for (String url : pickedPaths) {
                photos.add(url);
                try {
                    // The queue has no capacity bound, so put never waits for space; an interrupt
                    // only logs, and that path is not queued.
                    cropQueue.put(url);
                } catch (InterruptedException e) {
                    Log.e(TAG, "ex");
                }
            }
        }
        return photos;
    }

    /**
     * Counts entries that are neither null nor empty; a null list counts as 0.
     */
    private int countNonEmptyPhotos() {
        int count = 0;
        if (currentPhotos != null) {
            for (int i = 0; i < currentPhotos.size(); i++) {
                if (!TextUtils.isEmpty(currentPhotos.get(i))) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setOnFinishCallback(OnFinishCallback onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    /**
     * photos is the currentPhotos list itself; isOriginal is the IMAGE_QUALITY_KEY flag from the
     * last picker result.
     */
    public interface OnFinishCallback {
        void onFinish(List<String> photos, boolean isOriginal);
    }

    public static void previewImage(@NonNull Context context, @NonNull String imageUrl) {
        List<String> imageUrls = new ArrayList<>(1);
        imageUrls.add(imageUrl);
        previewImage(context, imageUrls, 0);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start the
     * preview. The urls travel as a String array along with the starting index, which is not
     * range-checked here.
     */
    public static void previewImage(@NonNull Context context, @NonNull List<String> imageUrls, int currentPosition) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        String[] _imageUrls = imageUrls.toArray(new String[0]);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IntentExtKeyStrArrImageUrls", _imageUrls);
        intent.putExtra("IntentExtKeyIntCurrentIndex", currentPosition);
        context.startActivity(intent);
    }

    /**
     * android.R.id.content is the activity's content root, so the preview fragment is laid over
     * the activity's content.
     */
    public static void previewImage(@NonNull FragmentManager fragmentManager, @NonNull String imageUrl) {
        previewImage(fragmentManager, android.R.id.content, imageUrl);
    }

    public static void previewImage(@NonNull FragmentManager fragmentManager, @IdRes int contentFrameLayoutContainerId, @NonNull String imageUrl) {
        List<String> imageUrls = new ArrayList<>(1);
        imageUrls.add(imageUrl);
        previewImage(fragmentManager, contentFrameLayoutContainerId, imageUrls, 0, null);
    }

    public static void previewImage(@NonNull FragmentManager fragmentManager, @IdRes int contentFrameLayoutContainerId, @NonNull String imageUrl, @Nullable PageNavigator pageNavigator) {
        List<String> imageUrls = new ArrayList<>(1);
        imageUrls.add(imageUrl);
        previewImage(fragmentManager, contentFrameLayoutContainerId, imageUrls, 0, pageNavigator);
    }

    public static void previewImage(@NonNull FragmentManager fragmentManager, @NonNull List<String> imageUrls, int currentPosition) {
        previewImage(fragmentManager, android.R.id.content, imageUrls, currentPosition);
    }

    public static void previewImage(@NonNull FragmentManager fragmentManager, @IdRes int contentFrameLayoutContainerId, @NonNull List<String> imageUrl, int currentPosition) {
        previewImage(fragmentManager, contentFrameLayoutContainerId, imageUrl, currentPosition, null);
    }

    /**
     * Hands the fragment a new ArrayList copy, so later changes to the caller's list do not reach
     * it. The click handler removes this same fragment instance. Both transactions use
     * commitAllowingStateLoss, so they do not throw after the host has saved its state, but such a
     * change can be lost on restore.
     */
    public static void previewImage(@NonNull FragmentManager fragmentManager, @IdRes int contentFrameLayoutContainerId, @NonNull List<String> imageUrls, int currentPosition, @Nullable PageNavigator pageNavigator) {
        PreviewImageFragment previewImageFragment = PreviewImageFragment.newInstance(currentPosition, new ArrayList<>(imageUrls));
        previewImageFragment.setListener(pageNavigator);
        previewImageFragment.setCustomClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.beginTransaction().remove(previewImageFragment).commitAllowingStateLoss();
            }
        });
        fragmentManager.beginTransaction().add(contentFrameLayoutContainerId, previewImageFragment).commitAllowingStateLoss();
    }
}
