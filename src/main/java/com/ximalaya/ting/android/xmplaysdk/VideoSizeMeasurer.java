/*
 * Computes the size a video view should take from its measure specs and from the video's width,
 * height, sample aspect ratio and rotation, under one of six aspect-ratio modes. Callers set the
 * video properties and the mode first, then call doMeasure with the specs, then read
 * getMeasuredWidth and getMeasuredHeight. The measured values stay in fields until the next
 * doMeasure. The view is held only through a WeakReference, so the measurer does not keep it
 * alive. getAspectRatioName maps a mode number to a localized label.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public final class VideoSizeMeasurer {

    /**
     * Mode numbers accepted by setAspectRatioMode and getAspectRatioName; any other value measures
     * like wrap-content when both specs are AT_MOST, and is named with the N_A string.
     */
    private static final int RATIO_MODE_ASPECT_FIT_PARENT = 0;
    private static final int RATIO_MODE_ASPECT_FILL_PARENT = 1;
    private static final int RATIO_MODE_ASPECT_WRAP_CONTENT = 2;
    private static final int RATIO_MODE_MATCH_PARENT = 3;
    private static final int RATIO_MODE_16_9_FIT_PARENT = 4;
    private static final int RATIO_MODE_4_3_FIT_PARENT = 5;

    private WeakReference<View> viewRef;
    private int videoWidth;
    private int videoHeight;
    /**
     * Sample aspect ratio; it is applied only when both parts are positive, so leaving them at 0
     * ignores it.
     */
    private int sarWidth;
    private int sarHeight;
    /**
     * Rotation in degrees; only exactly 90 and 270 change the result, by swapping the specs and
     * inverting the fixed 16:9 and 4:3 ratios.
     */
    private int videoRotation;
    private int measuredWidth;
    private int measuredHeight;

    private int aspectRatioMode = RATIO_MODE_ASPECT_FIT_PARENT;

    /**
     * Only a weak reference is kept, so getView returns null once the view has been
     * garbage-collected.
     */
    public VideoSizeMeasurer(View videoView) {
        viewRef = new WeakReference<>(videoView);
    }

    public View getView() {
        if (viewRef == null)
            return null;
        return viewRef.get();
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setSampleAspectRatio(int sarWidth, int sarHeight) {
        this.sarWidth = sarWidth;
        this.sarHeight = sarHeight;
    }

    public void setVideoRotation(int degree) {
        this.videoRotation = degree;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A quarter-turned video has its height bounded by the view's width spec, so the specs are
        // swapped and all later work is done in video orientation; the stored width and height
        // come out in that orientation too, and are not swapped back.
        if (videoRotation == 90 || videoRotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }

        // Fallback used when the video size is not yet positive: getDefaultSize gives the spec
        // size for AT_MOST and EXACTLY, or the video dimension for UNSPECIFIED.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (aspectRatioMode == RATIO_MODE_MATCH_PARENT) {
            // keep the raw measure specs
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
            // When both specs are only upper bounds, the aspect-ratio mode decides how the video
            // fits inside the box.
            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                float displayAspectRatio;
                switch (aspectRatioMode) {
                    case RATIO_MODE_16_9_FIT_PARENT:
                        // The fixed ratio is inverted for rotation because the specs were already
                        // swapped above.
                        displayAspectRatio = (videoRotation == 90 || videoRotation == 270) ? 9.0f / 16.0f : 16.0f / 9.0f;
                        break;
                    case RATIO_MODE_4_3_FIT_PARENT:
                        displayAspectRatio = (videoRotation == 90 || videoRotation == 270) ? 3.0f / 4.0f : 4.0f / 3.0f;
                        break;
                    case RATIO_MODE_MATCH_PARENT:
                        // will not reach, ignore
                    case RATIO_MODE_ASPECT_FIT_PARENT:
                    case RATIO_MODE_ASPECT_FILL_PARENT:
                    case RATIO_MODE_ASPECT_WRAP_CONTENT:
                    default:
                        // Example: a 1280x720 video with SAR 4:3 gives 1.778 * 4 / 3 = 2.37.
                        displayAspectRatio = (float) this.videoWidth / (float) this.videoHeight;
                        if (this.sarWidth > 0 && this.sarHeight > 0)
                            displayAspectRatio = displayAspectRatio * this.sarWidth / this.sarHeight;
                        break;
                }
                // True when the video is relatively wider than the box; e.g. 2.37 against a
                // 1080x1920 box, whose ratio is 0.5625.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                switch (aspectRatioMode) {
                    case RATIO_MODE_16_9_FIT_PARENT:
                    case RATIO_MODE_4_3_FIT_PARENT:
                    case RATIO_MODE_ASPECT_FIT_PARENT:
                        // Example: a 16:9 video in a 1080x1920 box is wider, so width = 1080 and
                        // height = (int)(1080 / 1.778) = 607.
                        if (shouldBeWider) {
                            // too wide, fit video width to screen width
                            width = widthSpecSize;
                            height = (int) ((float) width / displayAspectRatio);
                        } else {
                            // too high, fit video height to screen height
                            height = heightSpecSize;
                            width = (int) ((float) height * displayAspectRatio);
                        }
                        break;
                    case RATIO_MODE_ASPECT_FILL_PARENT: {
                        // Fill covers the whole box, so one side can exceed its bound; e.g. 16:9
                        // in 1080x1920 gives height 1920 and width (int)(1920 * 1.778) = 3413.
                        if (shouldBeWider) {
                            // not high enough, fit video height to screen height
                            height = heightSpecSize;
                            width = (int) ((float) heightSpecSize * displayAspectRatio);
                        } else {
                            // not wide enough, fit video width to screen width
                            width = widthSpecSize;
                            height = (int) ((float) widthSpecSize / displayAspectRatio);
                        }
                        break;
                    }
                    case RATIO_MODE_ASPECT_WRAP_CONTENT:
                    default:
                        // never grow beyond the video's own size
                        if (shouldBeWider) {
                            width = Math.min(videoWidth, widthSpecSize);
                            height = (int) ((float) width / displayAspectRatio);
                        } else {
                            height = Math.min(videoHeight, heightSpecSize);
                            width = (int) ((float) height * displayAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                // the size is fixed
                width = widthSpecSize;
                height = heightSpecSize;

                // for compatibility, we adjust size based on aspect ratio
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                width = widthSpecSize;
                // Integer math; e.g. an exact width of 1080 with a 1280x720 video gives
                // 1080*720/1280 = 607, then this is capped to any AT_MOST height bound even though
                // the ratio is lost.
                height = width * videoHeight / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                height = heightSpecSize;
                width = height * videoWidth / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    width = widthSpecSize;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // too tall, decrease both width and height
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // too wide, decrease both width and height
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        }
        // Before any doMeasure call, both getters return 0.
        this.measuredWidth = width;
        this.measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    public void setAspectRatioMode(int aspectRatioMode) {
        this.aspectRatioMode = aspectRatioMode;
    }

    /**
     * Resolves the label through the given Context's string resources; unknown mode numbers get
     * the N_A label.
     */
    public static
    @NonNull
    String getAspectRatioName(Context context, int aspectRatioMode) {
        switch (aspectRatioMode) {
            case RATIO_MODE_16_9_FIT_PARENT:
                return context.getString(R.string.VideoView_ar_16_9_fit_parent);
            case RATIO_MODE_4_3_FIT_PARENT:
                return context.getString(R.string.VideoView_ar_4_3_fit_parent);
            case RATIO_MODE_MATCH_PARENT:
                return context.getString(R.string.VideoView_ar_match_parent);
            case RATIO_MODE_ASPECT_FIT_PARENT:
                return context.getString(R.string.VideoView_ar_aspect_fit_parent);
            case RATIO_MODE_ASPECT_FILL_PARENT:
                return context.getString(R.string.VideoView_ar_aspect_fill_parent);
            case RATIO_MODE_ASPECT_WRAP_CONTENT:
                return context.getString(R.string.VideoView_ar_aspect_wrap_content);
            default:
                return context.getString(R.string.N_A);
        }
    }
}
