/*
 * Lists the device's images from MediaStore on a worker thread, then on the main thread groups
 * them by parent directory and shows them in a grid. The first folder holds every image, and the
 * folder popup switches which folder's list the adapter draws. When showCamera is set, grid
 * position 0 is a camera tile, so grid positions run one ahead of shownImages. A tap reports a
 * single pick, toggles a path in resultList up to maxCount, or opens the camera behind a
 * permission check. Results go to the host activity when it implements Callbacks.
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ximalaya.commonaspectj.InflateAspect;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils;
import com.ximalaya.ting.android.kidknowledge.common.utils.R;
import com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.bean.Folder;
import com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.bean.ImageFile;
import com.ximalaya.ting.android.permissions.PermissionAspect;
import com.ximalaya.ting.android.permissions.Permissions;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The picture grid of the multi image selector: the device's pictures, newest first, optionally
 * behind a camera tile, filtered by folder. Picks are reported to the host through {@link Callbacks}.
 */
public class MultiImageSelectorFragment extends Fragment {

    /**
     * Request code that onActivityResult matches to pick out the camera's reply.
     */
    private static final int REQUEST_CAMERA = 100;
    /**
     * Format with one %d, filled with maxCount for the toast shown when the pick limit is reached.
     */
    private static final String MAX_SELECT_FORMAT = "最多选择%d张图片";
    /**
     * Display name of the first folder, the one that holds every loaded image.
     */
    private static final String ALL_FOLDERS = "所有图片";

    /**
     * Join point descriptions built once in the static block: inflateCall describes the inflate
     * call in onCreateView, and cameraExecution describes the execution of showCameraAction.
     * cameraAnnotation caches the Permissions annotation read by reflection.
     */
    private static final JoinPoint.StaticPart inflateCall;
    private static final JoinPoint.StaticPart cameraExecution;
    private static Annotation cameraAnnotation;

