/*
 * Renders timed LrcEntry paragraphs as a vertically scrolling transcript. The line for the current
 * play time is highlighted, and while the user drags, a centre timeline with a time label can be
 * shown. Lyrics come in through the loadLrc and loadLrcByUrl paths, which parse on an AsyncTask
 * and pass the result to setLrcEntries. layoutEntries then builds each entry's layout, and
 * getLineOffset lazily caches a per-entry offset that every scroll, hit test and draw step reads
 * against the shared scrollOffset. Touches go through onTouchEvent into a GestureDetector, which
 * scrolls, flings, seeks, highlights or selects text depending on the interaction mode. Scroll
 * changes are mirrored into an optional SeekBar.
 */
package com.ximalaya.kidknowledge.views.lrcview;

import org.aspectj.lang.JoinPoint;
import android.view.ViewGroup;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.utils.ClickThrottle;
import com.ximalaya.kidknowledge.views.lrcview.model.LrcSegment;
import com.ximalaya.kidknowledge.views.lrcview.model.ShortSubtitle;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

public class LrcViewNew extends FrameLayout {
    private static final String TAG = LrcViewNew.class.getSimpleName();

    /**
     * Host callbacks for drag start, taps on the error state, seek requests, swipe direction,
     * tapped lines, long press and selection range. Each call site in this view first checks that
     * a listener is registered.
     */
    public interface OnPlayClickListener {

        /**
         * 开始拖动歌词
         */
        default void onDragStart(){};

        /**
         * 加载失败时点击了控件
         */
        void onPlayClicked();

        /**
         * 用户点击歌词行跳转播放进度
         *
         * @param time to playPosition
         * @return return if seek success
         */
        boolean onLineSeek(long time);

        /**
         * 手指抬起时回调滑动方向
         *
         * @param isDown
         */
        void onPullDirection(boolean isDown);

        /**
         * 该字符串的文本位置被点击
         *
         * @param time         点击时文本位置对应的播放时间
         * @param entry        位于的歌词条目
         * @param lineTopToView 歌词条目所在行行top（在控件中的绝对位置）
         */
        void onLineTapped(long time, @NonNull LrcEntry entry, float lineTopToView);

        /**
         * Called on every long press while a listener is set, before any selection work that
         * select mode does.
         */
        void onLongPressed();


        /**
         * Receives the screen y of the first selected line's top and of the last selected line's
         * bottom, as computed in notifySelectionRange.
         */
        default void onSelectionRangeChanged(int startPosition, int endPosition) {
        }


    }

    /**
     * 点击回到当前播放位置按钮
     */
    public interface OnScrollDownListener {
        /**
         * Receives true when the go-back button was shown because the playing line lies below the
         * visible area, and false when it lies above.
         */
        void onScrollDownEvent(boolean isDown);

    }

    public long getCurrentSongId() {
        return currentSongId;
    }

    public void setCurrentSongId(long currentSongId) {
        this.currentSongId = currentSongId;
    }

    private long currentSongId;

    /**
     * Turning the flag on makes onDraw show the failure message instead of lyrics; turning it off
     * does not redraw by itself.
     */
    public void setError(boolean error) {
        hasError = error;
        if (hasError) {
            LogUtil.log("Lyric", "加载歌词失败");
            invalidate();
        }
    }

    public boolean isError() {
        return hasError;
    }


    public boolean isNoLrc() {
        return noLrc;
    }

    /**
     * As with setError, only switching the flag on triggers a redraw. The string-path and URL
     * loaders also pass this flag to the parser.
     */
    public void setNoLrc(boolean noLrc) {
        this.noLrc = noLrc;
        if (this.noLrc) {
            invalidate();
        }
    }


