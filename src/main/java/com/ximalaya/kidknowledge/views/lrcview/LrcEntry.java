/*
 * Holds one lyric line: its start time, its text, an optional second line and, when built piece by
 * piece, a sorted map from each word's start time to its character range. Text pieces are added
 * with addSubdivisionText and original-text pieces with addSubdivisionOriginStartAndEndTime. init
 * then turns getShowContent into a StaticLayout, whose height and layout drawing code reads. The
 * find methods binary-search the word map or the original-text list to translate between a
 * playback time and a character offset, so both must stay in ascending order, which appending in
 * time order gives.
 */
package com.ximalaya.kidknowledge.views.lrcview;

import android.graphics.Color;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.LongSparseArray;
import android.util.Pair;

import androidx.annotation.Keep;

import com.ximalaya.kidknowledge.views.lrcview.model.ShortSubtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录歌词的实体，可包含第二行文本
 */
@Keep
public class LrcEntry implements Comparable<LrcEntry> {

    /**
     * Style picks how getShowContent renders the second line: DEFAULT joins it as plain text,
     * SECOND_TEXT_WEAK scales it by scaleSize and colours it white, SECOND_TEXT_SMALLER scales it
     * to 0.8 with no colour.
     */
    public static final int LRC_STYLE_DEFAULT = 0;
    public static final int LRC_STYLE_SECOND_TEXT_WEAK = 1;
    public static final int LRC_STYPE_SECOND_TEXT_SMALLER = 2;

    /**
     * init maps LEFT to ALIGN_NORMAL, RIGHT to ALIGN_OPPOSITE, and CENTER or any other value to
     * ALIGN_CENTER.
     */
    public static final int GRAVITY_CENTER = 0;
    public static final int GRAVITY_LEFT = 1;
    public static final int GRAVITY_RIGHT = 2;

    private String text;//歌词
    /**
     * 比例调整字体大小
     */
    private float scaleSize = 0.9f;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int mStartTextPosition;

    /**
     * Values are (start, end) character ranges into text with end exclusive, so substring(first,
     * second) yields the word. Example: adding "Hel" at 1000 then "lo" at 1500 stores 1000→(0,3)
     * and 1500→(3,5). LongSparseArray keeps keys sorted, which the time search relies on.
     */
    private LongSparseArray<Pair<Integer, Integer>> mSubdivisionTimeMap;//存此句歌词的逐字时间

    /**
     * One entry per original-text piece, appended in call order, so offsets ascend as the binary
     * searches need.
     */
    private List<SubdivisionTimeInfo> mSubdivisionEndTimeInfos;//字级歌词添加的原始时间

    private String originText;//字级歌词原文

    private long time;//该歌词的开始时间

    private int lrcStyle = LRC_STYLE_DEFAULT;

    public StaticLayout getStaticLayout() {
        return staticLayout;
    }

    private StaticLayout staticLayout;//实际绘制的内容
    /**
     * init resets this to Float.MIN_VALUE every time the layout is rebuilt.
     */
    private float offset = Float.MIN_VALUE;//绘制歌词时使用的偏移

    private String secondText;

    /**
     * Content handed to the layout before trim, so it may keep a trailing space that the layout
     * itself lacks.
     */
    private CharSequence mTextInLayout;

    private Object mBoldSpan;

    private List<Path> mSelectionPathList;//框选经过的路径

    public LrcEntry(long time, String str) {
        this.time = time;
        this.text = str;
    }

    public LrcEntry(long time, String str, String secondText) {
        this.time = time;
        this.text = str;
        this.secondText = secondText;
    }

    /**
     * Uses line-spacing multiplier 1 and extra spacing 0.
     */
    void init(TextPaint paint, int width, int gravity, boolean withSecondText) {
        init(paint, width, gravity, withSecondText, 1f, 0f);
    }

    /**
     * Must run before getStaticLayout returns non-null or getHeight returns non-zero. Each call
     * rebuilds the layout from the current text and style, so call it again after setText,
     * setLrcStyle or added pieces.
     */
    void init(TextPaint paint, int width, int gravity, boolean withSecondText, float spacingmult, float spacingadd) {
        Layout.Alignment alignment;
        switch (gravity) {
            case GRAVITY_LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case GRAVITY_RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case GRAVITY_CENTER:
            default:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;

        }
        mTextInLayout = getShowContent(withSecondText);
        // Padding is not included in the layout height.
        staticLayout = new StaticLayout(trim(mTextInLayout), paint, width, alignment, spacingmult, spacingadd, false);
        offset = Float.MIN_VALUE;
    }
    //删除歌词结尾处的空格
    private CharSequence trim(CharSequence charSequence) {
        if (charSequence == null || charSequence.length() == 0) {
            return charSequence;
        }
        if (charSequence.charAt(charSequence.length() - 1) == ' ') {
            return charSequence.subSequence(0, charSequence.length() - 1);
        }
        return charSequence;
    }