    static {
        Factory factory = new Factory("MultiImageSelectorFragment.java", MultiImageSelectorFragment.class);
        inflateCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 92);
        cameraExecution = factory.makeSJP("method-execution", factory.makeMethodSig("2", "showCameraAction",
                "com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.MultiImageSelectorFragment",
                "", "", "", "void"), 180);
    }

    /** What the host hears about picks. */
    public interface Callbacks {
        /**
         * Called in single mode with the tapped image's path; resultList is not changed.
         */
        void onSingleImageChosen(String path);

        /**
         * Called after the path has been added to resultList.
         */
        void onImageChecked(String path);

        void onImageUnchecked(String path);

        /**
         * Called only when the camera returned RESULT_OK, with the file the camera was told to
         * write.
         */
        void onCameraImageCaptured(File cameraImageFile);

        /**
         * Receives the folder's display name, not its path, after the grid has switched to that
         * folder.
         */
        void onDirectorySelected(String directoryName);
    }

    /**
     * Set only when the attached context implements Callbacks; while it is null, taps on pictures
     * change nothing and captures and folder choices go unreported.
     */
    private Callbacks callbacks;
    private int mode = MultiImageSelectorActivity.SELECT_MODE_MULTI;
    private int maxCount;
    private boolean showCamera;
    /**
     * Paths checked in multi mode, in the order they were picked; onViewCreated may replace it
     * with the caller's preselected list.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    /**
     * allImages keeps every loaded image; shownImages holds the current folder's images and is the
     * list the adapter reads.
     */
    private final List<ImageFile> allImages = new ArrayList<>();
    private final List<ImageFile> shownImages = new ArrayList<>();
    private final List<Folder> folders = new ArrayList<>();
    private final ImageGridAdapter adapter = new ImageGridAdapter();
    private GridView gridView;
    private PopupWindow.OnDismissListener folderDismissListener;
    /**
     * The file handed to the camera as its output, kept across the round trip so onActivityResult
     * can report it or delete it.
     */
    private File cameraFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            callbacks = (Callbacks) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.mis_fragment_multi_image;
        // The inflate is not called directly: a join point is built for it, and InflateAspect's
        // around advice runs it through FragmentCreateViewAction, which reaches
        // onCreateViewAdvised.
        JoinPoint joinPoint = Factory.makeJP(inflateCall, this, inflater,
                new Object[]{Conversions.intObject(layout), container, Conversions.booleanObject(false)});
        // Runtime exceptions from the advice pass through unchanged; any other throwable is
        // wrapped, so onCreateView need not declare it.
        try {
            return (View) InflateAspect.aspectOf().aroundInflate(new FragmentCreateViewAction(new Object[]{this, inflater,
                    Conversions.intObject(layout), container, Conversions.booleanObject(false), joinPoint})
                    .linkClosureAndJoinPoint(4112));
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    /** Target of FragmentCreateViewAction. */
    static View onCreateViewAdvised(MultiImageSelectorFragment fragment, LayoutInflater inflater, int resource,
                                    ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        // Inflates without attaching to the container, since onCreateView always passes false
        // here.
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments fall back to an empty bundle, so each setting takes its default: multi
        // mode, 9 picks, camera tile shown.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mode = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_COUNT_MODE, MultiImageSelectorActivity.SELECT_MODE_MULTI);
        maxCount = args.getInt(MultiImageSelectorActivity.EXTRA_MAX_SELECT_COUNT, 9);
        showCamera = args.getBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        ArrayList<String> defaults = args.getStringArrayList(MultiImageSelectorActivity.EXTRA_DEFAULT_LIST);
        // Preselected paths are used only in multi mode; in single mode resultList stays empty.
        if (mode == MultiImageSelectorActivity.SELECT_MODE_MULTI && defaults != null) {
            resultList = defaults;
        }
        gridView = view.findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                onItemClicked(position);
            }
        });
        // Loading starts only after the grid has its adapter, because setImages notifies that
        // adapter.
        loadImages();
    }

    private void loadImages() {
        // The resolver and main-thread handler are taken before the thread starts, so the worker
        // runs only the static query. setImages is posted back because it changes the lists the
        // adapter reads.
        final ContentResolver resolver = requireContext().getContentResolver();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFile> images = queryImages(resolver);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        setImages(images);
                    }
                });
            }
        }).start();
    }

    private static List<ImageFile> queryImages(ContentResolver resolver) {
        List<ImageFile> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        // Asks only for rows with a positive size, newest first by DATE_ADDED; the column indexes
        // 0, 1 and 2 below follow the projection's order.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list, so only the empty all-images folder is built.
        if (cursor == null) {
            return images;
        }
        // The cursor is closed even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose path is null or whose file no longer exists on disk.
                if (path != null && new File(path).exists()) {
                    images.add(new ImageFile(path, cursor.getString(1), cursor.getLong(2)));
                }
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    /** Shows the pictures and groups them into folders by their directory. */
    void setImages(List<ImageFile> images) {
        allImages.clear();
        allImages.addAll(images);
        // Folders are rebuilt from scratch, so a second call replaces the earlier grouping.
        folders.clear();
        Folder all = new Folder(ALL_FOLDERS, null);
        all.images.addAll(images);
        folders.add(all);
        // LinkedHashMap keeps folders in first-seen order, and since images arrive newest first,
        // each folder's cover is its newest image. Example: /a/1.jpg, /b/2.jpg, /a/3.jpg give
        // folder a (1 and 3, cover 1) and then folder b (2).
        Map<String, Folder> byPath = new LinkedHashMap<>();
        for (ImageFile image : images) {
            File parent = new File(image.getPath()).getParentFile();
            // An image with no parent directory stays in the all-images folder but joins no other.
            if (parent == null) {
                continue;
            }
            Folder folder = byPath.get(parent.getAbsolutePath());
            if (folder == null) {
                folder = new Folder(parent.getName(), parent.getAbsolutePath());
                folder.cover = image;
                byPath.put(folder.path, folder);
            }
            folder.images.add(image);
        }
        folders.addAll(byPath.values());
        // The grid opens on the all-images folder.
        showFolder(all);
    }

    private void showFolder(Folder folder) {
        shownImages.clear();
        shownImages.addAll(folder.images);
        adapter.notifyDataSetChanged();
    }

    private boolean isCameraTile(int position) {
        // Only position 0, and only when the tile is enabled; it stays first whichever folder is
        // shown.
        return showCamera && position == 0;
    }

    private void onItemClicked(int position) {
        if (isCameraTile(position)) {
            showCameraAction();
            return;
        }
        // getItem already removes the camera tile's offset, so position maps straight to the
        // image.
        ImageFile image = (ImageFile) adapter.getItem(position);
        if (image == null || callbacks == null) {
            return;
        }
        String path = image.getPath();
        // In multi mode, tapping a checked path unchecks it even at the limit. Tapping an
        // unchecked path is refused with a toast once resultList holds maxCount: with maxCount 9,
        // a tenth new pick only shows the message.
        if (mode == MultiImageSelectorActivity.SELECT_MODE_SINGLE) {
            callbacks.onSingleImageChosen(path);
        } else if (resultList.contains(path)) {
            resultList.remove(path);
            callbacks.onImageUnchecked(path);
        } else if (resultList.size() >= maxCount) {
            Toast.makeText(getContext(), String.format(Locale.getDefault(), MAX_SELECT_FORMAT, maxCount), Toast.LENGTH_SHORT).show();
        } else {
            resultList.add(path);
            callbacks.onImageChecked(path);
        }
        // Redraws so the checkmarks follow resultList.
        adapter.notifyDataSetChanged();
    }

    /** Opens the camera once the camera permission is granted. */
    @Permissions(permissions = {"android.permission.CAMERA"}, needJoinPoint = true)
    private void showCameraAction() {
        // PermissionAspect runs the body only after its camera check; the annotation is read by
        // reflection once, then cached. Any throwable from the check is printed and swallowed.
        try {
            JoinPoint joinPoint = Factory.makeJP(cameraExecution, this, this);
            Annotation ann = cameraAnnotation;
            if (ann == null) {
                ann = MultiImageSelectorFragment.class.getDeclaredMethod("showCameraAction").getAnnotation(Permissions.class);
                cameraAnnotation = ann;
            }
            PermissionAspect.getInstance().checkPermission(
                    new FragmentVoidAction(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648), (Permissions) ann);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /** Target of FragmentVoidAction: the body of showCameraAction. */
    static void runVoidAdvice(MultiImageSelectorFragment fragment, JoinPoint joinPoint) {
        fragment.openCamera();
    }

    private void openCamera() {
        Activity activity = getActivity();
        // A detached fragment has no activity to launch from, so nothing happens.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles the capture intent, a toast is shown instead of launching.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "没有系统相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses external cache when it is available and internal cache otherwise; the timestamp
        // gives each capture a new name.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        cameraFile = new File(dir, "multi_image_" + System.currentTimeMillis() + MediaUtils.JPG_SUFFIX);
        // The camera writes the full picture to the URI from MediaUtils.getFileUri; the flag
        // grants the camera app write access to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, MediaUtils.getFileUri(activity, cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // On success the file goes to the host; on cancel or failure, any file the camera left
        // behind is deleted.
        if (resultCode == Activity.RESULT_OK && cameraFile != null) {
            if (callbacks != null) {
                callbacks.onCameraImageCaptured(cameraFile);
            }
        } else if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
        }
    }

    /**
     * Takes effect only for popups opened after it is set, since each popup takes the listener
     * when it is created.
     */
    public void setFolderDismissListener(PopupWindow.OnDismissListener listener) {
        this.folderDismissListener = listener;
    }

    /** Drops the folder list over the grid; choosing a folder shows its pictures. */
    public void showFolderList() {
        final Context context = getContext();
        // Returns quietly before the view exists, because the popup anchors to the grid.
        if (context == null || gridView == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (Folder folder : folders) {
            // Each row shows the name followed by the count, so a folder of 12 images reads "name
            // (12)".
            names.add(folder.name + " (" + folder.images.size() + ")");
        }
        final ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        popup.setAnchorView(gridView);
        popup.setModal(true);
        popup.setOnDismissListener(folderDismissListener);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Folder folder = folders.get(position);
                showFolder(folder);
                if (callbacks != null) {
                    callbacks.onDirectorySelected(folder.name);
                }
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Draws the camera tile at position 0 when showCamera is set, followed by shownImages shifted
     * by one.
     */
    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Example: 5 images plus the camera tile make 6 cells, and position 3 maps to
            // shownImages index 2.
            return shownImages.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            if (isCameraTile(position)) {
                return null;
            }
            return shownImages.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when one is offered.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.mis_list_item_image, parent, false);
            ImageView imageView = view.findViewById(R.id.image);
            ImageView checkView = view.findViewById(R.id.checkmark);
            ImageFile image = (ImageFile) getItem(position);
            if (image == null) {
                // Clears any pending Glide load on a recycled cell, so an old picture cannot land
                // on the camera tile.
                Glide.with(imageView).clear(imageView);
                imageView.setImageResource(android.R.drawable.ic_menu_camera);
                checkView.setVisibility(View.GONE);
            } else {
                Glide.with(imageView).load(new File(image.getPath())).into(imageView);
                boolean multi = mode == MultiImageSelectorActivity.SELECT_MODE_MULTI;
                // The checkmark appears only in multi mode; its icon shows whether resultList
                // holds the path.
                checkView.setVisibility(multi ? View.VISIBLE : View.GONE);
                checkView.setImageResource(resultList.contains(image.getPath())
                        ? R.drawable.hybrid_btn_gallery_checked : R.drawable.hybrid_btn_gallery_check);
            }
            return view;
        }
    }
}
