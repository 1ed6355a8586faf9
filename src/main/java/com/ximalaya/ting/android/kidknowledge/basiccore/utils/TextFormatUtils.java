/*
 * Turns raw numbers and strings into display text: dates, durations, file sizes, counts,
 * learned-time labels, HTML pages for a WebView and spans for a TextView. Every method is static
 * and keeps no state between calls. Date formatters are created per call with a China locale,
 * while most numeric formats use the device's default locale. The two HTML builders share the same
 * fallback body and differ only in the head they prepend. The span helpers depend on
 * BaseApplication and, for the indent helper, on a view's laid-out width.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TextFormatUtils {
    public static final String TAG = TextFormatUtils.class.getName();
    //textview里面内容显示的模式 是显示在内容前面还是显示在后面
    public static final int MODE_PREFIX = 1;
    public static final int MODE_SUFFIX = 2;

    /**
     * Source-only marker for mode parameters; it lists no allowed values, so the int passed is not
     * restricted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentMode {
    }

    /**
     * Note the two spaces between the date and the time.
     */
    public static final String DATE_TIME_PATTERN = "yy-MM-dd  HH:mm";

    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe; it prints
     * a two-digit year, month and day in the device's default time zone.
     */
    public static String formatDate(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
        Date date = new Date();
        date.setTime(milliseconds);
        return formatter.format(date);
    }

    public static String formatDateWithPattern(long milliseconds, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINA);
        Date date = new Date();
        date.setTime(milliseconds);
        return formatter.format(date);
    }

    /**
     * 61:00或51:05
     */
    public static String formatDuration(int duration, TimeUnit timeUnit) {
        // Negative input shows as zero instead of a signed value.
        if (duration < 0) {
            return "00:00";
        }
        int seconds;
        // Any unit other than MILLISECONDS is read as seconds, so MINUTES input is not converted.
        if (timeUnit == TimeUnit.MILLISECONDS) {
            seconds = duration / 1000;
        } else {
            seconds = duration;
        }
        String value;
        int secondCount = seconds % 60;
        int minuteCount = seconds / 60;
        // Hours are not split out: 3725 s gives 62:05, and from 100 minutes the field widens, so
        // 6060 s gives 101:00.
        if (minuteCount > 0) {
            if (minuteCount >= 100) {
                value = String.format(Locale.getDefault(), "%03d:%02d", minuteCount, secondCount);
            } else {
                value = String.format(Locale.getDefault(), "%02d:%02d", minuteCount, secondCount);
            }
        } else {
            value = String.format(Locale.getDefault(), "00:%02d", secondCount);
        }
        return value;
    }

    /**
     * Sizes step by 1024 and the KB step truncates, so 1536 bytes show as 1KB. MB and GB start
     * from the truncated KB count: 5,000,000 bytes give 4882 KB, then 4.767, printed as 4.8MB.
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize < 1024L) {
            return String.format(Locale.getDefault(), "%dB", fileSize);
        }
        long sizeUnit = fileSize / 1024L;
        if (sizeUnit < 1024L) {
            return String.format(Locale.getDefault(), "%dKB", sizeUnit);
        }
        double sizeUnit2 = (double) sizeUnit / 1024f;
        if (sizeUnit2 < 1024L) {
            return String.format(Locale.getDefault(), "%.1fMB", sizeUnit2);
        } else {
            double sizeUnit3 = sizeUnit2 / 1024f;
            return String.format(Locale.getDefault(), "%.1fGB", sizeUnit3);
        }
    }

    /**
     * 创建webview需要的html文件内容
     */
    public static String buildPreviewHtml(String webviewContent) {
        // Blank or null content is replaced by a grey placeholder paragraph; otherwise the content
        // is appended after the head unchanged.
        StringBuilder builder = new StringBuilder();
        builder.append(getPreviewHeadHtml());

        if (webviewContent == null || webviewContent.trim().isEmpty()) {
            builder.append("<div class=\"qxt-editor\">");
            builder.append("<style>.qxt-editor p{color:#7f7f7f;line-height:1.5;font-size:15px;} </style>");
            builder.append("<div></div>");
            builder.append("<p>暂无文稿</p>");
            builder.append("</div>");
        } else {
            builder.append(webviewContent);
        }

        return builder.toString();
    }

    public static String buildEditorHtml(String webviewContent) {
        StringBuilder builder = new StringBuilder();
        // Same as buildPreviewHtml except for the head, which has no viewport meta and sets
        // paragraphs to 3rem.
        builder.append(getEditorHeadHtml());

        if (webviewContent == null || webviewContent.trim().isEmpty()) {
            builder.append("<div class=\"qxt-editor\">");
            builder.append("<style>.qxt-editor p{color:#7f7f7f;line-height:1.5;font-size:15px;} </style>");
            builder.append("<div></div>");
            builder.append("<p>暂无文稿</p>");
            builder.append("</div>");
        } else {
            builder.append(webviewContent);
        }

        return builder.toString();
    }

    @NonNull
    public static SpannableStringBuilder buildImageTextSpan(@ContentMode int mode, @NonNull Bitmap bitmap, @NonNull String text) {
        // ALIGN_BASELINE sits the bitmap on the text baseline.
        ImageSpan imageSpan = new ImageSpan(BaseApplication.getInstance(), bitmap, ImageSpan.ALIGN_BASELINE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Any other mode matches no case and returns an empty builder, without the text.
        switch (mode) {
            // The image replaces a leading placeholder space at index 0; INCLUSIVE_EXCLUSIVE makes
            // text inserted later at the start join the span.
            case MODE_PREFIX:

                //这里给图片加个占位的空格
                spannableStringBuilder.append(" ").append(text);
                //插入图标
                spannableStringBuilder.setSpan(imageSpan,
                        0,
                        1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                break;

            case MODE_SUFFIX:

                // A trailing space is the placeholder, so for "ab" the builder is "ab " and the
                // span covers 2 to 3; EXCLUSIVE_INCLUSIVE makes text appended later join the span.
                spannableStringBuilder.append(text).append(" ");
                int endIndex = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(imageSpan,
                        endIndex - 1,
                        endIndex,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                break;
        }
        return spannableStringBuilder;
    }

    /**
     * Waits for the next pre-draw, when view has its laid-out width, then indents the first line
     * of text by that width plus view's right margin, so the text starts after view; later lines
     * get no indent.
     */
    public static void setTextWithIndentOnPreDraw(final View view, final TextView textView, final String text) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // With bad arguments the listener just removes itself and lets drawing go on.
                if (view == null || textView == null || TextUtils.isEmpty(text)) {
                    if (view != null) {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
                int rightMargin = 0;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    rightMargin = ((ViewGroup.MarginLayoutParams) lp).rightMargin;
                }
                SpannableString spanString = new SpannableString(text);
                LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(view.getWidth() + rightMargin, 0);
                spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The listener is removed before setText so the new layout does not trigger it
                // again; returning false cancels this frame so it redraws with the indent.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                textView.setText(spanString);
                return false;
            }
        });
    }

    /**
     * 刚刚学过、今天学过、昨天学过、本周以内学过、本月以内学过、近期学过（更久以前）
     *
     * @param startTime 开始学习的时间
     * @param endTime   结束时间
     */
    public static String getLearnedTimeLabel(long startTime, long endTime) {
        String timeLabel = "刚刚学过";
        long timeNow = System.currentTimeMillis();
        //间隔时间，单位秒
        long gap = (timeNow - startTime) / 1000;
        // Within one hour of startTime, measured from now, the default label is kept.
        if (gap < 60 * 60) {
            return timeLabel;
        }
        //计算结束 - 开始时间的差异
        gap = (endTime - startTime) / 1000;
        //与今天的差异
        if (gap < 0) {
            // Reached only when endTime is earlier than startTime.
            timeLabel = "今天学过";
            return timeLabel;
        }
        //与昨天的差异
        if (gap < 24 * 2 * 60 * 60) {
            // Here endTime is less than two days after startTime; a 30-hour span, for example,
            // gets this label.
            timeLabel = "昨天学过";
            return timeLabel;
        }
        //现在时间 - 开始时间的差异
        gap = (timeNow - startTime) / 1000;
        // Only this check and the next measure from now: under 7 days, then under 30 days, and
        // anything older gets the last label.
        if (gap < 7 * 24 * 60 * 60) {
            timeLabel = "本周学过";
            return timeLabel;
        } else if (gap < 30 * 24 * 60 * 60) {
            timeLabel = "本月学过";
            return timeLabel;
        } else {
            timeLabel = "近期学过";
        }

        return timeLabel;
    }

    public static long getDayStartMillis(long timeStampInMills, String timeZone) {
        // An empty or null zone id falls back to GMT+8, and an unknown id makes TimeZone return
        // GMT.
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone(TextUtils.isEmpty(timeZone) ? "GMT+8" : timeZone));
        cl.setTimeInMillis(timeStampInMills);
        // Clearing the time fields keeps the date, so the result is that day's midnight in the
        // chosen zone.
        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
        cl.set(Calendar.MILLISECOND, 0);
        return cl.getTimeInMillis();
    }

    /**
     * 处理*万这样的显示
     */
    public static String formatCountWithUnit(long num) {
        // The test is strictly greater, so 10000 prints as is, while 12345 gives 1.2万, rounded to
        // one decimal by String.format.
        if (num > 10000) {
            return String.format(Locale.getDefault(),"%.1f万", (num / 10000.0));
        } else {
            return String.valueOf(num);
        }
    }

    /**
     * 12分24秒
     *
     * @param duration    输入长度(未经处理的)
     * @param currentUnit 这个值是【毫秒】还是【秒】
     */
    public static String formatDurationChinese(int duration, TimeUnit currentUnit) {
        int seconds = 0;
        int minute = 0;
        int hours = 0;
        String result = "0分0秒";
        if (duration < 0) return result;
        // Any unit other than MILLISECONDS is read as seconds.
        if (currentUnit == TimeUnit.MILLISECONDS) {
            duration /= 1000;
        }
        // 3725 s splits into 1 hour, 2 minutes and 5 seconds, giving 1时2分5秒, and 754000 ms gives
        // 12分34秒; Locale.US keeps the digits ASCII.
        hours = duration / 3600;
        minute = duration % 3600 / 60;
        seconds = duration % 60;
        if (hours > 0) {
            result = String.format(Locale.US, "%d时%d分%d秒", hours, minute, seconds);
        } else {
            result = String.format(Locale.US, "%d分%d秒", minute, seconds);
        }
        return result;
    }

    /**
     * The viewport meta and img max-width fit the page to the device width, and
     * -webkit-touch-callout none turns off the long-press callout.
     */
    private static String getPreviewHeadHtml() {
        return "    <head>\n" +
                "        <meta charset=\"UTF-8\">\n" +
                "            <meta name=\"viewport\" content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\">" +
                "        <style type=\"text/css\">\n" +
                "*{text-align:justify;text-justify:distribute-all-lines;}\n" +
                "            p { margin: 0px; }\n" +
                "            img { margin: 10px 0px; max-width: 100%;}\n" +
                "            body\n" +
                "            {\n" +
                "                -webkit-touch-callout:none ;\n" +
                "            }\n" +
                "        </style>\n" +
                "            <title>preview</title>\n" +
                "</head>";
    }

    /**
     * Unlike the preview head, this one has no viewport meta and no image max-width.
     */
    private static String getEditorHeadHtml() {
        return "    <head>\n" +
                "        <meta charset=\"UTF-8\">\n" +
                "        <style type=\"text/css\">\n" +
                "*{text-align:justify;text-justify:distribute-all-lines;}\n" +
                "            .qxt-editor.qxt-editor p { margin: 0px; font-size: 3rem;}\n" +
                "            img { margin: 10px 0px; }\n" +
                "            body\n" +
                "            {\n" +
                "                -webkit-touch-callout:none ;\n" +
                "            }\n" +
                "        </style>\n" +
                "            <title>preview</title>\n" +
                "</head>";
    }
}
