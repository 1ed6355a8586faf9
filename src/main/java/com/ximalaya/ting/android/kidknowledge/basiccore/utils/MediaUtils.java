/*
 * Starts camera capture, gallery picking and square cropping for an activity or fragment caller,
 * and turns file and content uris into FileProvider uris on API 24 and up. getFromCamera and
 * getFromPhotos launch nothing themselves: each builds an AspectJ join point and a closure holding
 * its arguments, reads its own @Permissions annotation once by reflection, and hands both to
 * PermissionAspect.checkPermission. When that proceeds, the closure's run calls launchCamera or
 * launchPhotos. Results reach the caller's onActivityResult under request codes 10001 for the
 * camera, 10002 for the picker and 10003 for a crop. Crop intents carry their output uri in the
 * "output" extra, and addClipDataFromOutput copies it into ClipData so the uri grant flags reach
 * it.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.permissions.PermissionAspect;
import com.ximalaya.ting.android.permissions.Permissions;

import java.io.File;
import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MediaUtils {
    /**
     * Must equal the authority of the FileProvider declared in the app manifest;
     * FileProvider.getUriForFile throws IllegalArgumentException when no provider with this
     * authority covers the file.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.ximalaya.ting.android.kidknowledge.fileprovider";
    /**
     * Appended to a millisecond timestamp by cropToFile to name its output, so 123456 becomes
     * "123456.jpg".
     */
    public static final String JPG_SUFFIX = ".jpg";

    public MediaUtils() {
    }

    /**
     * Launches the system crop action on uri with a 1:1 aspect and an 800x800 result written to
     * out; the result reaches the fragment under request code 10003. A null uri only shows a
     * toast. Any exception while building or starting the intent, such as no activity handling the
     * crop action, is printed and swallowed, so the caller then gets no result. Unlike the
     * Activity overload, no return-data, scale or outputFormat extras are sent.
     */
    public static void cropImage(Fragment caller, Uri uri, File out) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if(uri == null) {
            Toast.makeText(caller.getContext(), "裁剪的图片不能为空", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // toSafeUri turns a content or file uri into a FileProvider uri on API 24 and up,
                // so the crop app can open the source under the grant flags below.
                intent.setDataAndType(toSafeUri(caller.getContext(), uri), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 800);
                intent.putExtra("outputY", 800);
                intent.putExtra("output", getFileUri(out));
                // The grant flags give the crop activity read and write access to the intent's data
                // uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Must come after the output extra is set: it reads that extra back into ClipData
                // so the grant flags also cover the output uri, which an extra alone does not
                // receive.
                addClipDataFromOutput(intent);
                caller.startActivityForResult(intent, 10003);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same crop as the Fragment overload, plus extras asking for no inline bitmap, scaling up
     * small sources and JPEG output; the result comes to this activity under request code 10003.
     */
    public static void cropImage(Activity callAvatarActivity, Uri uri, File out) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if(uri == null) {
            Toast.makeText(callAvatarActivity, "裁剪的图片不能为空", Toast.LENGTH_SHORT).show();
        } else {
            try {
                intent.setDataAndType(toSafeUri(callAvatarActivity, uri), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 800);
                intent.putExtra("outputY", 800);
                intent.putExtra("output", getFileUri(out));
                intent.putExtra("return-data", false);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                // CompressFormat.toString() yields the enum constant name, here "JPEG".
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Also needed here so the output uri, not only the data uri, gets the grants added
                // above.
                addClipDataFromOutput(intent);
                callAvatarActivity.startActivityForResult(intent, 10003);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * On API 24 and up, a content uri is resolved to a file path through its _data column and
     * rewrapped as a FileProvider uri, and a file uri is rewrapped the same way. Below API 24,
     * when the lookup gives no path, and when any step throws, the input comes back unchanged,
     * null included.
     */
    public static Uri toSafeUri(Context context, Uri uri) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The scheme test uses contains, not equals, so any scheme with "content" in it
                // takes this branch.
                if(uri != null && uri.getScheme() != null && uri.getScheme().contains("content")) {
                    try {
                        String[] projection = new String[]{"_data"};
                        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                        String filePath = null;
                        if(cursor != null) {
                            try {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(projection[0]);
                                filePath = cursor.getString(columnIndex);
                            } finally {
                                // The finally closes the cursor even when the read throws; that
                                // exception then reaches the catch below and uri stays as given.
                                cursor.close();
                            }
                        }

                        // Only a found path replaces uri; a null _data value keeps the content
                        // uri.
                        if(filePath != null) {
                            uri = getProviderUri(context, new File(filePath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(uri != null && uri.getScheme() != null && uri.getScheme().contains("file") && uri.getPath() != null) {
                    // getFileUri uses the application context and, at this API level, gives a
                    // FileProvider uri for the same path.
                    uri = getFileUri(new File(uri.getPath()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    /**
     * Uses the BaseApplication singleton as context, so no caller context is needed; the API 24
     * split is the same as in toSafeUri.
     */
    public static Uri getFileUri(File file) {
        BaseApplication mainApplication = BaseApplication.getInstance();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N?getProviderUri(mainApplication, file):Uri.fromFile(file);
    }

    /**
     * Same as getFileUri(File) but with the caller's context instead of the application's.
     */
    public static Uri getFileUri(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N?getProviderUri(context, file):Uri.fromFile(file);
    }

    /**
     * getUriForFile throws IllegalArgumentException when file lies outside the paths configured
     * for this provider.
     */
    private static Uri getProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * Grant flags apply to an intent's data and ClipData uris but not to extras, so without this
     * the target app cannot write the output uri. A missing or non-Uri output extra leaves the
     * intent unchanged, and below API 24 nothing is done.
     */
    public static void addClipDataFromOutput(Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri output = null;

            try {
                // An extra of another Parcelable type fails this cast; the exception is ignored
                // and output stays null.
                output = (Uri)intent.getParcelableExtra("output");
            } catch (ClassCastException e) {
                ;
            }

            if(output != null) {
                // newRawUri with an empty label holds the uri without querying its MIME type.
                ClipData clip = ClipData.newRawUri("", output);
                intent.setClipData(clip);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

    }

    /**
     * Static description of getFromCamera(Fragment, File), set in the static block and passed to
     * Factory.makeJP on every call.
     */
    private static final JoinPoint.StaticPart JP_CAMERA_FRAGMENT;
    private static Annotation cameraFragmentAnnotation;
    /**
     * Static description of getFromCamera(Activity, File), set in the static block.
     */
    private static final JoinPoint.StaticPart JP_CAMERA_ACTIVITY;
    private static Annotation cameraActivityAnnotation;
    // Looked up reflectively by its name to read its permission annotation.
    @Permissions(
            permissions = {"android.permission.CAMERA","android.permission.WRITE_EXTERNAL_STORAGE"},
            needJoinPoint = true
    )
    public static void getFromCamera(Fragment fragment, File output) {
        try {
            // this and target are null because the method is static; fragment and output become
            // the join point's arguments.
            JoinPoint joinPoint = Factory.makeJP(JP_CAMERA_FRAGMENT, null, null, fragment, output);
            PermissionAspect aspect = PermissionAspect.getInstance();
            // This order fixes the indices CameraFragmentInvoker casts: 0 fragment, 1 output, 2
            // join point; reordering breaks those casts.
            Object[] state = new Object[]{fragment, output, joinPoint};
            // Linking makes proceed on the returned join point call this closure's run, and
            // through it launchCamera.
            ProceedingJoinPoint ajcPJP = new CameraFragmentInvoker(state).linkClosureAndJoinPoint(65536);
            Annotation ann = cameraFragmentAnnotation;
            // The lookup by name and parameter types runs only while the field is null; renaming
            // the method or changing its parameters makes getDeclaredMethod throw
            // NoSuchMethodException.
            if(ann == null) {
                ann = MediaUtils.class.getDeclaredMethod("getFromCamera", new Class[]{Fragment.class, File.class}).getAnnotation(Permissions.class);
                cameraFragmentAnnotation = ann;
            }

            aspect.checkPermission(ajcPJP, (Permissions)ann);
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so any Throwable from the steps above, checked ones
            // included, propagates unwrapped; the throw keyword here only satisfies Java's flow
            // rules.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Body run through CameraFragmentInvoker after the permission check: starts the image-capture
     * intent with output as its target under request code 10001. Any failure, such as no camera
     * app, is printed and shown as a toast through the application context, since the fragment's
     * context may be gone.
     */
    static final void launchCamera(Fragment fragment, File output, JoinPoint jPoint) {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Passes the uri StorageUtils.getUriForFile gives for output; the caller then reads
            // the photo from output.
            intent.putExtra("output", StorageUtils.getUriForFile(fragment.getContext(), output));
            fragment.startActivityForResult(intent, 10001);
        } catch (Exception e) {
            Toast.makeText(BaseApplication.getInstance(), "此设备未开启照相权限或没有该功能", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    // Looked up reflectively by its name to read its permission annotation.
    @Permissions(
            permissions = {"android.permission.CAMERA","android.permission.WRITE_EXTERNAL_STORAGE"},
            needJoinPoint = true
    )
    public static void getFromCamera(Activity activity, File output) {
        try {
            // Same join-point setup as the Fragment overload, with activity as the first argument.
            JoinPoint joinPoint = Factory.makeJP(JP_CAMERA_ACTIVITY, null, null, activity, output);
            PermissionAspect aspect = PermissionAspect.getInstance();
            // Indices must match CameraActivityInvoker: 0 activity, 1 output, 2 join point.
            Object[] state = new Object[]{activity, output, joinPoint};
            ProceedingJoinPoint ajcPJP = new CameraActivityInvoker(state).linkClosureAndJoinPoint(65536);
            Annotation ann = cameraActivityAnnotation;
            if(ann == null) {
                // Activity.class selects this overload rather than the Fragment one, so each
                // overload caches its own annotation.
                ann = MediaUtils.class.getDeclaredMethod("getFromCamera", Activity.class, File.class).getAnnotation(Permissions.class);
                cameraActivityAnnotation = ann;
            }

            aspect.checkPermission(ajcPJP, (Permissions)ann);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Activity counterpart of launchCamera(Fragment, ...); the result comes to this activity under
     * request code 10001.
     */
    static final void launchCamera(Activity activity, File output, JoinPoint jPoint) {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("output", StorageUtils.getUriForFile(activity, output));
            activity.startActivityForResult(intent, 10001);
        } catch (Exception e) {
            Toast.makeText(BaseApplication.getInstance(), "此设备未开启照相权限或没有该功能", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Static description of getFromPhotos(Fragment), set in the static block.
     */
    private static final JoinPoint.StaticPart JP_PHOTOS_FRAGMENT;
    private static Annotation photosFragmentAnnotation;
    /**
     * Static description of getFromPhotos(Activity), set in the static block.
     */
    private static final JoinPoint.StaticPart JP_PHOTOS_ACTIVITY;
    private static Annotation photosActivityAnnotation;
    // Looked up reflectively by its name to read its permission annotation.
    @Permissions(
            permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"},
            needJoinPoint = true
    )
    public static void getFromPhotos(Fragment fragment) {
        try {
            // Only fragment is passed as an argument, matching the method's single parameter.
            JoinPoint joinPoint = Factory.makeJP(JP_PHOTOS_FRAGMENT, null, null, fragment);
            PermissionAspect aspect = PermissionAspect.getInstance();
            // Two entries, cast by PhotosFragmentInvoker as 0 fragment and 1 join point.
            Object[] state = new Object[]{fragment, joinPoint};
            ProceedingJoinPoint ajcPJP = new PhotosFragmentInvoker(state).linkClosureAndJoinPoint(65536);
            Annotation ann = photosFragmentAnnotation;
            if(ann == null) {
                ann = MediaUtils.class.getDeclaredMethod("getFromPhotos", new Class[]{Fragment.class}).getAnnotation(Permissions.class);
                photosFragmentAnnotation = ann;
            }

            // The permission set checked here is WRITE_EXTERNAL_STORAGE only, unlike
            // getFromCamera.
            aspect.checkPermission(ajcPJP, (Permissions)ann);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Starts ACTION_PICK for any image type; the chosen item's uri comes back as the result
     * intent's data under request code 10002. Failures are only printed, so the caller gets no
     * result and no toast.
     */
    static final void launchPhotos(Fragment fragment, JoinPoint jPoint) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.PICK");
            intent.setType("image/*");
            fragment.startActivityForResult(intent, 10002);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Looked up reflectively by its name to read its permission annotation.
    @Permissions(
            permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"},
            needJoinPoint = true
    )
    public static void getFromPhotos(Activity activity) {
        try {
            JoinPoint joinPoint = Factory.makeJP(JP_PHOTOS_ACTIVITY, null, null, activity);
            PermissionAspect aspect = PermissionAspect.getInstance();
            // PhotosActivityInvoker casts 0 as activity and 1 as join point.
            Object[] state = new Object[]{activity, joinPoint};
            ProceedingJoinPoint ajcPJP = new PhotosActivityInvoker(state).linkClosureAndJoinPoint(65536);
            Annotation ann = photosActivityAnnotation;
            if(ann == null) {
                ann = MediaUtils.class.getDeclaredMethod("getFromPhotos", new Class[]{Activity.class}).getAnnotation(Permissions.class);
                photosActivityAnnotation = ann;
            }

            aspect.checkPermission(ajcPJP, (Permissions)ann);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Activity counterpart of launchPhotos(Fragment, ...), with its result in this activity under
     * request code 10002.
     */
    static final void launchPhotos(Activity activity, JoinPoint jPoint) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.PICK");
            intent.setType("image/*");
            activity.startActivityForResult(intent, 10002);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a crop of uri into a new cache file and returns that file at once, before the crop
     * app has written to it; read it once onActivityResult reports request code 10003. size sets
     * both output width and height, so 300 gives 300x300. Unlike cropImage, uri is sent without
     * toSafeUri and no exception is caught, so a missing crop handler throws to the caller.
     */
    public static File cropToFile(Activity activity, Uri uri, int size) {
        // The name is the current time in milliseconds plus .jpg, so two calls in the same
        // millisecond get the same name.
        File croppedFile = StorageUtils.createCacheFile((System.currentTimeMillis()) + JPG_SUFFIX);
        Intent intentc = new Intent("com.android.camera.action.CROP");
        intentc.setDataAndType(uri, "image/*");
        intentc.putExtra("output", getFileUri(croppedFile));
        intentc.putExtra("crop", "true");
        // The aspect pair sent depends only on whether Build.MANUFACTURER contains this string;
        // all other devices get 1:1.
        if(Build.MANUFACTURER.contains("HUAWEI")) {
            intentc.putExtra("aspectX", 9998);
            intentc.putExtra("aspectY", 9999);
            Log.d("super", "这个是华为手机----");
        } else {
            intentc.putExtra("aspectX", 1);
            intentc.putExtra("aspectY", 1);
            Log.d("super", "这个是LowB手机---");
        }

        intentc.putExtra("outputX", size);
        intentc.putExtra("outputY", size);
        intentc.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentc.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Must run after the output extra is set, since it copies that extra into ClipData.
        addClipDataFromOutput(intentc);
        activity.startActivityForResult(intentc, 10003);
        return croppedFile;
    }

    /**
     * Fragment counterpart of cropToFile(Activity, ...), with the same early return of the file
     * and the same size rule.
     */
    public static File cropToFile(Fragment fragment, Uri uri, int size) {
        File croppedFile = StorageUtils.createCacheFile((System.currentTimeMillis()) + JPG_SUFFIX);
        Intent intentc = new Intent("com.android.camera.action.CROP");
        intentc.setDataAndType(uri, "image/*");
        intentc.putExtra("output", getFileUri(croppedFile));
        intentc.putExtra("crop", "true");
        if(Build.MANUFACTURER.contains("HUAWEI")) {
            intentc.putExtra("aspectX", 9998);
            intentc.putExtra("aspectY", 9999);
            Log.d("super", "这个是华为手机----");
        } else {
            intentc.putExtra("aspectX", 1);
            intentc.putExtra("aspectY", 1);
        }

        intentc.putExtra("outputX", size);
        intentc.putExtra("outputY", size);
        intentc.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentc.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        addClipDataFromOutput(intentc);
        // startActivityFromFragment on the host activity delivers the result to this fragment;
        // getActivity() is null for a detached fragment, which makes this call throw
        // NullPointerException.
        fragment.getActivity().startActivityFromFragment(fragment, intentc, 10003);
        return croppedFile;
    }

    /**
     * Inserts a MediaStore row pointing at path with JPEG type and the given size, and returns
     * resolver.insert's result, which may be null. A null context or empty path returns Uri.EMPTY
     * instead, so callers must check for both. The parameters come as height then width, the
     * reverse of the order the columns are put below.
     */
    public static Uri insertImageToMediaStore(Context context, String path, int height, int width) {
        if(context != null && !TextUtils.isEmpty(path)) {
            Log.d(TextFormatUtils.TAG, "writeImageToContextProvider path = " + path);
            // The capacity of 4 matches the four columns put below.
            ContentValues values = new ContentValues(4);
            values.put("_data", path);
            values.put("mime_type", "image/jpeg");
            values.put("width", Integer.valueOf(width));
            values.put("height", Integer.valueOf(height));
            ContentResolver resolver = context.getContentResolver();
            String defaultStorage = Environment.getExternalStorageState();
            // In any other state the row goes to internal storage.
            if(defaultStorage.equals(Environment.MEDIA_MOUNTED)) {
                Log.d(TextFormatUtils.TAG, "writeImageToContextProvider EXTERNAL_CONTENT_URI path = " + path);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if(uri != null) {
                    Log.d(TextFormatUtils.TAG, "writeImageToContextProvider EXTERNAL_CONTENT_URI uri = " + uri.toString());
                }

                return uri;
            } else {
                Log.d(TextFormatUtils.TAG, "writeImageToContextProvider INTERNAL_CONTENT_URI path = " + path);
                return resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
            }
        } else {
            return Uri.EMPTY;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at runtime and the original
        // throwable is thrown as is; callers infer T as RuntimeException, which lets them write
        // throw sneakyThrow(...) without a throws clause.
        throw (T) thrown;
    }

    static {
        // Join-point signatures of getFromCamera and getFromPhotos, as advice reads them.
        Factory factory = new Factory("MediaUtils.java", MediaUtils.class);
        // Parameter types are colon-separated qualified names with parameter names in the same
        // order, such as "androidx.fragment.app.Fragment:java.io.File" with "fragment:output";
        // changing a method's parameters means changing its string here. These finals are set
        // during class initialization, before any static method above can run.
        JP_CAMERA_FRAGMENT = factory.makeSJP("method-execution", factory.makeMethodSig("9", "getFromCamera", "com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils", "androidx.fragment.app.Fragment:java.io.File", "fragment:output", "", "void"), 172);
        JP_CAMERA_ACTIVITY = factory.makeSJP("method-execution", factory.makeMethodSig("9", "getFromCamera", "com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils", "android.app.Activity:java.io.File", "activity:output", "", "void"), 186);
        JP_PHOTOS_FRAGMENT = factory.makeSJP("method-execution", factory.makeMethodSig("9", "getFromPhotos", "com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils", "androidx.fragment.app.Fragment", "fragment", "", "void"), 200);
        JP_PHOTOS_ACTIVITY = factory.makeSJP("method-execution", factory.makeMethodSig("9", "getFromPhotos", "com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils", "android.app.Activity", "activity", "", "void"), 214);
    }
}