    /**
     * When true, a move whose horizontal travel exceeds its vertical travel releases the parent's
     * intercept block, so a pager or similar parent can take the gesture.
     */
    public void setAllowParentInterceptHorizontal(boolean allowParentInterceptHorizontal) {
        this.allowParentInterceptHorizontal = allowParentInterceptHorizontal;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * loading starts as true, so the loading message is drawn until a caller or loadLrcByUrl
     * clears it.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            invalidate();
        }
    }

    /**
     * 交互控制模式：点击行跳转
     */
    private static final int INTERACTION_MODE_SEEK = 1;
    /**
     * 交互控制模式：点击行高亮
     */
    private static final int INTERACTION_MODE_HIGHLIGHT = 2;

    /**
     * 交互控制模式：选择文本
     */
    private static final int INTERACTION_MODE_SELECT = 3;


    /**
     * 居中 跳转
     */
    private static final int INTERACTION_MODE_SEEK_CENTER = 4;



    /**
     * 无时间线
     */
    private final static int TIMELINE_NONE = 0;
    /**
     * 时间显示在右侧
     */
    private final static int TIMELINE_RIGHT = 1;
    /**
     * 时间显示在左侧，渐变时间线
     */
    private final static int TIMELINE_LEFT = 2;

    /**
     * 拖动结束后将中心行居中
     */
    private final static int SCROLL_MODE_CENTER = 0;
    /**
     * 拖动结束后按单行高度向上偏移
     */
    private final static int SCROLL_MODE_OFFSET = 1;

    /**
     * 时间指示框的填充色
     */
    private static final int selectionColor = Color.parseColor("#1affffff");
    /**
     * 拖动结束后自动返回当前播放位置的延时
     */
    private final static long autoReturnDelay = 2500;
    /**
     * 拖动结束后滚动到中心行的动画时长
     */
    private final static long scrollDuration = 100;

    /**
     * 判断是否是滑动事件阈值
     */
    private final static int swipeThreshold = 20;

    /**
     * 时间线文字的最大不透明度
     */
    private final static int maxTimeAlpha = 191;

    /**
     * Paragraphs in the natural order of LrcEntry. currentIndex, selection positions, highlight
     * and the cached offsets all refer to positions in this list.
     */
    private final List<LrcEntry> lrcEntries = new ArrayList<>();
    /**
     * Shared paint for every lyric line and status message. onDraw resets its size, colour and
     * typeface for each line before drawing it.
     */
    private final TextPaint currentPaint = new TextPaint();

    //Text paint
    private final TextPaint timelinePaint = new TextPaint();
    private int timelineColor;

    private int timelineTextColor;

    /**
     * Paint for the time label of the centre line; its alpha is set from timeAlpha on every draw.
     */
    private final TextPaint timePaint = new TextPaint();

    //Drawables for play button
    private Drawable playingDrawable;

    /**
     * Cached once from timePaint so the time label can be vertically centred on the view's
     * midline.
     */
    private Paint.FontMetrics timeFontMetrics;
    // region Text attributes
    private boolean boldCurrentLine;
    /**
     * Colour of the word-level TextAppearanceSpan that updateBoldSpan applies to the current line.
     */
    private int boldSpanColor;
    private int currentColor;
    private int normalColor;
    private float currentTextSize;
    private float normalTextSize;
    //两行歌词文本的间隔
    private float lineSpacing;
    /**
     * Duration of the scroll animation used when following playback. initAttrs replaces a negative
     * attribute value with the resource default.
     */
    private long animationDuration;
    //文本左右边距
    private float textLeftMargin;
    /**
     * One of TIMELINE_NONE, TIMELINE_RIGHT or TIMELINE_LEFT. Any value other than NONE also makes
     * a touch enter dragging mode.
     */
    private int timelineStyle;
    private int timeTextColor;
    /**
     * 选中文本的背景色
     */
    private int highlightColor;

    public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
        playClickListener = onPlayClickListener;
    }


    public void setOnScrollClickListener(OnScrollDownListener onScrollClickListener) {
        scrollDownListener = onScrollClickListener;
    }

    private OnScrollDownListener scrollDownListener;
    private OnPlayClickListener playClickListener;

    public void setLabel(String label) {
        postOnMain(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }


    /**
     * 静态歌词：不随播放进度滚动，不显示时间线
     *
     * @param staticLrc
     */
    public void setStaticLrc(boolean staticLrc) {
        // In static mode seekTo returns immediately, onDraw draws no time indicator or
        // current-line style, and the flag is passed to the string-path and URL parsers.
        this.staticLrc = staticLrc;
    }

    /**
     * 交互控制模式
     */
    private int interactionMode = INTERACTION_MODE_SEEK;

    private boolean staticLrc = false;

    /**
     * 加载歌词失败时的提示
     */
    private boolean hasError = false;

    /**
     * 无歌词的默认提示
     */
    private boolean noLrc = false;

    /**
     * 初始为加载中
     */

    private boolean loading = true;


    //时间轴的路径
    private final Path timelinePathField = new Path();

    /**
     * Label drawn in an 18dp band above the lyrics when showBgText is set.
     */
    private String bgText;
    /**
     * smallInset, defaultInset, mediumInset and largeInset place the time indicator and its label.
     * The medium and large values apply when the time string has an hour part.
     */
    private int smallInset;
    private int defaultInset;
    private int largeInset;
    private int mediumInset;
    private boolean allowParentInterceptHorizontal = true;
    /**
     * When true, every lyric line is drawn 18dp lower to leave room for bgText.
     */
    private boolean showBgText;

    public boolean isShowTranslation() {
        return translationShown;
    }

    /**
     * Passed to each entry's init, so layouts include or omit the translation text.
     */
    private boolean translationShown = true;
    /**
     * Reused outline for the time indicator, rebuilt on each draw by buildArrowPath.
     */
    private final Path arrowPath = new Path();
    //箭头半高
    private int arrowHalfHeight;
    //箭头宽度
    private int arrowWidth;
    /**
     * Rounded fill paint for the time indicator outline.
     */
    private final Paint selectionPaint = new Paint();
    /**
     * The five vertices of the indicator outline, refilled on each call to buildArrowPath.
     */
    private final PointF[] arrowPoints = new PointF[5];
    /**
     * 播放动画和和时间线的距离
     */
    private int playingIconGap;

    /**
     * lineGravity, lineMultiplier and lineExtraSpacing are only passed on to LrcEntry.init when
     * entries are laid out.
     */
    private int lineGravity;
    private float lineMultiplier;
    private float lineExtraSpacing;
    /**
     * Enables the floating go-back button. When false, isLineVisible always reports true, so
     * seekTo always scrolls to follow playback.
     */
    private boolean showGoBackButton;

    /**
     * The two selection ends as the user placed them. They may be in either order, so every reader
     * compares them and swaps before use.
     */
    @NonNull
    private final LrcPosition startSelection = new LrcPosition();
    @NonNull
    private final LrcPosition endSelection = new LrcPosition();

    /**
     * The handle currently being dragged. It is set when a touch starts near a handle or after a
     * long press, and MOVE events in onTouchEvent move it.
     */
    @Nullable
    private LrcPosition activeHandle;
    /**
     * Paragraph range whose entries received selection paths in the last updateSelection, so stale
     * paths can be cleared on the next update.
     */
    private int selectionStartIndex = -1;
    private int selectionEndIndex = -1;
    /**
     * Inflated on first need by updateGoBackButton and added as a child of this FrameLayout.
     */
    private TextView goBackView;
    @Nullable
    private Drawable startHandleDrawable;
    @Nullable
    private Drawable endHandleDrawable;

    /**
     * Same as updateTranslation without a play position, so after the relayout the view simply
     * redraws from the top.
     */
    public void setShowTranslation(boolean showTranslation) {
        updateTranslation(showTranslation, -1);
    }

    /**
     * 加载歌词中本身有翻译且展示翻译时
     */
    public void updateTranslation(boolean showTranslation, long playSeek) {
        // Nothing is relaid out unless the flag really changes and lyrics are actually shown.
        boolean needReload = this.translationShown != showTranslation;
        translationShown = showTranslation;

        //刷新
        if (needReload && !loading && !hasError && hasLrc()) {
            layoutEntries();
            currentIndex = 0;
            //需要刷新播放进度
            if (playSeek >= 0) {
                // A non-animated seek jumps straight to the line for playSeek instead of scrolling
                // there from the top.
                seekTo(playSeek, false);
            } else {
                invalidate();
            }
        }
    }

    public void loadLrc(File lrcFile) {
        loadLrc(lrcFile, null);
    }

    /**
     * Clears the view, then parses the main file and an optional second file together on a
     * background thread; the second file is the bilingual companion.
     */
    public void loadLrc(final File mainLrcFile, final File secondLrcFile) {
        postOnMain(new Runnable() {
            @Override
            public void run() {
                clearLrc();
                StringBuilder sb = new StringBuilder("file://");
                sb.append(mainLrcFile.getPath());
                if (secondLrcFile != null) {
                    sb.append("#");
                    sb.append(secondLrcFile.getPath());
                }
                final String flag = sb.toString();
                setFlag(flag);
                new AsyncTask<File, Integer, List<LrcEntry>>() {
                    @Override
                    protected List<LrcEntry> doInBackground(File... params) {
                        return LrcParser.parseBilingualFiles(params);
                    }

                    @Override
                    protected void onPostExecute(List<LrcEntry> entries) {
                        // The reference comparison is deliberate. A later load replaces flagTag
                        // with a different object, so a slower, older task's result is dropped.
                        // The flag is cleared once the result is applied.
                        if (getFlag() == flag) {
                            setLrcEntries(entries);
                            setFlag(null);
                        }
                    }
                }.execute(mainLrcFile, secondLrcFile);
            }
        });
    }

    public void loadLrc(String lrcPath) {
        loadLrc(lrcPath, null);
    }

    /**
     * String-path variant. The parser also receives staticLrc and noLrc as they are when the
     * background work runs.
     */
    public void loadLrc(final String mainLrcPath, final String secondLrcPath) {
        postOnMain(new Runnable() {
            @Override
            public void run() {
                clearLrc();
                StringBuilder sb = new StringBuilder("file://");
                sb.append(mainLrcPath);
                if (secondLrcPath != null) {
                    sb.append("#");
                    sb.append(secondLrcPath);
                }
                final String flag = sb.toString();
                setFlag(flag);
                new AsyncTask<String, Integer, List<LrcEntry>>() {
                    @Override
                    protected List<LrcEntry> doInBackground(String... params) {
                        return LrcParser.parseBilingualLines(params, staticLrc, noLrc);
                    }

                    @Override
                    protected void onPostExecute(List<LrcEntry> entries) {
                        if (getFlag() == flag) {
                            setLrcEntries(entries);
                            setFlag(null);
                        }
                    }
                }.execute(mainLrcPath, secondLrcPath);
            }
        });
    }

    public void loadLrcByUrl(String lrcUrl) {
        loadLrcByUrl(lrcUrl, "utf-8");
    }

    /**
     * Downloads and parses lyric text from a URL in the given charset, and drives the loading and
     * no-lyrics flags from the result.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadLrcByUrl(String lrcUrl, String charset) {
        // Tags this request so only the most recent load's result is applied in onPostExecute.
        final String flag = "url://" + lrcUrl;
        setFlag(flag);
        new AsyncTask<String, Integer, List<LrcEntry>>() {
            @Override
            protected List<LrcEntry> doInBackground(String... params) {
                // The view may not be touched from the worker thread, so loading is switched on
                // through a post to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> setLoading(true));
                return LrcParser.parseLrcText(LrcParser.fetchText(params[0], params[1]), staticLrc, noLrc);
            }

            @Override
            protected void onPostExecute(List<LrcEntry> entries) {
                // Loading ends whether or not this result is still the wanted one.
                setLoading(false);
                if (getFlag() == flag) {
                    // A null or empty parse result shows the no-lyrics message instead of an empty
                    // list.
                    if (entries != null && entries.size() != 0) {
                        setNoLrc(false);
                        setLrcEntries(entries);
                    } else {
                        setNoLrc(true);
                    }
                }
            }
        }.execute(lrcUrl, charset);
    }

    /**
     * 背景文本的基线
     */
    private float bgTextBaseline;

    /**
     * Reads styled attributes and prepares paints, the gesture detector, the scroller, fade
     * shaders and pixel sizes. It runs once from the three-argument constructor, so these fields
     * are set before the first layout or draw.
     */
    private void initAttrs(AttributeSet attrs) {
        // FrameLayout skips onDraw by default; clearing this flag is what lets the lyrics draw at
        // all.
        setWillNotDraw(false);
        // Fixed dp sizes are converted to pixels once here and reused by the indicator and icon
        // layout code.
        largeInset = DensityUtils.dp2px(getContext(), 28f);
        mediumInset = DensityUtils.dp2px(getContext(), 26f);
        smallInset = DensityUtils.dp2px(getContext(), 20f);
        defaultInset = DensityUtils.dp2px(getContext(), 18f);
        arrowHalfHeight = DensityUtils.dp2px(getContext(), 8f);
        arrowWidth = DensityUtils.dp2px(getContext(), 13f);
        playingIconGap = DensityUtils.dp2px(getContext(), 3f);


        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LrcViewNew);
        float timelineHeight = 0f;
        float timeTextSize = 0f;
        try {
            currentTextSize = typedArray.getDimension(R.styleable.LrcViewNew_lrc_currentTextSize, getResources().getDimension(R.dimen.host_lrc_text_size));
            normalTextSize = typedArray.getDimension(R.styleable.LrcViewNew_lrc_normalTextSize, getResources().getDimension(R.dimen.host_lrc_text_size));
            // A normal text size of zero falls back to the current-line size.
            if (normalTextSize == 0) {
                normalTextSize = currentTextSize;
            }

            lineSpacing = typedArray.getDimension(R.styleable.LrcViewNew_lrc_lineSpacing, getResources().getDimension(R.dimen.host_lrc_divider_height));
            int defDuration = getResources().getInteger(R.integer.host_lrc_animation_duration);
            animationDuration = typedArray.getInt(R.styleable.LrcViewNew_lrc_animationDuration, defDuration);
            // getInt returns the attribute as written, so a negative value is replaced by the
            // resource default here.
            animationDuration = animationDuration < 0 ? defDuration : animationDuration;
            normalColor = typedArray.getColor(R.styleable.LrcViewNew_lrc_normalColor, getResources().getColor(R.color.white));
            currentColor = typedArray.getColor(R.styleable.LrcViewNew_lrc_currentColor, getResources().getColor(R.color.color_0084FF));

            boldSpanColor = typedArray.getColor(R.styleable.LrcViewNew_lrc_boldSpanColor, getResources().getColor(R.color.color_0084FF));


            timelineStyle = typedArray.getInt(R.styleable.LrcViewNew_lrc_timelineStyle, TIMELINE_NONE);
            timelineTextColor = typedArray.getColor(R.styleable.LrcViewNew_lrc_timelineTextColor, getResources().getColor(R.color.color_999999));

            textLeftMargin = typedArray.getDimension(R.styleable.LrcViewNew_lrc_textLeftMargin, 0);

            timelineColor = typedArray.getColor(R.styleable.LrcViewNew_lrc_timelineColor, getResources().getColor(R.color.color_999999));
            timelineHeight = typedArray.getDimension(R.styleable.LrcViewNew_lrc_timelineHeight, getResources().getDimension(R.dimen.host_lrc_timeline_height));
            playingDrawable = typedArray.getDrawable(R.styleable.LrcViewNew_lrc_playingDrawable);
            // Without a playing drawable attribute, a drawable from resources is used, so
            // playingDrawable is not null after init.
            playingDrawable = playingDrawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.ic_rank_first)
                    : playingDrawable;

            playingDrawablePadding = typedArray.getDimensionPixelSize(R.styleable.LrcViewNew_lrc_playingDrawablePadding, DensityUtils.dp2px(getContext(), 4f));

            timeTextColor = typedArray.getColor(R.styleable.LrcViewNew_lrc_timeTextColor, getResources().getColor(R.color.color_999999));

            timeTextSize = typedArray.getDimension(R.styleable.LrcViewNew_lrc_timeTextSize, getResources().getDimension(R.dimen.host_lrc_time_text_size));

            interactionMode = typedArray.getInt(R.styleable.LrcViewNew_lrc_interactionMode, INTERACTION_MODE_SEEK);
            showTopFade = typedArray.getBoolean(R.styleable.LrcViewNew_lrc_showTopFade, false);
            showBottomFade = typedArray.getBoolean(R.styleable.LrcViewNew_lrc_showBottomFade, false);
            boldCurrentLine = typedArray.getBoolean(R.styleable.LrcViewNew_lrc_boldCurrentLine, false);
            highlightColor = typedArray.getInt(R.styleable.LrcViewNew_lrc_highlightColor, getResources().getColor(R.color.color_0f0084ff));

            showGoBackButton = typedArray.getBoolean(R.styleable.LrcViewNew_lrc_showGoBackButton, false);
            seekBarId = typedArray.getResourceId(R.styleable.LrcViewNew_lrc_seekBarId, 0);
            lineMultiplier = typedArray.getFloat(R.styleable.LrcViewNew_lrc_lineMultiplier, 1f);
            lineExtraSpacing = typedArray.getFloat(R.styleable.LrcViewNew_lrc_lineExtraSpacing, 0f);
            lineGravity = typedArray.getInteger(R.styleable.LrcViewNew_lrc_lineGravity, 0);
            topMargin = typedArray.getDimension(R.styleable.LrcViewNew_lrc_topMargin, getResources().getDimension(R.dimen.host_lrc_top_margin));
            showBgText = typedArray.getBoolean(R.styleable.LrcViewNew_lrc_showBgText, false);
            bgText = typedArray.getString(R.styleable.LrcViewNew_lrc_bgText);
            scrollMode = typedArray.getInteger(R.styleable.LrcViewNew_lrc_scrollMode, SCROLL_MODE_CENTER);

            // Handle drawables are only loaded in select mode. Their bounds are set once to their
            // intrinsic size, so onDraw only has to translate before drawing.
            if (interactionMode == INTERACTION_MODE_SELECT) {
                startHandleDrawable = typedArray.getDrawable(R.styleable.LrcViewNew_lrc_startHandleDrawable);
                if (startHandleDrawable != null) {
                    startHandleDrawable.setBounds(0, 0, startHandleDrawable.getIntrinsicWidth(), startHandleDrawable.getIntrinsicHeight());
                }
                endHandleDrawable = typedArray.getDrawable(R.styleable.LrcViewNew_lrc_endHandleDrawable);
                if (endHandleDrawable != null) {
                    endHandleDrawable.setBounds(0, 0, endHandleDrawable.getIntrinsicWidth(), endHandleDrawable.getIntrinsicHeight());
                }

            }

        } catch (Exception e) {
            // A failing attribute read is logged. Fields read before the failure keep their values
            // and the rest keep their defaults.
            LogUtil.logException(e);
        }

        // The TypedArray must be recycled after the last read.
        typedArray.recycle();

        // Width reserved for the time label at the timeline's end; the timeline path starts at
        // this x.
        timeWidth = (int) getResources().getDimension(R.dimen.host_lrc_time_width);

        currentPaint.setAntiAlias(true);
        currentPaint.setTextSize(currentTextSize);
        currentPaint.setTextAlign(Paint.Align.LEFT);

        // With boldCurrentLine the paint starts bold; onDraw later switches bold on and off per
        // line.
        if (boldCurrentLine) {
            currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }




        //设置居中对齐
        timePaint.setAntiAlias(true);
        timePaint.setTextSize(timeTextSize);

        // Centre alignment makes the drawText x the middle of the time label.
        timePaint.setTextAlign(Paint.Align.CENTER);

        timePaint.setColor(timeTextColor);

        timeFontMetrics = timePaint.getFontMetrics();

        timelinePaint.setAntiAlias(true);
        timelinePaint.setStrokeWidth(timelineHeight);
        timelinePaint.setStrokeCap(Paint.Cap.ROUND);
        timelinePaint.setStyle(Paint.Style.STROKE);
        timelinePaint.setColor(timelineColor);
        // The right-side timeline is dashed, with 2dp dashes and 2dp gaps.
        if (timelineStyle == TIMELINE_RIGHT) {
            //虚线时间轴
            int dashWidth = DensityUtils.dp2px(getContext(), 2f);
            timelinePaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashWidth}, 0));
        }

        // The detector receives every event from onTouchEvent and calls gestureListener.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
        scroller = new Scroller(getContext());

        // Both edge fades are 20dp tall.
        fadeHeight = DensityUtils.dp2px(getContext(), 20f);

        topFadePaint = new Paint();
        // The top gradient runs from fully transparent at y=0 to opaque at fadeHeight. With DST_IN
        // it multiplies the layer's existing alpha, so the lyrics fade out toward the top edge.
        topFadePaint.setShader(new LinearGradient(0, 0, 0, fadeHeight, 0xFFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP));
        topFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        bottomFadePaint = new Paint();
        // Mirror of the top fade: opaque at its top and transparent at the bottom, for the bottom
        // edge.
        bottomFadePaint.setShader(new LinearGradient(0, 0, 0, fadeHeight, 0xFFFFFFFF, 0xFFFFFF, Shader.TileMode.CLAMP));
        bottomFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        //背景文本
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_A3A4A6));
        backgroundPaint.setTextSize(DensityUtils.dp2px(getContext(), 11));
        Paint.FontMetrics metrics = backgroundPaint.getFontMetrics();
        // Combines half of (topMargin minus 18dp) with the descent and full height of the 11dp
        // font to get the bgText baseline. It reads topMargin, so it must stay after that
        // attribute is loaded.
        bgTextBaseline = -(topMargin - DensityUtils.dp2px(getContext(), 18)) / 2 - metrics.descent + (metrics.bottom - metrics.top) / 2;

        // Extra reach added around each entry for tap hit tests, and the half-height of the centre
        // tap zone.
        hitSlop = DensityUtils.dp2px(getContext(), 10);

        selectionPaint.setAntiAlias(true);
        selectionPaint.setColor(selectionColor);
        selectionPaint.setStyle(Paint.Style.FILL);
        selectionPaint.setPathEffect(new CornerPathEffect(DensityUtils.dp2px(getContext(), 2)));


        // Fill paint used for both the highlighted entry's background and the selection paths.
        highlightPaint = new Paint();
        highlightPaint.setColor(highlightColor);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPadding = DensityUtils.dp2px(getContext(), 2);
    }

    /**
     * SCROLL_MODE_CENTER or SCROLL_MODE_OFFSET; chooses how scrollToCenter computes its target
     * after a drag.
     */
    private int scrollMode;

    public LrcViewNew(Context context) {
        this(context, null);
    }

    public LrcViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LrcViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }



    /**
     * Set by onDown when a touch outside both handles cleared the selection, so the tap or long
     * press that follows does not start a new selection.
     */
    private boolean selectionCleared;
    /**
     * Id of a child SeekBar bound in onFinishInflate; 0 means none.
     */
    private int seekBarId;
    private boolean showBottomFade;
    /**
     * Gesture callbacks that turn detector events into scrolling, flinging, seeking, highlighting
     * and selection, depending on interactionMode.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {


        @Override
        public boolean onDown(MotionEvent e) {
            selectionCleared = false;
            // Everything here requires lyrics and a listener. Otherwise the default false is
            // returned for DOWN, and the view gets no further events of that gesture.
            if (hasLrc() && playClickListener != null) {
                // Stops a running fling and the pending auto-return, so the new touch owns the
                // scroll position.
                scroller.forceFinished(true);
                cancelAutoReturn();
                touching = true;
                if (timeAlphaAnimator != null && timeAlphaAnimator.isRunning()) {
                    timeAlphaAnimator.cancel();
                }
                // Dragging mode, with the centre timeline and time label, is only entered when a
                // timeline style is configured.
                dragging = hasTimeline();
                // Prevents the parent from stealing vertical drags; onTouchEvent releases this on
                // horizontal moves or on lift.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (isSelecting()) {
                    if (startSelection.isNear(e.getX(), e.getY() - scrollOffset + getLineOffset(0))) {
                        activeHandle = startSelection;
                    } else if (endSelection.isNear(e.getX(), e.getY() - scrollOffset + getLineOffset(0))) {
                        activeHandle = endSelection;
                    } else {
                        // A touch away from both handles clears the selection and records that it
                        // did so.
                        selectionCleared = true;
                        startSelection.reset();
                        endSelection.reset();
                        refreshSelection();
                    }
                }
                invalidate();
                playClickListener.onDragStart();

                return true;
            }
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (hasLrc()) {
                // distanceY is the finger's upward travel since the last event, so it is
                // subtracted: dragging down raises scrollOffset.
                float targetOffset = scrollOffset + (-distanceY);
                float maxOffset = getLineOffset(0);
                float minOffset = maxOffset;
                if (lrcEntries != null && lrcEntries.size() > 0) {
                    LrcEntry entry = lrcEntries.get(lrcEntries.size() - 1);
                    if (entry != null) {
                        minOffset = getLineOffset(lrcEntries.size() - 1) - entry.getHeight();
                    }
                }
                targetOffset = Math.min(targetOffset, maxOffset);
                targetOffset = Math.max(targetOffset, minOffset);
                setOffset(targetOffset);
                updateGoBackButton();
                invalidate();
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (hasLrc()) {
                float maxOffset = getLineOffset(lrcEntries.size() - 1);
                float minOffset = maxOffset;
                if (lrcEntries != null && lrcEntries.size() > 0) {
                    LrcEntry entry = lrcEntries.get(lrcEntries.size() - 1);
                    if (entry != null) {
                        minOffset = getLineOffset(lrcEntries.size() - 1) - entry.getHeight();
                    }
                }

                // The Scroller flings along y within the same bounds onScroll uses. computeScroll
                // applies its positions and recentres when the fling stops.
                scroller.fling(0, (int) scrollOffset, 0, (int) velocityY, 0, 0, (int) minOffset, (int) getLineOffset(0));
                // Tells onTouchEvent's lift handling to leave recentring to computeScroll.
                flinging = true;
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap on the error state asks the host to retry playback or loading.
            if (hasError && playClickListener != null) {
                playClickListener.onPlayClicked();
            }
            if (hasLrc() && playClickListener != null && !DensityUtils.isEmpty(lrcEntries)) {
                for (int i = 0; i < lrcEntries.size(); i++) {
                    float lineOffset = getLineOffset(i);
                    LrcEntry entry = lrcEntries.get(i);
                    //点中某个文本段落
                    if (entry != null && Math.abs(scrollOffset - lineOffset + topMargin + entry.getHeight() / 2f - e.getY()) < entry.getHeight() / 2f + hitSlop) {
                        long time = entry.getTime();
                        switch (interactionMode) {
                            case INTERACTION_MODE_SEEK:
                                // The seek only takes effect if the host accepts it. Then drag
                                // mode ends, the pending auto-return is cancelled, and the view
                                // scrolls to the tapped line.
                                if (playClickListener != null && playClickListener.onLineSeek(time)) {
                                    dragging = false;
                                    cancelAutoReturn();
                                    currentIndex = i;
                                    scrollToLine(currentIndex);
                                    return true;
                                }
                                break;
                            case INTERACTION_MODE_SELECT:
                                // A tap while a handle is held only releases that handle instead
                                // of starting a new selection.
                                if (activeHandle != null && activeHandle.isValid()) {
                                    activeHandle = null;
                                    break;
                                }
                                StaticLayout layout = entry.getStaticLayout();
                                if (layout != null && !selectionCleared) {
                                    // Converts the tap into the entry layout's coordinates by
                                    // subtracting the entry's screen top.
                                    int y = (int) (e.getY() - scrollOffset + lineOffset - topMargin);
                                    int x = (int) (e.getX() - textLeftMargin);
                                    int line = layout.getLineForVertical(y);
                                    int round = layout.getOffsetForHorizontal(line, x);
                                    // Snaps the start back to the beginning of the timed segment
                                    // that contains the tapped character. The line is then
                                    // recomputed, because snapping may cross a line break.
                                    round = entry.findSubdivisionStartOffsetByTextOffset(round);
                                    line = layout.getLineForOffset(round);
                                    int lastLineOffset = layout.getLineVisibleEnd(layout.getLineCount() - 1);
                                    // A tap selects from the snapped point to the visible end of
                                    // the paragraph's last line.
                                    startSelection.setParagraphIndex(i);
                                    startSelection.setLine(line);
                                    startSelection.setOffset(round);
                                    endSelection.setParagraphIndex(i);
                                    endSelection.setLine(layout.getLineCount() - 1);
                                    endSelection.setOffset(lastLineOffset);
                                    refreshSelection();
                                    invalidate();
                                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);//震动反馈
                                    // The host is only told about a non-empty selection.
                                    if (startSelection.compareTo(endSelection) != 0) {
                                        notifySelectionRange();
                                    }
                                }

                                break;
                            case INTERACTION_MODE_HIGHLIGHT:
                                // The highlight stays until clearSelection or new entries. While
                                // it is set, canAutoScroll blocks playback scrolling.
                                highlightEntry = entry;
                                invalidate();
                                if (playClickListener != null) {
                                    playClickListener.onLineTapped(time, entry, scrollOffset - entry.getOffset() + getLineOffset(0));
                                }
                                break;
                            case INTERACTION_MODE_SEEK_CENTER:
                                // Only works while dragging shows the centre timeline and the tap
                                // is within hitSlop of the vertical centre. It seeks to the centre
                                // line, not to the tapped entry.
                                if (hasLrc() && dragging && isNearCenter((int) e.getY())) {
                                    int centerIndex = getCenterLine();
                                    long centerEntryTime = lrcEntries.get(centerIndex).getTime();
                                    if (playClickListener != null && playClickListener.onLineSeek(centerEntryTime)) {
                                        dragging = false;
                                        cancelAutoReturn();
                                        currentIndex = centerIndex;
                                        invalidate();
                                        return true;
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        // Only the first matching entry is handled, even if hitSlop makes
                        // neighbouring entries overlap.
                        break;
                    }

                }


            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (playClickListener != null) {
                playClickListener.onLongPressed();
            }
            if (interactionMode == INTERACTION_MODE_SELECT && hasLrc() && playClickListener != null && !DensityUtils.isEmpty(lrcEntries)) {
                if (activeHandle != null && activeHandle.isValid()) {
                    // While a handle is held, a long press does not restart the selection.
                    return;
                }
                for (int i = 0; i < lrcEntries.size(); i++) {
                    float lineOffset = getLineOffset(i);
                    LrcEntry entry = lrcEntries.get(i);
                    if (entry != null && Math.abs(scrollOffset - lineOffset + topMargin + entry.getHeight() / 2f - e.getY()) < entry.getHeight() / 2f + hitSlop) {
                        StaticLayout layout = entry.getStaticLayout();
                        if (layout != null && !selectionCleared) {
                            int y = (int) (e.getY() - scrollOffset + lineOffset - topMargin);
                            int x = (int) (e.getX() - textLeftMargin);
                            int line = layout.getLineForVertical(y);
                            int round = layout.getOffsetForHorizontal(line, x);
                            // Unlike a tap, a long press starts at the exact character under the
                            // finger and makes the start handle active, so the following MOVE
                            // events drag it. The end goes to the paragraph's end.
                            int lastLineOffset = layout.getLineVisibleEnd(layout.getLineCount() - 1);
                            startSelection.setParagraphIndex(i);
                            startSelection.setLine(line);
                            startSelection.setOffset(round);
                            activeHandle = startSelection;
                            endSelection.setParagraphIndex(i);
                            endSelection.setLine(layout.getLineCount() - 1);
                            endSelection.setOffset(lastLineOffset);
                            refreshSelection();
                            invalidate();
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);//震动反馈
                        }
                    }

                }

            }
        }
    };
    private int fadeHeight;

    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * touching is true between onDown and the lift or cancel; computeScroll checks it before
     * recentring after a fling.
     */
    private boolean touching;
    private boolean flinging;
    private boolean playing;
    /**
     * True while the centre timeline mode is on after a touch. It ends through a seek, the
     * auto-return, or clearLrc.
     */
    private boolean dragging;
    /**
     * Posted 2.5 s after a drag or fling settles. If the view is still in dragging mode, it
     * scrolls back to the playing line and fades out the time label. onDown and cancelAutoReturn
     * remove it.
     */
    private final Runnable autoReturnRunnable = new Runnable() {
        @Override
        public void run() {
            if (hasLrc() && dragging) {
                dragging = false;
                scrollToLine(currentIndex);
                startTimeAlphaAnim();
            }
        }
    };
    private boolean showTopFade;
    private Paint topFadePaint;
    private Paint bottomFadePaint;

    /**
     * findViewById only searches this view and its children, so the bound seek bar must be a child
     * in the inflated layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //绑定拖动条
        if (seekBarId > 0) {
            seekBar = findViewById(seekBarId);
            bindSeekBar();
        }
    }

    private SeekBar seekBar;
    private Paint backgroundPaint;
    private Paint highlightPaint = new Paint();
    private int highlightPadding;
    private LrcEntry highlightEntry;
    /**
     * Down coordinates, used for the swipe direction on lift and for the horizontal hand-off test.
     */
    private float downY;
    private float downX;
    private int hitSlop;

    /**
     * 滚动到指定播放时间对应的歌词行
     *
     * @param milliseconds to seek to
     */
    public void seekTo(long milliseconds) {
        seekTo(milliseconds, true);
    }

    /**
     * Defaults to not forced, so an off-screen playing line does not pull the scroll back.
     */
    public void seekTo(final long time, final boolean animated) {
        seekTo(time, animated, false);
    }

    public void seekTo(final long time, final boolean animated, final boolean force) {
        // Static lyrics never follow playback.
        if (staticLrc) {
            return;
        }

        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (!hasLrc()) {
                    return;
                }

                final int oldIndex = currentIndex;
                final int newIndex = findLineIndex(time);

                // The span update runs even when the line stays the same, because word
                // highlighting moves within a line.
                boolean updateBoldSpan = updateBoldSpan(oldIndex, newIndex, time);
                if (newIndex != currentIndex) {
                    currentIndex = newIndex;
                    // While the user drags, or when the previous line is already off screen and
                    // the call is not forced, the view only redraws and keeps the user's scroll
                    // position.
                    if (dragging || (!force && !isLineVisible(oldIndex))) {
                        invalidate();
                    } else if (animated) {
                        scrollToLine(currentIndex);
                    } else {
                        jumpToLine(currentIndex);
                    }
                } else if (updateBoldSpan) {
                    invalidate();
                }



            }
        });
    }

    /**
     *
     * @param oldIndex  当前显示行的值的index
     * @param newIndex  新的play time的对应的index
     * @param time      新的play time
     * @return 是否需要重绘
     */
    private boolean updateBoldSpan(int oldIndex, int newIndex, long time) {
        // Returns whether a redraw is needed because a word-level span was removed or placed.
        if (!boldCurrentLine) {
            return false;
        }

        if (lrcEntries == null) {
            return false;
        }
        // Word spans are skipped on API 23 and below. onDraw then bolds the whole current line
        // through the paint, because the entry has no span.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return false;
        }
        boolean update = false;
        // The span is removed from the line that stopped being current.
        if (oldIndex != newIndex && oldIndex >= 0 && oldIndex < lrcEntries.size()) {
            LrcEntry oldEntry = lrcEntries.get(oldIndex);
            if (oldEntry != null && oldEntry.getBoldSpan() != null && oldEntry.getTextInLayout() instanceof SpannableString) {
                ((SpannableString) oldEntry.getTextInLayout()).removeSpan(oldEntry.getBoldSpan());
                oldEntry.setBoldSpan(null);
                update = true;
            }
        }

        if (newIndex >= 0 && newIndex < lrcEntries.size()) {
            LrcEntry entry = lrcEntries.get(newIndex);
            //逐字更新当前行的文字高亮范围
            if (entry != null && entry.hasSubdivisionTime() && entry.getTextInLayout() instanceof SpannableString) {
                Pair<Integer, Integer> textRange = entry.findTextRange(time);
                if (null != textRange) {
                    int start = textRange.first != null ? textRange.first : 0;
                    int end = textRange.second != null ? textRange.second : 0;
                    Object boldSpan = entry.getBoldSpan();
                    // A new span is made only when the range start moved or no span exists, so
                    // repeated calls within the same word change nothing. Example: a span starting
                    // at 0 is replaced when time moves the range to 5–9.
                    if (start != entry.getStartTextPosition() || boldSpan == null) {
                        if (boldSpan != null) {
                            ((SpannableString) entry.getTextInLayout()).removeSpan(entry.getBoldSpan());
                        }
                        boldSpan = new TextAppearanceSpan("sans-serif", Typeface.BOLD,
                                (int) currentTextSize, ColorStateList.valueOf(boldSpanColor), ColorStateList.valueOf(boldSpanColor));

                        ((SpannableString) entry.getTextInLayout()).setSpan(boldSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        entry.setBoldSpan(boldSpan);
                        entry.setStartTextPosition(start);
                        update = true;
                    }
                }
            }
        }
        return update;
    }

    private boolean isLineVisible(int index) {
        //不显示回到播放位置按钮时总认为可见
        if(!showGoBackButton){
            return true;
        }
        if (index >= 0 && index < lrcEntries.size()) {
            final LrcEntry entry = lrcEntries.get(index);
            if (entry != null) {
                float offset = entry.getOffset();
                // A line is off screen when its offset differs from scrollOffset by more than the
                // view height; updateGoBackButton uses the same rule to show the button.
                return !(Math.abs(scrollOffset - offset) > getHeight());
            }
        }
        return true;
    }

    @Deprecated
    public void seekToLegacy(long milliseconds) {
        seekTo(milliseconds);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Icon bounds, entry layouts and offsets depend on the width, so they are rebuilt only
        // when the bounds change.
        if (changed) {
            layoutPlayingIcon();
            layoutEntries();

            if (hasLrc()) {
                // Zero duration snaps to the playing line after a size change.
                scrollToLine(currentIndex, 0);
            }
        }
    }

    /**
     * Fills arrowPoints with a closed five-point outline around the vertical middle of the view.
     * The right style sits near the right edge; the left style starts at x=0 and is wider when the
     * label has an hour part.
     */
    private Path buildArrowPath(boolean isMoreThanOneMin) {
        arrowPath.reset();
        if (timelineStyle == TIMELINE_RIGHT) {
            //右对齐
            float rightMargin = getWidth() - smallInset;
            float ty = (float) (getHeight() * 0.5);
            arrowPoints[0] = new PointF(rightMargin - arrowWidth, ty - arrowHalfHeight);
            arrowPoints[1] = new PointF(rightMargin - smallInset, ty);
            arrowPoints[2] = new PointF(rightMargin - arrowWidth, ty + arrowHalfHeight);
            arrowPoints[3] = new PointF(smallInset + rightMargin, ty + arrowHalfHeight);
            arrowPoints[4] = new PointF(rightMargin + smallInset, ty - arrowHalfHeight);

        } else if (timelineStyle == TIMELINE_LEFT) {
            //左对齐，时间带小时部分时整体加宽
            float leftMargin = isMoreThanOneMin ? largeInset : smallInset;
            float ty = (float) (getHeight() * 0.5);
            int offset = 0;
            offset = isMoreThanOneMin ? smallInset : arrowWidth;
            arrowPoints[0] = new PointF(leftMargin - leftMargin, ty - arrowHalfHeight);
            arrowPoints[1] = new PointF(leftMargin + offset, ty - arrowHalfHeight);
            arrowPoints[2] = new PointF(leftMargin + leftMargin, ty);
            arrowPoints[3] = new PointF(leftMargin + offset, ty + arrowHalfHeight);
            arrowPoints[4] = new PointF(leftMargin - leftMargin, ty + arrowHalfHeight);
        }

        arrowPath.moveTo(arrowPoints[0].x, arrowPoints[0].y);
        arrowPath.lineTo(arrowPoints[1].x, arrowPoints[1].y);
        arrowPath.lineTo(arrowPoints[2].x, arrowPoints[2].y);
        arrowPath.lineTo(arrowPoints[3].x, arrowPoints[3].y);
        arrowPath.lineTo(arrowPoints[4].x, arrowPoints[4].y);

        arrowPath.close();
        return arrowPath;
    }


    /**
     * Draws status text instead of lyrics in the error, loading or no-lyrics state. Otherwise it
     * draws the centre time indicator, then the scrolled lyrics, selection, icon, edge fades and
     * handles inside one offscreen layer.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int h = getHeight() / 2;

        // The error state wins over loading, and loading wins over no-lyrics.
        if (hasError) {
            currentPaint.setColor(normalColor);
            StaticLayout staticLayout = new StaticLayout("加载失败", currentPaint, (int) getLrcWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            drawLayoutCentered(canvas, staticLayout, h);
            return;
        }
        if (loading) {
            currentPaint.setColor(normalColor);
            StaticLayout staticLayout = new StaticLayout("加载中......", currentPaint, (int) getLrcWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            drawLayoutCentered(canvas, staticLayout, h);
            return;
        }
        if (noLrc) {
            currentPaint.setColor(normalColor);
            StaticLayout staticLayout = new StaticLayout("无文稿", currentPaint, (int) getLrcWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            drawLayoutCentered(canvas, staticLayout, h);
            return;
        }

        //静态歌词，不绘制时间线相关

        final int centerLine = getCenterLine();
        // Drawn while dragging, or while timeAlpha is still fading after a drag. It is drawn
        // before the layer and translate, so it stays fixed on screen.
        if (!staticLrc && (dragging || timeAlpha > 0) && centerLine >= 0 && centerLine < lrcEntries.size()) {

            LrcEntry entry = lrcEntries.get(centerLine);
            if (entry != null) {
                if (dragging) {
                    // While dragging, the label is held at full strength instead of fading.
                    timeAlpha = maxTimeAlpha;
                }

                String timeStr = LrcParser.formatTime(entry.getTime());
                // The label's alpha peaks at 0.8 × 191 ≈ 152.
                timePaint.setAlpha((int) (0.8 * timeAlpha));
                if (timelineStyle == TIMELINE_RIGHT) {
                    // The label is centred inside the timeWidth band at the right edge.
                    float timeWX = getWidth() - timeWidth / 2;
                    // (descent + ascent)/2 is negative, so subtracting it lowers the baseline
                    // until the glyphs' middle sits on h.
                    float timeWY = h - (timeFontMetrics.descent + timeFontMetrics.ascent) / 2;
                    //右对齐
                    canvas.drawPath(buildArrowPath(LrcParser.hasHourPart(timeStr)), selectionPaint);
                    canvas.drawText(timeStr, timeWX, timeWY, timePaint);
                } else if (timelineStyle == TIMELINE_LEFT) {
                    //指示左边时间线
                    playingDrawable.draw(canvas);
                    canvas.drawPath(timelinePathField, timelinePaint);
                    //绘制文字时间
                    int xx = defaultInset;
                    // Labels with an hour part start further right to fit the wider outline.
                    if (LrcParser.hasHourPart(timeStr)) {
                        xx = mediumInset;
                    }
                    float timeWY = h - (timeFontMetrics.descent + timeFontMetrics.ascent) / 2;

                    canvas.drawPath(buildArrowPath(LrcParser.hasHourPart(timeStr)), selectionPaint);
                    canvas.drawText(timeStr, xx, timeWY, timePaint);

                }
            }

        }
        int saveCount = 0;
        int contentHeight = 0;
        if (lrcEntries.size() > 0) {
            // The layer covers the full content height: the last offset negated plus the last
            // height, and at least the view height. This keeps scrolled content inside the layer
            // the fades cut into.
            contentHeight = (int) (-getLineOffset(lrcEntries.size() - 1) + lrcEntries.get(lrcEntries.size() - 1).getHeight());
            contentHeight = Math.max(contentHeight, getHeight());
        } else {
            contentHeight = getHeight();
        }
        saveCount = canvas.saveLayer(0, 0, getWidth(), contentHeight, null, Canvas.ALL_SAVE_FLAG);

            // Everything up to restoreToCount is drawn in content space shifted by scrollOffset.
            canvas.translate(0, scrollOffset);

        // Running y of each entry's top in content space; it starts 18dp lower when the background
        // label is shown.
        float top = showBgText ? DensityUtils.dp2px(getContext(), 18) : 0;
        if (showBgText) {
            canvas.drawText(bgText, DensityUtils.dp2px(getContext(), 25), bgTextBaseline, backgroundPaint);
        }
        for (int i = 0; i < lrcEntries.size(); i++) {
            if (i > 0) {
                // Adds the previous height plus lineSpacing, the same step getLineOffset
                // subtracts, so drawing and offsets agree.
                top += lrcEntries.get(i - 1).getHeight() + lineSpacing;
            }
            LrcEntry entry = lrcEntries.get(i);
            if (entry != null) {
                if (interactionMode == INTERACTION_MODE_HIGHLIGHT && entry == highlightEntry) {
                    canvas.save();
                    canvas.translate(0, top);
                    // Highlight rectangle inset 21dp from each side and padded vertically by
                    // highlightPadding.
                    canvas.drawRect(DensityUtils.dp2px(getContext(), 21), -highlightPadding, getWidth() - DensityUtils.dp2px(getContext(), 21), entry.getHeight() + highlightPadding, highlightPaint);
                    canvas.restore();
                }
                boolean isCurrentLrcViewEntry = false;
                // The current line gets the current size and colour, and is bolded through the
                // paint only when it has no word span. In drag mode the centre line gets the
                // timeline text colour. All other lines get the normal style.
                if (i == currentIndex && !staticLrc) {
                    currentPaint.setTextSize(currentTextSize);
                    currentPaint.setColor(currentColor);
                    if (boldCurrentLine && entry.getBoldSpan() == null) {
                        applyTypeface(currentPaint, Typeface.DEFAULT_BOLD);
                    }
                    isCurrentLrcViewEntry = true;
                } else if (dragging && i == centerLine) {
                    currentPaint.setColor(timelineTextColor);
                    currentPaint.setTextSize(normalTextSize);
                    applyTypeface(currentPaint, Typeface.DEFAULT);
                } else {
                    currentPaint.setTextSize(normalTextSize);
                    currentPaint.setColor(normalColor);
                    applyTypeface(currentPaint, Typeface.DEFAULT);
                }

                StaticLayout layout = entry.getStaticLayout();
                // Selection paths are drawn before the text, so the highlight sits behind it.
                if (interactionMode == INTERACTION_MODE_SELECT) {
                    List<Path> pathList = entry.getSelectionPathList();
                    if (!DensityUtils.isEmpty(pathList)) {
                        canvas.save();
                        canvas.translate(textLeftMargin, top);
                        //绘制选区
                        for (Path path : pathList) {
                            if (path != null) {
                                canvas.drawPath(path, highlightPaint);
                            }
                        }
                        canvas.restore();
                    }
                }
                drawLayout(canvas, layout, top);
                //绘制当前歌词高亮状态的左侧动画
                if (playingDrawable != null && isCurrentLrcViewEntry) {

                    // startPlayingIcon only sets playingIconActive. The animation actually starts
                    // here, on the next draw of the current line, and clearing the flag keeps it
                    // from restarting every frame.
                    if (playingIconActive && playingDrawable instanceof Animatable) {
                        ((Animatable) playingDrawable).start();
                        playingIconActive = false;
                    }

                    // Places the icon left of the text margin, padded by playingDrawablePadding.
                    // It is centred on half the normal text size below the entry's top.
                    int y = (int) (top + normalTextSize / 2 - playingDrawable.getBounds().height() / 2);
                    int x = (int) (textLeftMargin - (playingDrawable.getBounds().width()) - playingDrawablePadding);
                    canvas.save();
                    canvas.translate(x, y);
                    playingDrawable.draw(canvas);
                    canvas.restore();
                }
            }
        }
        // The fades are drawn with the shift undone, so they stay pinned to the view's top and
        // bottom edges while the text scrolls.
        if (showTopFade) {
            canvas.save();
            canvas.translate(0, -scrollOffset);
            canvas.drawRect(0, 0, getWidth(), fadeHeight, topFadePaint);
            canvas.restore();
        }
        if (showBottomFade) {
            canvas.save();
            canvas.translate(0, -scrollOffset + getHeight() - fadeHeight);
            canvas.drawRect(0, 0, getWidth(), fadeHeight, bottomFadePaint);
            canvas.restore();
        }
        // Handles are only drawn when both drawables loaded; the ends are swapped into text order
        // first.
        if (isSelecting() && startHandleDrawable != null && endHandleDrawable != null) {
            LrcPosition start, end;
            if (startSelection.compareTo(endSelection) <= 0) {
                start = startSelection;
                end = endSelection;
            } else {
                start = endSelection;
                end = startSelection;
            }
            if (start.getAnchorX() != null && start.getAnchorY() != null) {
                canvas.save();
                // Anchors include topMargin, so it is subtracted here, and the drawable is centred
                // on the anchor.
                canvas.translate(start.getAnchorX() - startHandleDrawable.getIntrinsicWidth() / 2f, start.getAnchorY() - topMargin - startHandleDrawable.getIntrinsicHeight() / 2f);
                startHandleDrawable.draw(canvas);
                canvas.restore();
            }
            if (end.getAnchorX() != null && end.getAnchorY() != null) {
                canvas.save();
                canvas.translate(end.getAnchorX() - endHandleDrawable.getIntrinsicWidth() / 2f, end.getAnchorY() - topMargin - endHandleDrawable.getIntrinsicHeight() / 2f);
                endHandleDrawable.draw(canvas);
                canvas.restore();
            }
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Skips setTypeface when the paint already has the same typeface; onDraw calls this once per
     * line per frame.
     */
    private void applyTypeface(TextPaint paint, Typeface typeface) {
        if (paint == null || typeface == null) {
            return;
        }
        if (paint.getTypeface() == typeface) {
            return;
        }

        paint.setTypeface(typeface);
    }

    /**
     * Moves up by half the layout's height, so the text's vertical middle sits at offset.
     */
    private void drawLayoutCentered(Canvas canvas, StaticLayout layout, float offset) {
        offset -= layout.getHeight() >> 1;
        drawLayout(canvas, layout, offset);
    }

    /**
     * Both status text and lyrics are drawn shifted right by textLeftMargin.
     */
    private void drawLayout(Canvas canvas, StaticLayout layout, float offset) {
        canvas.save();
        canvas.translate(textLeftMargin, offset);
        layout.draw(canvas);
        canvas.restore();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The timeline path and its shader span the width, so both are rebuilt on every size
        // change.
        updateTimelinePath();
        updateTimelineShader();
    }

    /**
     * Builds a horizontal line at mid-height from timeWidth to the right: up to timeWidth from the
     * edge for the right style, or up to the playing icon for the left style.
     */
    private void updateTimelinePath() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        final int h = getHeight() / 2;

        timelinePathField.reset();

        timelinePathField.moveTo(timeWidth, h);
        if (timelineStyle == TIMELINE_RIGHT) {
            //时间线到右侧
            timelinePathField.lineTo(getWidth() - timeWidth, h);

        } else if (timelineStyle == TIMELINE_LEFT) {
            //时间线到右侧播放图标
            timelinePathField.lineTo(getWidth() - getPlayingDrawableWidth() - playingIconGap, h);
        }

    }

    private void updateTimelineShader() {
        if (timelineStyle == TIMELINE_LEFT && timelinePaint != null) {
            //两端淡、中间浓的渐变时间线
            final int h = getHeight() / 2;
            // The gradient is faint at both ends and strong in the middle, over the same span as
            // the path.
            timelinePaint.setShader(new LinearGradient(timeWidth, h,
                    getWidth() - getPlayingDrawableWidth() - playingIconGap, h, new int[]{0x33FFFFFF, 0xCCFFFFFF, 0x33FFFFFF}, new float[]{0, 0.5f, 1f}, Shader.TileMode.CLAMP));
        }
    }

    /**
     * Caches the drawable's intrinsic width; 0 means not read yet.
     */
    private int getPlayingDrawableWidth() {
        if (playingDrawableWidth == 0) {
            playingDrawableWidth = playingDrawable.getIntrinsicWidth();
        }
        return playingDrawableWidth;
    }


    /**
     * Handles lift, selection-handle dragging and the horizontal hand-off, then passes the event
     * to the GestureDetector. It returns early, skipping the detector, for handle drags and for a
     * lift while selecting.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //抬起或取消
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
            touching = false;
            // If a fling is running, computeScroll does the recentring when the fling stops.
            if (hasLrc() && !flinging) {
                if (hasTimeline()) {
                    // After a drag, the centre line is animated to the middle and the return to
                    // the playing line is scheduled.
                    scrollToCenter();
                    postDelayed(autoReturnRunnable, autoReturnDelay);
                }
            }
        }
        //手指离开屏幕事件
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float upY = event.getY();
            if (playClickListener != null) {
                // Direction is reported only when the lift point is more than 20 px below the
                // view's top; true means the finger ended lower than where it went down.
                if (upY > swipeThreshold) {
                    playClickListener.onPullDirection(upY - downY > 0);
                }
                // A lift during selection reports the final range and consumes the event.
                if (isSelecting()) {
                    notifySelectionRange();
                    return true;
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downX = event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //手指滑动事件
            if (isSelecting() && activeHandle != null && activeHandle.isValid() && !DensityUtils.isEmpty(lrcEntries)) {
                // Finds the entry nearest the finger, even in the gap between entries, and moves
                // the active handle to the character under it.
                int index = findLineAt(event.getY());
                LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, index);
                if (entry != null) {
                    StaticLayout layout = entry.getStaticLayout();
                    if (layout != null) {
                        int y = (int) (event.getY() - scrollOffset + getLineOffset(index) - topMargin);
                        int x = (int) (event.getX() - textLeftMargin);
                        int line = layout.getLineForVertical(y);
                        int round = layout.getOffsetForHorizontal(line, x);
                        activeHandle.setParagraphIndex(index);
                        activeHandle.setLine(line);
                        activeHandle.setOffset(round);
                        // Passing false keeps the previous selection when both ends meet, instead
                        // of clearing it during a drag.
                        updateSelection(false);
                        invalidate();
                        return true;
                    }
                }

            } else if (allowParentInterceptHorizontal) {
                // X位移大于Y的话事件交给外部处理（例如 ViewPager滚动），否则正常消费
                if (Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                    //手指水平滑动事件, 不拦截，让上层拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

            }
        }
        return gestureDetector.onTouchEvent(event);
    }


    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        if (gestureDetector != null) {
            gestureDetector.setIsLongpressEnabled(isLongpressEnabled);
        }
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        postInvalidate();
    }

    /**
     * The size setters neither relayout nor redraw; the new size applies at the next layoutEntries
     * and draw.
     */
    public void setNormalTextSize(float normalTextSize) {
        this.normalTextSize = normalTextSize;
    }

    public void setCurrentTextSize(float currentTextSize) {
        this.currentTextSize = currentTextSize;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
        postInvalidate();
    }

    public void setTimelineTextColor(int timelineTextColor) {
        this.timelineTextColor = timelineTextColor;
        postInvalidate();
    }

    public void setTimelineColor(int timelineColor) {
        this.timelineColor = timelineColor;
        timelinePaint.setColor(this.timelineColor);
        postInvalidate();
    }

    public void setTimeTextColor(int timeTextColor) {
        this.timeTextColor = timeTextColor;
        timePaint.setColor(this.timeTextColor);
        postInvalidate();
    }

    /**
     * A selection exists only in select mode, and only while the start end has a paragraph index
     * of zero or more.
     */
    private boolean isSelecting() {
        return interactionMode == INTERACTION_MODE_SELECT && startSelection.getParagraphIndex() >= 0;
    }

    /**
     * Returns the entry whose screen band is closest to y. diff is the distance from the band's
     * centre minus half its height, so it is negative inside an entry. It returns −1 only when the
     * list is empty.
     */
    private int findLineAt(float y) {
        if (DensityUtils.isEmpty(lrcEntries)) {
            return -1;
        }
        int line = -1;
        float offset = Integer.MAX_VALUE;

        for (int i = 0; i < lrcEntries.size(); i++) {
            float lineOffset = getLineOffset(i);

            LrcEntry entry = lrcEntries.get(i);
            if (entry != null) {
                float diff = Math.abs(scrollOffset - lineOffset + topMargin + entry.getHeight() / 2f - y) - entry.getHeight() / 2f;
                if (diff < offset) {
                    offset = diff;
                    line = i;
                }
            }
        }
        return line;
    }

    /**
     * Reports the selection's screen-space top and bottom so the host can place UI next to it.
     */
    private void notifySelectionRange() {
        if (playClickListener == null) {
            return;
        }
        LrcPosition start, end;
        if (startSelection.compareTo(endSelection) <= 0) {
            start = startSelection;
            end = endSelection;
        } else {
            start = endSelection;
            end = startSelection;
        }
        int startPosition = 0;
        LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, start.getParagraphIndex());
        if (entry != null && entry.getStaticLayout() != null) {
            StaticLayout layout = entry.getStaticLayout();
            if (layout != null) {
                startPosition = (int) (layout.getLineTop(start.getLine()) + scrollOffset - getLineOffset(start.getParagraphIndex()) + getLineOffset(0));
            }
        }
        int endPosition = 0;
        entry = CollectionsKt.getOrNull(lrcEntries, end.getParagraphIndex());
        if (entry != null && entry.getStaticLayout() != null) {
            StaticLayout layout = entry.getStaticLayout();
            if (layout != null) {
                // The end line's bottom is its top plus the last line's height, matching the
                // uniform highlight height in buildSelectionPaths.
                float lastHeight = layout.getLineBottom(layout.getLineCount() - 1) - layout.getLineTop(layout.getLineCount() - 1);
                endPosition = (int) (layout.getLineTop(end.getLine()) + lastHeight + scrollOffset - getLineOffset(end.getParagraphIndex()) + getLineOffset(0));
            }
        }

        playClickListener.onSelectionRangeChanged(startPosition, endPosition);
    }

    /**
     * Resets the selection when both ends meet, unlike a handle drag.
     */
    private void refreshSelection() {
        updateSelection(true);
    }

    /**
     * @param selectionReset 起止位置相同时是否重置选区
     */
    private void updateSelection(boolean selectionReset) {
        // Puts the two ends in order and moves boundary positions onto real text. It then clears
        // paths that changed, rebuilds paths for the new paragraph range, and disables the seek
        // bar while a selection exists.
        LrcPosition start, end;
        int compare = startSelection.compareTo(endSelection);
        //选反了自动反过来
        if (compare == 0) {
            // Equal ends mean an empty selection: it is reset on a tap, and ignored during a drag
            // so the last range stays.
            if (selectionReset) {
                startSelection.reset();
                endSelection.reset();
                start = startSelection;
                end = endSelection;
            } else {
                return;
            }
        } else if (compare < 0) {
            start = startSelection;
            end = endSelection;
        } else {
            start = endSelection;
            end = startSelection;
        }

        if (start.isValid() && end.isValid()) {
            // An end at the very start of a paragraph selects nothing there, so it moves to the
            // visible end of the previous paragraph's last line.
            if (end.getLine() == 0 && end.getOffset() == 0 && end.getParagraphIndex() > 0) {
                int index = end.getParagraphIndex() - 1;
                LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, index);
                if (entry != null) {
                    StaticLayout layout = entry.getStaticLayout();
                    if (layout != null) {
                        end.setParagraphIndex(index);
                        end.setLine(layout.getLineCount() - 1);
                        end.setOffset(layout.getLineVisibleEnd(end.getLine()));
                    }
                }
            }
            LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, start.getParagraphIndex());
            if (entry != null) {
                StaticLayout layout = entry.getStaticLayout();
                // A start at the visible end of a paragraph's last line moves to the first
                // character of the next paragraph, for the same reason.
                if (layout != null && start.getLine() == layout.getLineCount() - 1 && start.getOffset() == layout.getLineVisibleEnd(layout.getLineCount() - 1)) {
                    start.setParagraphIndex(start.getParagraphIndex() + 1);
                    start.setLine(0);
                    start.setOffset(0);
                }
            }
        }

        List<Integer> skip = new ArrayList<>();
        // Paragraphs strictly inside both the old and the new range are fully selected either way,
        // so their paths are kept; every other previously selected paragraph loses its paths.
        // Example: old 2–8, new 3–8 keeps 4–7, clears 2, 3 and 8, then rebuilds 3 and 8.
        if (selectionStartIndex >= 0 && selectionEndIndex >= selectionStartIndex) {
            for (int drawBegin = selectionStartIndex; drawBegin <= selectionEndIndex && drawBegin < lrcEntries.size(); drawBegin++) {
                if (drawBegin > start.getParagraphIndex() && drawBegin < end.getParagraphIndex()
                        && drawBegin > selectionStartIndex && drawBegin < selectionEndIndex) {
                    skip.add(drawBegin);
                } else {
                    LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, drawBegin);
                    if (entry != null) {
                        entry.clearSelectionPath();
                    }
                }
            }
        }

        selectionStartIndex = start.getParagraphIndex();
        selectionEndIndex = end.getParagraphIndex();
        if (start.isValid() && end.isValid()) {
            for (int paragraph = start.getParagraphIndex(); paragraph <= end.getParagraphIndex(); paragraph++) {
                if (!skip.contains(paragraph)) {
                    buildSelectionPaths(paragraph, start, end);
                }
            }
        }
        // Dragging the seek bar would scroll the selection away, so the bar is disabled while one
        // exists.
        if (seekBar != null) {
            seekBar.setEnabled(!isSelecting());
        }
    }

    /**
     * Builds one highlight path per covered line of a paragraph. It also records handle anchors on
     * the line where the selection starts and where it ends.
     */
    private void buildSelectionPaths(int paragraphIndex, LrcPosition start, LrcPosition end) {
        LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, paragraphIndex);
        if (entry == null) {
            return;
        }
        StaticLayout layout = entry.getStaticLayout();
        //计算每行高度，用于补齐
        if (layout != null && layout.getLineCount() > 0) {
            try {
                // The last line's height is the reference height for every highlight and anchor in
                // this paragraph.
                float height = layout.getLineBottom(layout.getLineCount() - 1) - layout.getLineTop(layout.getLineCount() - 1);
                List<Path> pathList = new ArrayList<>();
                // Only the boundary paragraphs start or stop mid-paragraph; inner paragraphs cover
                // all their lines.
                int startLine = paragraphIndex == start.getParagraphIndex() ? start.getLine() : 0;
                int endLine = paragraphIndex == end.getParagraphIndex() ? end.getLine() : layout.getLineCount() - 1;
                for (int input = startLine; input <= endLine; input++) {
                    int inputStart = layout.getLineStart(input);
                    int inputEnd = layout.getLineVisibleEnd(input);
                    boolean fill = true;
                    boolean startAnchor = false;
                    boolean endAnchor = false;
                    if (input == startLine && paragraphIndex == start.getParagraphIndex()) {
                        startAnchor = true;
                        inputStart = start.getOffset();
                    }
                    if (paragraphIndex == end.getParagraphIndex() && input == endLine) {
                        endAnchor = true;
                        // A partly covered last line ends at the end offset and is left unscaled.
                        if (inputEnd != end.getOffset()) {
                            fill = false;
                            inputEnd = end.getOffset();
                        }
                    }
                    Path path = new Path();
                    layout.getSelectionPath(inputStart, inputEnd, path);
                    //按最后一行的行高补齐
                    if (fill) {
                        // Lines other than the last can be taller because of line spacing. Scaling
                        // around the line top makes every highlight as tall as the last line.
                        // Example: a 60 px line with a 50 px last line is scaled by about 0.833.
                        float targetLineHeight = height;
                        float originLineHeight = layout.getLineBottom(input) - layout.getLineTop(input);
                        float scale = targetLineHeight / originLineHeight;
                        if (scale != 1) {
                            Matrix matrix = new Matrix();
                            matrix.setScale(1, scale, 0, layout.getLineTop(input));
                            path.transform(matrix);
                        }
                    }
                    pathList.add(path);
                    if (startAnchor || endAnchor) {
                        if (startAnchor) {
                            // The start anchor's x is the caret position of the start offset. Its
                            // y is the line's middle in content space plus topMargin, the space
                            // onDown's isNear test uses.
                            start.setAnchorX(layout.getPrimaryHorizontal(inputStart) + textLeftMargin);
                            start.setAnchorY(layout.getLineTop(input) + height / 2 - getLineOffset(paragraphIndex) + getLineOffset(0) + topMargin);
                        }
                        if (endAnchor) {
                            RectF pathRectF = new RectF();
                            path.computeBounds(pathRectF, true);
                            // The end anchor's x is the right edge of the last highlight path.
                            end.setAnchorX(pathRectF.right + textLeftMargin);
                            end.setAnchorY(pathRectF.top + height / 2 - getLineOffset(paragraphIndex) + getLineOffset(0) + topMargin);
                        }
                    }
                }
                // Replaces the entry's paths only when every line succeeded; on an exception the
                // entry keeps its old paths.
                entry.setSelectionPathList(pathList);
            } catch (Exception e) {
                LogUtil.logException(e);
            }

        }
    }

    private boolean isNearCenter(int y) {
        int centerLineY = getHeight() / 2;
        // Half-open band of 2 × hitSlop around the vertical centre.
        return y < centerLineY + hitSlop && y >= centerLineY - hitSlop;
    }

    private ValueAnimator timeAlphaAnimator;
    private int timeAlpha;

    /**
     * Fades the time label from 191 to 0 over 500 ms. The animator is created once and restarted;
     * its end listener forces alpha to 0 and redraws.
     */
    private void startTimeAlphaAnim() {
        if (timeAlphaAnimator != null && timeAlphaAnimator.isRunning()) {
            timeAlphaAnimator.cancel();
        }
        if (timeAlphaAnimator == null) {
            timeAlphaAnimator = ValueAnimator.ofInt(maxTimeAlpha, 0);
            timeAlphaAnimator.setDuration(500);
            timeAlphaAnimator.addUpdateListener(this::onTimeAlphaUpdate);
            timeAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    timeAlpha = 0;
                    invalidate();
                }
            });
        }
        timeAlphaAnimator.start();
    }

    private void onTimeAlphaUpdate(ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        timeAlpha = value instanceof Integer ? (int) value : 0;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Applies fling positions through setOffset, so the seek bar and go-back button follow.
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrY());
            updateGoBackButton();
            invalidate();
        }
        // When a fling stops with no finger down, the same recentre and delayed return as on a
        // lift run here.
        if (flinging && scroller.isFinished()) {
            flinging = false;
            if (hasLrc() && !touching) {
                if (hasTimeline()) {
                    scrollToCenter();
                    postDelayed(autoReturnRunnable, autoReturnDelay);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending return callback and stops the icon animation while detached.
        cancelAutoReturn();
        stopPlayingIcon();
        super.onDetachedFromWindow();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The icon is restarted on reattach only if playback status is on.
        if (playing) {
            startPlayingIcon();
        }
    }

    private boolean visibleAggregated;

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible != visibleAggregated) {
            visibleAggregated = isVisible;
            //当前是播放状态，要根据是否显示决定是否要开启
            if (playing) {
                if (isVisible) {
                    startPlayingIcon();
                } else {
                    stopPlayingIcon();
                }
            }
        }
    }

    /**
     * @param entries 追加的歌词条目，追加后重新排序并排版
     */
    public void setLrcEntries(List<LrcEntry> entries) {
        // A new list invalidates the highlighted entry, which pointed into the old content.
        highlightEntry = null;
        if (entries != null && !entries.isEmpty()) {
            // Entries are appended to what is already loaded; the path loaders call clearLrc
            // before parsing.
            lrcEntries.addAll(entries);
        }

        // After sorting, entries are laid out, drawn, and the seek bar range and progress are
        // refreshed.
        Collections.sort(lrcEntries);
        layoutEntries();
        invalidate();
        updateSeekBar();
        syncSeekBarProgress();

    }

    public boolean hasLrc() {
        return !lrcEntries.isEmpty();
    }

    private boolean hasTimeline() {
        return timelineStyle != TIMELINE_NONE;
    }

    /**
     * Square bounds whose side is the drawable's intrinsic width, at the right edge inset by
     * playingIconGap and vertically centred; the left timeline ends just before it.
     */
    private void layoutPlayingIcon() {
        int left = getWidth() - playingIconGap - getPlayingDrawableWidth();
        int top = getHeight() / 2 - getPlayingDrawableWidth() / 2;
        int right = getWidth() - playingIconGap;
        int bottom = top + getPlayingDrawableWidth();
        playingDrawable.setBounds(left, top, right, bottom);
    }


    private void layoutEntries() {
        // Layout needs a width, so before the first layout this does nothing and onLayout runs it
        // later.
        if (!hasLrc() || getWidth() == 0) {
            return;
        }

        //先设置当前字体大小再计算，否侧没办法居中显示
        currentPaint.setTextSize(getMaxTextSize());
        for (LrcEntry entry : lrcEntries) {
            // Every entry is laid out with the larger text size, so a line switching to the
            // current size still fits its layout.
            entry.init(currentPaint, (int) getLrcWidth(), lineGravity, translationShown, lineMultiplier, lineExtraSpacing);
        }


        setOffset(getLineOffset(0));
        hideGoBackButton();
    }

    private float getMaxTextSize() {
        return Math.max(currentTextSize, normalTextSize);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == playingDrawable || super.verifyDrawable(who);
    }

    /**
     * Stops every scroll source first, so no animation or fling writes an offset after the list is
     * emptied. It then resets the offset, index, selection and seek bar.
     */
    public void clearLrc() {
        cancelScrollAnim();
        scroller.forceFinished(true);
        dragging = false;
        touching = false;
        flinging = false;
        cancelAutoReturn();

        lrcEntries.clear();
        // The seek bar is not synced here because it is hidden a few steps later.
        applyOffset(0, false);
        hideGoBackButton();
        currentIndex = 0;
        clearSelection();
        hideSeekBar();
        invalidate();
    }

    public void clearSelection() {
        highlightEntry = null;
        startSelection.reset();
        endSelection.reset();
        activeHandle = null;
        // Outside select mode there are no selection paths to clear.
        if (interactionMode == INTERACTION_MODE_SELECT) {
            refreshSelection();
        }
    }

    /**
     * 取消自动返回回调
     */
    public void cancelAutoReturn() {
        removeCallbacks(autoReturnRunnable);
        // Also zeroes timeAlpha, so the fading label vanishes on the next draw.
        timeAlpha = 0;
    }

    /**
     * Set a new playing drawable to the lrc view
     *
     * @param playingDrawable playing drawable
     */
    public void setPlayingDrawable(Drawable playingDrawable) {
        this.playingDrawable = playingDrawable;
        // The callback lets an animated drawable invalidate this view, which verifyDrawable
        // accepts.
        this.playingDrawable.setCallback(this);
        if (playing) {
            startPlayingIcon();
        }
        invalidate();
    }

    /**
     * Automatic scrolling pauses while a line is highlighted or text is selected.
     */
    private boolean canAutoScroll() {
        return highlightEntry == null && !isSelecting();
    }

    private void scrollToCenter() {
        int line = getCenterLine();
        if (lrcEntries != null && line >= 0 && line < lrcEntries.size()) {
            float targetOffset;
            if (scrollMode == SCROLL_MODE_OFFSET) {
                // Offset mode places line top at mid-height minus 1.3 single-line heights instead
                // of centring the whole entry.
                targetOffset = (float) (getLineOffset(line) + (getHeight() / 2f) - topMargin - (getSingleLineHeight() * 1.3));
            } else {
                LrcEntry entry = lrcEntries.get(line);
                // Target that puts the entry's centre on the view centre. Example: offset −200,
                // height 800, topMargin 100 and entry height 60 give −200 + 400 − 100 − 30 = 70.
                targetOffset = getLineOffset(line) + (getHeight() / 2f) - topMargin - (entry.getHeight() >> 1);
            }

            animateOffsetTo(targetOffset, scrollDuration);
        }
    }

    private void scrollToLine(int line) {
        scrollToLine(line, animationDuration);
    }

    private void scrollToLine(int line, long duration) {
        // Targets the line's own offset, which puts its top at topMargin.
        animateOffsetTo(getLineOffset(line), duration);
    }

    private void animateOffsetTo(float targetOffset, long duration) {
        // Does nothing while another scroll animation is running or auto-scrolling is paused.
        if (animatingScroll || !canAutoScroll()) {
            return;
        }
        cancelScrollAnim();

        // Animates linearly from the current offset; each frame goes through onScrollAnimUpdate.
        scrollAnimator = ValueAnimator.ofFloat(scrollOffset, targetOffset);
        scrollAnimator.setDuration(duration);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.addUpdateListener(this::onScrollAnimUpdate);
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatingScroll = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The go-back button is only re-evaluated once the animation ends.
                animatingScroll = false;
                updateGoBackButton();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        LrcParser.disableDurationScale();
        scrollAnimator.start();
    }

    private void onScrollAnimUpdate(ValueAnimator animation) {
        Float f = (Float) animation.getAnimatedValue();
        // With the background label shown, the target is lowered by the same 18dp that onDraw adds
        // before the first entry.
        setOffset(f - (showBgText ? DensityUtils.dp2px(getContext(), 18) : 0));
        invalidate();
    }

    /**
     * Instant variant of scrollToLine. It cancels a running animation first, so the animation does
     * not overwrite the jump.
     */
    private void jumpToLine(int line) {
        if (!canAutoScroll()) {
            return;
        }
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        setOffset(getLineOffset(line));
        updateGoBackButton();
        invalidate();
    }

    /**
     * Shows the button when the playing line is more than one view height from the current scroll,
     * and hides it otherwise.
     */
    private void updateGoBackButton() {
        if (!showGoBackButton) {
            return;
        }
        float offset = 0;
        if (currentIndex >= 0 && currentIndex < lrcEntries.size()) {
            LrcEntry entry = lrcEntries.get(currentIndex);
            if (entry != null) {
                float lineOffset = entry.getOffset();
                offset = scrollOffset - lineOffset;
                if (Math.abs(offset) > getHeight()) {
                    if (goBackView == null) {
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.host_view_go_back_to_current_play_position, this, false);
                        if (inflate instanceof TextView) {
                            goBackView = (TextView) inflate;
                            // The tag stores the distance; its sign later tells the scroll-down
                            // listener which way the return goes.
                            goBackView.setTag(offset);
                            addView(goBackView);
                            goBackView.setOnClickListener(this::onGoBackClicked);
                        }
                    } else {
                        goBackView.setTag(offset);
                    }
                    if (goBackView != null) {
                        goBackView.setVisibility(View.VISIBLE);
                        // A positive distance means the playing line is below the view, so the
                        // down arrow is shown; the icon is only reset when it changes.
                        int iconId = offset > 0 ? R.drawable.ic_ai_doc_down_arrow : R.drawable.ic_ai_doc_up_arrow;
                        if (iconId != goBackIconRes) {
                            goBackIconRes = iconId;
                            goBackView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
                        }
                    }
                } else {
                    offset = 0;
                }
            }
        }
        if (offset == 0) {
            hideGoBackButton();
        }
    }

    private void onGoBackClicked(View v) {
        // Throttled so rapid taps trigger one return.
        if (ClickThrottle.getInstance().isClickAllowed(v)) {
            if (scrollDownListener!=null&&goBackView.getTag()!=null){//回到当前位置时，如果向下返回为true
                if ((float)goBackView.getTag()>0)
                    scrollDownListener.onScrollDownEvent(true);
                else
                    scrollDownListener.onScrollDownEvent(false);
            }
            hideGoBackButton();
            scrollToLine(currentIndex);
        }
    }

    private void hideGoBackButton() {
        if (!showGoBackButton) {
            return;
        }
        if (goBackView != null && goBackView.getVisibility() != INVISIBLE) {
            goBackView.setVisibility(INVISIBLE);
        }
    }

    private void cancelScrollAnim() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            // end() jumps to the final value and runs the end listener, which clears
            // animatingScroll.
            scrollAnimator.end();
        }
    }

    /**
     * Binary search for the last entry whose time is not after the given time. Example: times 0,
     * 5000, 9000 and time 6000 check index 1, see the next start 9000 is later, and return 1.
     */
    private int findLineIndex(long time) {
        int start = 0;
        int end = lrcEntries.size();
        while (start <= end) {
            int mid = (start + end) / 2;
            if (time < lrcEntries.get(mid).getTime()) {
                end = mid - 1;
            } else {
                if (mid + 1 >= lrcEntries.size() || time < lrcEntries.get(mid + 1).getTime()) {
                    return mid;
                }
                start = mid + 1;
            }
        }
        return 0;
    }

    /**
     * Returns the entry whose centre on screen is nearest the view's vertical middle, or 0 for an
     * empty list.
     */
    private int getCenterLine() {
        int centerLine = 0;
        float minDistance = Float.MAX_VALUE;

        for (int i = 0; i < lrcEntries.size(); i++) {
            LrcEntry entry = lrcEntries.get(i);
            if (entry != null) {
                float distance = Math.abs(scrollOffset - getLineOffset(i) - (getHeight() / 2f) + topMargin + (entry.getHeight() / 2f));
                if (distance < minDistance) {
                    minDistance = distance;
                    centerLine = i;
                }
            }
        }

        return centerLine;
    }

    private float getLineOffset(int index) {
        if (index < 0 || lrcEntries.size() <= 0 || index >= lrcEntries.size()) {
            return 0;
        }

        LrcEntry entry = lrcEntries.get(index);
        if (entry == null) {
            return 0;
        }
        // Float.MIN_VALUE marks an offset not computed yet; it is computed from earlier entries
        // and stored in the entry.
        if (entry.getOffset() == Float.MIN_VALUE) {
            float offset;
            if (index < 1) {
                topMargin = Math.min(topMargin, getHeight() / 2);
                offset = topMargin;
            } else {
                LrcEntry preEntry = lrcEntries.get(index - 1);
                offset = getLineOffset(index - 1) - ((preEntry != null ? preEntry.getHeight() : 0) + lineSpacing);
            }
            entry.setOffset(offset);
        }
        return entry.getOffset();
    }

    /**
     * Unlike applyOffset, always updates the seek bar progress.
     */
    private void setOffset(float offset) {
        scrollOffset = offset;
        syncSeekBarProgress();
    }

    /**
     * Text width, with textLeftMargin kept free on both sides.
     */
    private float getLrcWidth() {
        return getWidth() - textLeftMargin * 2;
    }

    /**
     * Runs inline on the main thread and posts otherwise, so list and view changes only happen on
     * the main thread.
     */
    private void postOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    private Object getFlag() {
        return flagTag;
    }

    private void setFlag(Object flagTag) {
        this.flagTag = flagTag;
    }

    private float topMargin;
    private int currentIndex;
    private Object flagTag;
    private int playingDrawableWidth;
    private boolean animatingScroll;
    private int timeWidth;
    /**
     * Vertical shift of the whole lyric content. It equals an entry's offset when that entry's top
     * sits at topMargin.
     */
    private float scrollOffset;
    /**
     * Cached by getSingleLineHeight; 0 means not measured yet.
     */
    private float singleLineHeight;

    /**
     * Records the state so attach and visibility changes can restart the icon animation.
     */
    public void setPlayingStatus(boolean playing) {
        this.playing = playing;
        if (this.playing) {
            startPlayingIcon();
        } else {
            stopPlayingIcon();
        }
    }

    public Boolean getPlayingStatus() {
        return playing;
    }

    public void startPlayingIcon() {
        // Only marks the icon to start; onDraw starts the animation on the next draw of the
        // current line.
        if (playingDrawable instanceof Animatable) {
            playingIconActive = true;
        }
    }

    public void stopPlayingIcon() {
        if (playingDrawable instanceof Animatable) {
            playingIconActive = false;
            ((Animatable) playingDrawable).stop();
        }
    }

    private boolean playingIconActive;
    private int playingDrawablePadding;
    private ValueAnimator scrollAnimator;
    private void bindSeekBar() {
        if (seekBar == null) {
            return;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                boolean userTracking = tracking;
                // A VerticalSeekBarReverse reports dragging itself; other bars rely on the start
                // and stop tracking callbacks.
                if (LrcViewNew.this.seekBar instanceof VerticalSeekBarReverse) {
                    userTracking = ((VerticalSeekBarReverse) LrcViewNew.this.seekBar).isDragging();
                }
                // Changes made by syncSeekBarProgress are ignored, so programmatic updates do not
                // move the content.
                if (!userTracking) {
                    return;
                }
                float offset = getLineOffset(0) - progress;
                applyOffset(offset, false);
                updateGoBackButton();
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                tracking = false;
            }
        });
    }


    private void hideSeekBar() {
        if (seekBar != null) {
            seekBar.setVisibility(INVISIBLE);
        }
    }

    private void updateSeekBar() {
        if (seekBar == null) {
            return;
        }
        if (lrcEntries == null || lrcEntries.size() <= 0) {
            return;
        }

        int max = 0;

        LrcEntry entry = lrcEntries.get(lrcEntries.size() - 1);
        if (entry != null) {
            max = (int) (getLineOffset(0) - getLineOffset(lrcEntries.size() - 1) + entry.getHeight());
            seekBar.setMax(max);
        }
        seekBar.setVisibility(VISIBLE);
    }

    private void syncSeekBarProgress() {
        if (seekBar != null) {
            int progress = (int) (getLineOffset(0) - scrollOffset);
            seekBar.setProgress(progress);
        }
    }

    /**
     * Passing false skips the seek bar; the bar's own listener uses this to avoid feeding its
     * change back to itself.
     */
    private void applyOffset(float offset, boolean sync) {
        scrollOffset = offset;
        if (sync) {
            syncSeekBarProgress();
        }
    }

    @DrawableRes
    private int goBackIconRes;

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<LrcEntry> getLrcEntryList() {
        return lrcEntries;
    }


    /**
     * Maps the earlier selection end to a play time through the entry's timed text. It returns 0
     * outside a selection or when that end is not valid.
     */
    public long getCurrentSelectionStartTime() {
        if (!isSelecting()) {
            return 0;
        }
        LrcPosition start;
        if (startSelection.compareTo(endSelection) < 0) {
            start = startSelection;
        } else {
            start = endSelection;
        }
        if (start.isValid()) {
            LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, start.getParagraphIndex());
            if (entry != null) {
                return entry.findStartTimeByTextOffset(start.getOffset());
            }
        }
        return 0;
    }

    /**
     * True only when the selection spans more than one paragraph.
     */
    public boolean isSelectingRange() {
        return isSelecting() && startSelection.getParagraphIndex() != endSelection.getParagraphIndex();
    }

    /**
     * Like getCurrentSelectionStartTime, but asks the entry for its origin start time at the start
     * offset.
     */
    public long getCurrentSelectionOriginStartTime() {
        if (!isSelecting()) {
            return 0;
        }
        LrcPosition start;
        if (startSelection.compareTo(endSelection) < 0) {
            start = startSelection;
        } else {
            start = endSelection;
        }
        if (start.isValid()) {
            LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, start.getParagraphIndex());
            if (entry != null) {
                return entry.findOriginStartTimeByTextOffset(start.getOffset());
            }
        }
        return 0;
    }

    /**
     * Picks the later selection end and asks its entry for the origin end time at that offset; 0
     * outside a selection.
     */
    public long getCurrentSelectionOriginEndTime() {
        if (!isSelecting()) {
            return 0;
        }
        LrcPosition end;
        if (startSelection.compareTo(endSelection) < 0) {
            end = endSelection;
        } else {
            end = startSelection;
        }
        if (end.isValid()) {
            LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, end.getParagraphIndex());
            if (entry != null) {
                return entry.findOriginEndTimeByTextOffset(end.getOffset());
            }
        }
        return 0;
    }

    /**
     * Joins the selected text of each paragraph, separated by newlines. It returns null outside a
     * selection or for invalid ends, and stops at an entry with no text.
     */
    @Nullable
    public String getCurrentSelectionText() {
        if (!isSelecting()) {
            return null;
        }
        LrcPosition start, end;
        if (startSelection.compareTo(endSelection) <= 0) {
            start = startSelection;
            end = endSelection;
        } else {
            start = endSelection;
            end = startSelection;
        }
        if (!start.isValid() || !end.isValid() || DensityUtils.isEmpty(lrcEntries) || end.getParagraphIndex() >= lrcEntries.size()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int select = start.getParagraphIndex(); select <= end.getParagraphIndex(); select++) {
            LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, select);
            if (entry == null) {
                break;
            }
            if (entry.getText() == null) {
                break;
            }
            boolean hasNextParagraph = select < end.getParagraphIndex();
            int paragraphStart = 0;
            if (select == start.getParagraphIndex()) {
                paragraphStart = start.getOffset();
            }
            int paragraphEnd = entry.getText().length();
            if (select == end.getParagraphIndex()) {
                paragraphEnd = end.getOffset();
            }
            try {
                sb.append(entry.getText().substring(paragraphStart, paragraphEnd));
                if (hasNextParagraph) {
                    sb.append("\n");
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        return sb.toString();
    }


    /**
     * Height of the last entry's last layout line. It stays 0, and is measured again on later
     * calls, until an entry has a layout.
     */
    private float getSingleLineHeight() {//单行歌词的高度
        if (singleLineHeight > 0) {
            return singleLineHeight;
        }
        if (!DensityUtils.isEmpty(lrcEntries)) {
            LrcEntry entry = lrcEntries.get(lrcEntries.size() - 1);
            if (entry != null && entry.getStaticLayout() != null) {
                StaticLayout layout = entry.getStaticLayout();
                singleLineHeight = layout.getLineBottom(layout.getLineCount() - 1) - layout.getLineTop(layout.getLineCount() - 1);
            }
        }
        return singleLineHeight;
    }


    /**
     * Builds a segment model for the selection, with one ShortSubtitle per covered timed segment.
     * The first and last segments are trimmed to the selection's text, and each segment ends where
     * the next one starts. It returns null outside a selection or when no segments are found.
     */
    public LrcSegment getSelectionModel() {

        if (!isSelecting()) {
            return null;
        }
        LrcPosition start, end;
        if (startSelection.compareTo(endSelection) <= 0) {
            start = startSelection;
            end = endSelection;
        } else {
            start = endSelection;
            end = startSelection;
        }
        if (!start.isValid() || !end.isValid() || DensityUtils.isEmpty(lrcEntries) || end.getParagraphIndex() >= lrcEntries.size()) {
            return null;
        }
        List<ShortSubtitle> segments = buildSelectionSubtitles(start, end);
        if (DensityUtils.isEmpty(segments)) {
            return null;
        }
        LrcSegment model = new LrcSegment();
        // The overall end comes from getSelectionEndTime, which falls back to the next paragraph
        // or the track duration.
        model.endTime = getSelectionEndTime(end);
        int segmentCount = segments.size();
        ShortSubtitle segment = segments.get(0);
        if (segment != null) {
            // The first segment's text starts at the selection start, and its start time is the
            // model's start time.
            segment.setContent(getSelectionSubContent(start, true));
            model.startTime = segment.getStartTime();
        } else {
            model.startTime = getCurrentSelectionStartTime();
        }
        if (segments.size() > 1) {
            segment = segments.get(segments.size() - 1);
            if (segment != null) {
                segment.setContent(getSelectionSubContent(end, false));
            }
        }
        // Chains the segments: each one ends where the next one starts.
        for (int i = 0; i < segmentCount; i++) {
            segment = segments.get(i);
            if (segment != null) {
                if (i + 1 == segmentCount) {
                    break;
                }
                segment.setEndTime(segments.get(i + 1).getStartTime());
            }
        }
        segment = segments.get(segmentCount - 1);
        // The last segment ends at the model's end time, which may lie past the segment's own
        // timing.
        segment.setEndTime((int) model.endTime);
        model.segments = segments;
        return model;
    }

    /**
     * Returns the text of the timed segment at the position, cut from the offset (start) or up to
     * it (end), or null for an invalid position.
     */
    private String getSelectionSubContent(LrcPosition position, boolean start) {
        if (!position.isValid()) {
            return null;
        }
        int pi = position.getParagraphIndex();
        LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, pi);
        if (entry != null) {
            return entry.getDivisionSubContentByOffset(position.getOffset(), start);
        }
        return null;
    }

    /**
     * Uses the entry's end time at the offset when positive. Otherwise it uses the next
     * paragraph's first start time, or the player's track duration when there is no next
     * paragraph.
     */
    private long getSelectionEndTime(LrcPosition position) {
        long endTime = 0;
        if (!position.isValid()) {
            return 0;
        }
        int pi = position.getParagraphIndex();
        LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, pi);
        if (entry != null) {
            endTime = entry.getEndTimeByTextOffset(position.getOffset());
            if (endTime > 0L) {
                return endTime;
            }
            entry = CollectionsKt.getOrNull(lrcEntries, pi + 1);
            if (entry != null) {
                endTime = entry.findStartTimeByTextOffset(0);
            } else {
                return XmPlayerManager.getInstance(MainApplication.getInstance()).getDuration();
            }
        }
        return endTime;
    }

    /**
     * Collects subtitle models for the segments from the start offset's segment to the end
     * offset's segment. Inner paragraphs contribute all their segments, and collection stops at an
     * entry with no text.
     */
    private List<ShortSubtitle> buildSelectionSubtitles(LrcPosition start, LrcPosition end) {
        List<ShortSubtitle> segments = new ArrayList<>();
        int startParagraph = start.getParagraphIndex();
        int endParagraph = end.getParagraphIndex();
        for (int i = startParagraph; i <= endParagraph; i++) {
            LrcEntry entry = CollectionsKt.getOrNull(lrcEntries, i);
            if (entry == null) {
                break;
            }
            if (entry.getText() == null) {
                break;
            }
            int startSegment = 0;
            int endSegment = entry.getSubdivisionSize() - 1;
            if (i == startParagraph) {
                startSegment = entry.findSubdivisionIndexByTextOffset(start.getOffset());
            }
            if (i == endParagraph) {
                endSegment = entry.findSubdivisionIndexByTextOffset(end.getOffset());
            }
            for (int m = startSegment; m <= endSegment; m++) {
                ShortSubtitle model = entry.getSubtitleModel(m);
                if (model != null) {
                    segments.add(model);
                }
            }
        }
        return segments;
    }

    // Body of the woven inflate call
    static View inflateGoBackView(LrcViewNew view, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
