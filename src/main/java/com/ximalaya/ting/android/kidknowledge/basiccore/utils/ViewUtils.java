/*
 * Static helpers for Android views and images. They size a ListView to fit all its adapter rows,
 * enlarge a view's touch area through its parent's TouchDelegate, read an image's EXIF rotation
 * and rewrite the image file rotated on a worker thread, and swap a ViewPager's scroller by
 * reflection. They also map adapter positions to visible ListView children, walk down first
 * children, look for DialogFragments in an activity's fragment managers, and set one padding edge.
 * The methods are independent; the only shared state is the static dialogCheckDisabled flag, which
 * hasOtherDialog reads.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import androidx.annotation.IntDef;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.List;

public class ViewUtils {
    /**
     * When set to true, hasOtherDialog and hasOpenDialog report true without looking at any
     * fragment; any caller can flip it, and it applies process-wide.
     */
    public static boolean dialogCheckDisabled;

    /**
     * The message has what 0 and no callback, and the Handler has no handleMessage override, so
     * handling it does nothing; it only puts one message on the given looper's queue.
     */
    public static void sendWakeMessage(Looper looper) {
        new Handler(looper).sendEmptyMessage(0);
    }

    /**
     * Despite the name, this also resizes the list, because fitListHeight writes the computed
     * height into the list's layout params.
     */
    public static int measureListHeight(ListView listView) {
        return fitListHeight(listView, listView.getAdapter(), null);
    }

    /**
     * Measures a freshly built view for every adapter position, adds the optional extra view and
     * one divider per row plus one, stores the sum as the list's layout height and returns it.
     * Example: 3 rows of 100px, divider 2px, no extra view gives 300 + 2 * 4 = 308. A null adapter
     * returns 0 and leaves the layout alone; otherwise the list must already have layout params.
     */
    public static int fitListHeight(ListView listView, ListAdapter adapter, View extraView) {
        if (adapter == null)
            return 0;
        int totalHeight = 0;
        int position = 0;
        while (true) {
            if (position >= adapter.getCount()) {
                if (extraView != null) {
                    // A measure spec of 0 means UNSPECIFIED with size 0, so the view reports its
                    // natural, unconstrained height.
                    extraView.measure(0, 0);
                    totalHeight += extraView.getMeasuredHeight();
                }
                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                layoutParams.height = totalHeight + listView.getDividerHeight() * (1 + adapter.getCount());
                listView.setLayoutParams(layoutParams);
                return layoutParams.height;
            } else {
                // Passing null as convertView makes the adapter build a new row view for each
                // position, so the cost grows with the item count.
                View itemView = adapter.getView(position, null, listView);
                itemView.measure(0, 0);
                totalHeight += itemView.getMeasuredHeight();
                position += 1;
            }
        }
    }

    /**
     * Same height computation as fitListHeight, using the list's own adapter, but nothing is
     * returned; with no adapter the list keeps its current height.
     */
    public static void fitListHeightWithHeader(ListView listView, View extraView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int height = 0;
        int i = 0;
        while (true) {
            if (i >= adapter.getCount()) {
                if (extraView != null) {
                    extraView.measure(0, 0);
                    height += extraView.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = height + listView.getDividerHeight() * (1 + adapter.getCount());
                listView.setLayoutParams(params);
                return;
            } else {
                View itemView = adapter.getView(i, null, listView);
                itemView.measure(0, 0);
                height += itemView.getMeasuredHeight();
                i += 1;
            }
        }
    }

    public static void expandTouchArea(final Context context, final View view, final int left, final int top, final int right, final int bottom) {
        // Posting defers the work until after layout, when getHitRect returns the view's real
        // bounds rather than an empty rect.
        view.post(new Runnable() {
            public void run() {
                if (context == null)
                    return;
                Rect hitRect = new Rect();
                view.getHitRect(hitRect);
                // Top and left move out by subtraction and bottom and right by addition, so
                // positive dp values always grow the area; each value is converted to pixels by
                // DensityUtils first.
                hitRect.top = (hitRect.top - DensityUtils.dpToPx(context, top));
                hitRect.bottom = (hitRect.bottom + DensityUtils.dpToPx(context, bottom));
                hitRect.right = (hitRect.right + DensityUtils.dpToPx(context, right));
                hitRect.left = (hitRect.left - DensityUtils.dpToPx(context, left));
                TouchDelegate touchDelegate = new TouchDelegate(hitRect, view);
                // Only a View parent can hold a delegate, and a parent holds just one, so
                // expanding a second child of the same parent replaces the first delegate.
                if (View.class.isInstance(view.getParent()))
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: rotate 90 gives 90, 180 gives 180 (its
     * case breaks out to the return after the switch), 270 gives 270. A missing tag, normal
     * orientation, any flip value or an IOException while reading the file gives 0.
     */
    public static int readExifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
            return 180;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void rotateImageFile(final String path, final int degrees, final RotateCallback callback) {
        // Runs on a new thread, so the file is rewritten off the caller's thread and the callback
        // fires on that worker thread, not the main thread.
        new Thread() {
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    File file = new File(path);
                    // A missing file or an undecodable image returns early, but the finally block
                    // below still calls the callback, so callers are told on every path.
                    if (!file.exists())
                        return;
                    Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if (source == null)
                        return;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    FileOutputStream stream = null;
                    Bitmap rotated = null;
                    try {
                        // If rotating runs out of memory the error is swallowed and rotated stays
                        // null, so the file keeps its original content.
                        rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                    } catch (OutOfMemoryError outOfMemoryError) {
                    }
                    if (rotated == null) {
                        // In this branch nothing is written; rotated points to the source only so
                        // the recycle steps below still free it.
                        rotated = source;
                    } else {
                        try {
                            // The same path is overwritten in place as a PNG, whatever the file's
                            // original format was.
                            stream = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (stream != null)
                            rotated.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        if (stream != null)
                            try {
                                stream.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // createBitmap can return the source itself when the matrix changes nothing
                    // (for example 0 degrees), so this check keeps the same bitmap from being
                    // recycled twice.
                    if (source != rotated)
                        source.recycle();
                    rotated.recycle();
                } finally {
                    if (callback != null)
                        callback.onComplete();
                }
            }
        }.start();
    }

    // Replaces ViewPager's private scroller through reflection
    public static void setViewPagerScroller(ViewPager viewPager, Scroller scroller) {
        // Looks up the private field "mScroller" on ViewPager; if the field is absent or cannot be
        // set, the exception is printed and the pager keeps its own scroller.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, scroller);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts an adapter position to a child index among the currently laid-out rows. Example:
     * first visible position 5 with 1 header makes position 6 map to index 6 - (5 - 1) = 2.
     * Returns null for a negative position, a null list, or a row that is off screen.
     */
    public static View getChildAtPosition(ListView listview, int position) {
        if ((position < 0) || (listview == null))
            return null;
        int count = position - (listview.getFirstVisiblePosition() - listview.getHeaderViewsCount());
        if ((count >= 0) && (count < listview.getChildCount()))
            return listview.getChildAt(count);
        return null;
    }

    public static void scrollToPositionIfHidden(ListView listView, int position) {
        // Adding the header count turns a data position into a list position, the numbering used
        // by the visible range and by setSelection.
        position += listView.getHeaderViewsCount();
        // Rows already on screen are left alone, so the list only jumps when the target is outside
        // the visible range.
        if ((position >= listView.getFirstVisiblePosition()) && (position <= listView.getLastVisiblePosition()))
            return;
        listView.setSelection(position);
    }

    /**
     * Returns the first child of the android.R.id.content container, which is the root view placed
     * by setContentView. Returns null when the window, decor view, content view or that child is
     * missing; a root that is not a ViewGroup fails the cast.
     */
    public static ViewGroup getContentRoot(Window window) {
        if (window == null)
            return null;
        ViewGroup viewGroup = (ViewGroup) window.getDecorView();
        if (viewGroup != null) {
            viewGroup = (ViewGroup) viewGroup.findViewById(android.R.id.content);
            if (viewGroup != null)
                return (ViewGroup) viewGroup.getChildAt(0);
        }
        return null;
    }

    /**
     * Returns null for a null view, a view that is not a ViewGroup, or an empty group.
     */
    public static View getFirstChild(View view) {
        if (view == null)
            return null;
        if (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
            if (view != null)
                return view;
        }
        return null;
    }

    /**
     * Goes two levels down through first children; null at any level, or a first child that is not
     * a ViewGroup, gives null.
     */
    public static View getFirstGrandChild(View view) {
        if (view == null)
            return null;
        view = getFirstChild(view);
        if (view == null)
            return null;
        if ((view instanceof ViewGroup)) {
            view = ((ViewGroup) view).getChildAt(0);
            if (view != null)
                return view;
        }
        return null;
    }

    /**
     * Returns true if any DialogFragment other than the given one is found among the activity's
     * fragments or one level down in their child managers. Passing null makes every DialogFragment
     * count. A null or finishing activity gives false.
     */
    public static boolean hasOtherDialog(FragmentActivity activity, DialogFragment dialogFragment) {
        if (dialogCheckDisabled)
            return true;
        if ((activity != null) && (!activity.isFinishing()) && (activity.getSupportFragmentManager() != null)) {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            if ((fragments != null) && (!fragments.isEmpty())) {
                // Top-level fragments are checked in full before any child manager is opened, so a
                // top-level dialog is found without walking children.
                for (Fragment fragment : fragments) {
                    if ((fragment instanceof DialogFragment) && (fragment != dialogFragment))
                        return true;
                }
                // Also look into the child fragments of every top-level fragment
                for (Fragment fragment : fragments) {
                    if (fragment == null)
                        continue;
                    FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                    if (childFragmentManager == null)
                        continue;
                    List<Fragment> childFragments = childFragmentManager.getFragments();
                    if ((childFragments == null) || (childFragments.isEmpty()))
                        continue;
                    for (Fragment childFragment : childFragments) {
                        if ((childFragment instanceof DialogFragment) && (childFragment != dialogFragment))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null exclusion means any DialogFragment counts as an open dialog.
     */
    public static boolean hasOpenDialog(FragmentActivity fragmentActivity) {
        return hasOtherDialog(fragmentActivity, null);
    }

    /**
     * Changes only the chosen edge and keeps the other three paddings; an edge value outside the
     * four constants does nothing.
     */
    public static void setPaddingByEdge(View view, int padding, @ViewUtils.LayoutMarker int edge) {
        if (view == null)
            return;
        switch (edge) {
            case PADDING_LEFT:
                view.setPadding(padding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                return;
            case PADDING_TOP:
                view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
                return;
            case PADDING_RIGHT:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), padding, view.getPaddingBottom());
                return;
            case PADDING_BOTTOM:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
                return;
            default:
                return;
        }
    }

    /**
     * Edge selectors for setPaddingByEdge, numbered 1 to 4 and grouped by the LayoutMarker
     * annotation below.
     */
    public static final int PADDING_LEFT = 0x00000001;
    public static final int PADDING_TOP = 0x00000002;
    public static final int PADDING_RIGHT = 0x00000003;
    public static final int PADDING_BOTTOM = 0x00000004;
    /**
     * Source retention means this check exists only for lint on the edge argument; at runtime any
     * int is accepted.
     */
    @IntDef({PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutMarker {

    }

    /**
     * Called once per rotateImageFile call, on its worker thread, whether the rotation succeeded
     * or not.
     */
    public interface RotateCallback {
        void onComplete();
    }
}