    public long getTime() {
        return time;
    }


    /**
     * Returns 0 until init has built a layout.
     */
    public int getHeight() {
        if (staticLayout == null) return 0;
        return staticLayout.getHeight();
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

     public void setLrcStyle(int lrcStyle) {
        this.lrcStyle = lrcStyle;
    }

    void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    /**
     * A default-style entry that has word timing and no second line returns its text alone as a
     * SpannableString, ignoring withSecondText. Other default entries get a plain String, and an
     * unknown style yields "".
     */
    public CharSequence getShowContent(boolean withSecondText) {
        if (lrcStyle == LRC_STYLE_DEFAULT) {
            if (mSubdivisionTimeMap != null && this.secondText == null) {
                return new SpannableString(this.text);
            }
            return getShowText(withSecondText);
        } else if (lrcStyle == LRC_STYLE_SECOND_TEXT_WEAK) {
            return getShowSpanStringText(withSecondText, lrcStyle);
        } else if (lrcStyle == LRC_STYPE_SECOND_TEXT_SMALLER) {
            return getShowSpanStringText(withSecondText, lrcStyle);
        }
        return "";
    }

    public String getShowText(boolean withSecondText) {
        String result = this.text;
        // An empty or null second line is never appended, whatever withSecondText says.
        if (!TextUtils.isEmpty(this.secondText) && withSecondText) {
            result += "\n" + this.secondText;
        }
        return result;
    }

    public SpannableString getShowSpanStringText(boolean withSecondText, int lrcStyle) {
        SpannableString spannableString;
        if (withSecondText && !TextUtils.isEmpty(secondText)) {
            spannableString = new SpannableString(this.text + "\n" + this.secondText);
            float size = lrcStyle == LRC_STYPE_SECOND_TEXT_SMALLER ? 0.8f : scaleSize;
            // The span starts at text.length()+1, just past the newline. For "ab" and "cd" the
            // string is "ab\ncd" and the span covers indexes 3 to 5, the second line only.
            spannableString.setSpan(new RelativeSizeSpan(size), this.text.length() + 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (lrcStyle == LRC_STYLE_SECOND_TEXT_WEAK) {
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), this.text.length() + 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            }
        } else {
            spannableString = new SpannableString(this.text);
        }
        return spannableString;
    }

    /**
     * 设置逐字歌词的内容和时间、位置信息的map
     *
     * @param time               逐字内容的开始时间
     * @param subdivisionContent 逐字内容
     */
    public void addSubdivisionText(long time, String subdivisionContent) {
        // Null pieces are ignored. The map is created on the first accepted piece, after which
        // hasSubdivisionTime is true even for a single word.
        if (subdivisionContent == null) return;
        if (mSubdivisionTimeMap == null) mSubdivisionTimeMap = new LongSparseArray<>();

        int subdivisionStartPosition = 0;//当前逐字内容在这句歌词中的起始坐标
        if (this.text == null) {
            // The first piece also replaces the constructor's start time with its own.
            this.time = time;
            this.text = subdivisionContent;
        } else {
            subdivisionStartPosition = this.text.length();
            this.text = this.text + subdivisionContent;
        }
        int subdivisionEndPosition = this.text.length();//当前逐字内容在这句歌词中的结束坐标

        Pair pair = new Pair(subdivisionStartPosition, subdivisionEndPosition);
        // A repeated time overwrites the earlier range while the text keeps the earlier piece, so
        // that piece loses its own time entry.
        mSubdivisionTimeMap.put(time, pair);
    }

    /**
     * 设置逐字歌词整句的startTime和endTime
     *
     * @param originLineContent 逐字歌词原文
     */
    public void addSubdivisionOriginStartAndEndTime(String originLineContent, long origin_start_time, long origin_end_time) {
        // Builds originText by the same append scheme, independent of text. Each stored endOffset
        // is the length after appending, and the searches treat it as inclusive: with "ab" then
        // "cd", offset 2 matches the first piece when probed first.
        if (originLineContent == null) return;
        if (mSubdivisionEndTimeInfos == null) mSubdivisionEndTimeInfos = new ArrayList<>();

        int textStartPosition = 0;//歌词原文的起始坐标
        if (this.originText == null) {
            this.originText = originLineContent;
        } else {
            textStartPosition = this.originText.length();
            this.originText = this.originText + originLineContent;
        }
        int textEndPosition = this.originText.length();//歌词原文的结束坐标

        SubdivisionTimeInfo subdivisionTimeInfo = new SubdivisionTimeInfo(origin_start_time, origin_end_time, textStartPosition, textEndPosition);
        mSubdivisionEndTimeInfos.add(subdivisionTimeInfo);
    }

    public CharSequence getTextInLayout() {
        return mTextInLayout;
    }

    public Object getBoldSpan() {
        return mBoldSpan;
    }

    public void setBoldSpan(Object boldSpan) {
        mBoldSpan = boldSpan;
    }

    /**
     * 是否有逐字时间
     */
    public boolean hasSubdivisionTime() {
        return mSubdivisionTimeMap != null;
    }

    /**
     * 根据当前时间和逐字时间，查找内容位于当前句子的位置
     *
     * @param currentTime 当前时间
     */
    public Pair<Integer, Integer> findTextRange(long currentTime) {
        // Without word timing the whole line is returned; here the second value is the last index
        // (inclusive), unlike the exclusive ends stored in the map.
        if (mSubdivisionTimeMap == null) {
            return new Pair<>(0, text.length() - 1);
        }
        //二分法查找当前时间所在的逐字
        int low = 0;
        int high = mSubdivisionTimeMap.size();
        int res = 0;
        while (low <= high) {
            int mid = (low + high) / 2;
            long midTime = mSubdivisionTimeMap.keyAt(mid);
            if (currentTime == midTime) {
                res = mid;
                break;
            } else if (currentTime < midTime) {
                high = mid - 1;
            } else {
                low = mid + 1;
                //时间处于两个逐字之间，或已是最后一个逐字
                if (low >= mSubdivisionTimeMap.size() || currentTime < mSubdivisionTimeMap.keyAt(low)) {
                    res = mid;
                    break;
                }
            }
        }
        return mSubdivisionTimeMap.valueAt(res);
    }

    /**
     * 根据选取的文本位置，查找逐字的起始时间
     *
     * @param position 文本所在的位置
     */
    public long findStartTimeByTextOffset(int position) {
        // Falls back to the line's start time when there is no word map or the index search
        // reports -1.
        if (mSubdivisionTimeMap == null) {
            return time;
        }
        int res = findSubdivisionIndexByTextOffset(position);
        if (res >= 0) {
            return mSubdivisionTimeMap.keyAt(res);
        } else {
            return time;
        }
    }

    /**
     * 根据选取的文本位置，查找原歌词的起始时间
     *
     * @param position 文本所在的位置
     */
    public long findOriginStartTimeByTextOffset(int position) {
        // Binary search over original-text ranges for the one containing position. The line's
        // start time is returned when there is no list, an element is null, or position falls
        // outside every range.
        if (mSubdivisionEndTimeInfos == null) {
            return time;
        }
        //二分法查找原歌词起始时间
        int low = 0;
        int high = mSubdivisionEndTimeInfos.size() - 1;
        long res = time;
        while (low <= high) {
            int mid = (low + high) / 2;

            SubdivisionTimeInfo subdivisionTimeInfo = mSubdivisionEndTimeInfos.get(mid);
            if (subdivisionTimeInfo == null) {
                res = time;
                break;
            }
            if (position < subdivisionTimeInfo.startOffset) {
                high = mid - 1;
            } else if (position <= subdivisionTimeInfo.endOffset) {
                res = subdivisionTimeInfo.originStartTime;
                break;
            } else {
                low = mid + 1;
            }
        }
        return res;
    }

    /**
     * 根据选取的文本位置，查找原歌词的结束时间
     *
     * @param position 文本所在的位置
     */
    public long findOriginEndTimeByTextOffset(int position) {
        // Same search as findOriginStartTimeByTextOffset, returning the matched piece's original
        // end time instead.
        if (mSubdivisionEndTimeInfos == null) {
            return time;
        }
        //二分法查找原歌词结束时间
        int low = 0;
        int high = mSubdivisionEndTimeInfos.size() - 1;
        long res = time;
        while (low <= high) {
            int mid = (low + high) / 2;
            SubdivisionTimeInfo subdivisionTimeInfo = mSubdivisionEndTimeInfos.get(mid);
            if (subdivisionTimeInfo == null) {
                res = time;
                break;
            }
            if (position < subdivisionTimeInfo.startOffset) {
                high = mid - 1;
            } else if (position <= subdivisionTimeInfo.endOffset) {
                res = subdivisionTimeInfo.originEndTime;
                break;
            } else {
                low = mid + 1;
            }
        }
        return res;
    }

    /**
     * 根据选中的文本位置，查找起始的偏移量
     *
     * @param position 文本所在的位置
     */
    public int findSubdivisionStartOffsetByTextOffset(int position) {
        // Gives the first character index of the word containing position, and 0 when nothing
        // applies.
        if (mSubdivisionTimeMap == null) {
            return 0;
        }
        int res = findSubdivisionIndexByTextOffset(position);
        if (res >= 0) {
            Pair<Integer, Integer> pair = mSubdivisionTimeMap.valueAt(res);
            if (pair == null || pair.first == null) return 0;
            return pair.first;
        }
        return 0;
    }


    /**
     * 根据选中的文本位置，查找截止时间
     *
     * @param position 文本所在的位置
     */
    public long getEndTimeByTextOffset(int position) {
        // A word ends where the next one starts. With keys 1000, 1500, 2000, position 4 in (3,5)
        // gives 2000. The last word or a -1 index returns -1; no map returns 0.
        if (mSubdivisionTimeMap == null) {
            return 0;
        }
        int res = findSubdivisionIndexByTextOffset(position);
        if (res >= 0 && res < mSubdivisionTimeMap.size() - 1) {
            return mSubdivisionTimeMap.keyAt(res + 1);
        } else {
            return -1;
        }
    }

    /**
     * 获取逐字时间的数量
     */
    public int getSubdivisionSize() {
        if (mSubdivisionTimeMap == null) {
            return 0;
        }
        return mSubdivisionTimeMap.size();
    }

    /**
     * 根据选中的文本位置，获取逐字内容
     */
    public String getDivisionSubContentByOffset(int position, boolean end2start) {
        // Both ways stay inside the matched word. For text "Hello", word (3,5) and position 4,
        // end2start gives "o" and otherwise "l". Offsets that make substring throw are caught and
        // give "".
        if (mSubdivisionTimeMap == null) {
            return "";
        }
        int res = findSubdivisionIndexByTextOffset(position);
        if (res >= 0) {
            try {
                Pair<Integer, Integer> pair = mSubdivisionTimeMap.valueAt(res);
                String substring;
                if (end2start) {
                    //取当前选中位置到该逐字结尾的内容
                    substring = text.substring(position, pair.second);
                } else {
                    //取该逐字开头到当前选中位置的内容
                    substring = text.substring(pair.first, position);
                }
                return substring;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    public ShortSubtitle getSubtitleModel(int index) {
        // Only the upper bound is checked; a negative index throws inside try and returns null.
        if (mSubdivisionTimeMap == null || index >= mSubdivisionTimeMap.size()) {
            return null;
        }
        try {
            ShortSubtitle subtitle = new ShortSubtitle();
            Pair<Integer, Integer> pair = mSubdivisionTimeMap.valueAt(index);
            // The start time is narrowed from long to int for the model.
            subtitle.setStartTime((int) mSubdivisionTimeMap.keyAt(index));
            subtitle.setContent(text.substring(pair.first, pair.second));
            return subtitle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据内容位置，查找内容位于逐字时间map的index值
     */
    public int findSubdivisionIndexByTextOffset(int position) {
        // Ranges are searched with an inclusive end, so a boundary offset belongs to both
        // neighbours and the first probed wins: with (0,3), (3,5), (5,8) and position 3, mid 1
        // matches first. No match returns 0, not -1; only a null range bound gives -1.
        if (mSubdivisionTimeMap == null) {
            return -1;
        }
        int res = 0;
        int high = mSubdivisionTimeMap.size() - 1;
        int low = 0;
        while (low <= high) {
            int mid = (low + high) / 2;
            Pair<Integer, Integer> pair = mSubdivisionTimeMap.valueAt(mid);
            if (pair.first == null || pair.second == null) {
                return -1;
            }
            int start = pair.first;
            int end = pair.second;
            if (position < start) {
                high = mid - 1;
            } else if (position <= end) {
                res = mid;
                break;
            } else {
                low = mid + 1;
            }
        }
        return res;
    }

    public int getStartTextPosition() {
        return mStartTextPosition;
    }

    public void setStartTextPosition(int startTextPosition) {
        mStartTextPosition = startTextPosition;
    }

    @Override
    public int compareTo(LrcEntry o) {
        // Entries order by ascending start time, and a null argument compares as larger.
        if (o == null) return -1;
        return (int) (this.time - o.getTime());
    }

    /**
     * Drops the stored selection paths; getSelectionPathList then returns null.
     */
    public void clearSelectionPath() {
        mSelectionPathList = null;
    }

    public void setSelectionPathList(List<Path> selectionPathList) {
        mSelectionPathList = selectionPathList;
    }

    public List<Path> getSelectionPathList() {
        return mSelectionPathList;
    }
}
