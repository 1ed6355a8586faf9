/*
 * Static helpers for enlarging touch areas, parsing and formatting numbers, opening a browser or
 * this app's settings page, pruning a stored voice choice, and mapping channel codes to display
 * names. The methods share no state except the MMKV store named "sound_id", which
 * resetSavedSoundId reads and may overwrite. The parsing helpers catch failures and return fixed
 * fallbacks instead of throwing, so callers must treat those fallbacks as possible results.
 */
package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.opensdk.model.SoundFilterBean;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class AppUtils{


    /**
     * Applies the same margin on all four sides; for example, 10 grows a 40x40 hit box to 60x60 in
     * the parent's coordinates.
     */
    public static void expandClickArea(final @NonNull View view, int expandSize){
        expandClickArea(view,expandSize, expandSize,expandSize,expandSize);
    }
    /**
     * 扩大點擊事件區域
     *
     * @param view
     */
    public static void expandClickArea(final @NonNull View view, int expandSizeTop, int expandSizeLeft, int expandSizeRight, int expandSizeBottom) {
        // The delegate is installed on the parent because TouchDelegate works through the parent's
        // touch handling; a view with no parent yet only logs, and its click area stays the same.
        View parentView = (View) view.getParent();
        if (parentView != null) {
            // Posting delays the work until after the pending layout pass, so getHitRect sees real
            // bounds rather than zeros. The arguments are reordered here to top, bottom, left,
            // right, which matches applyTouchDelegate's signature.
            parentView.post(() -> applyTouchDelegate(view, expandSizeTop, expandSizeBottom, expandSizeLeft, expandSizeRight, parentView));
        } else {
            Log.e("ClickUtils", "expandClickArea must have parent view.");
        }
    }

    /**
     * A parent holds only one TouchDelegate, so calling this for a second child of the same parent
     * replaces the first child's enlarged area.
     */
    private static void applyTouchDelegate(View view, int expandSizeTop, int expandSizeBottom, int expandSizeLeft, int expandSizeRight, View parentView) {
        Rect itemClickingRect = new Rect();
        // getHitRect gives the view's bounds in the parent's coordinates, which is the space
        // TouchDelegate expects.
        view.getHitRect(itemClickingRect);
        itemClickingRect.top -= expandSizeTop;
        itemClickingRect.bottom += expandSizeBottom;
        itemClickingRect.left -= expandSizeLeft;
        itemClickingRect.right += expandSizeRight;
        TouchDelegate delegate = new TouchDelegate(itemClickingRect, view);
        parentView.setTouchDelegate(delegate);
    }


    public static String intToString(int i) {
        String s;
        try {
            s = String.valueOf(i);
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Null, empty or non-numeric text and values outside int range all return -1, the same result
     * as the text "-1".
     */
    public static int stringToInt(String str) {
        int i;
        try {
            i = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        return i;
    }

    /**
     * Same fallback as stringToInt: any parse failure gives -1.
     */
    public static long stringToLong(String str) {
        long l;
        try {
            l = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
            l = -1;
        }
        return l;
    }

    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Launching with nothing to handle the intent would throw, so a toast is shown instead;
        // the chooser lets the user pick when several browsers are installed.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context, "链接错误或无浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转到应用系统权限设置界面
     * @param context
     */
    public static void openAppSettings(Context context) {
        // The package: URI selects this app's own details page, where its permissions can be
        // changed; a launch failure is only logged.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared预置发音里，发音列表中将不再有上次选择的发音时，将发音id置为-1
     * @param list 发音列表
     */
    public static void resetSavedSoundId(List<SoundFilterBean> list) {
        boolean find = false;
        // The saved id survives only when a list of at least two entries contains a speaker with
        // that id; a null, empty or one-item list always clears it to -1.
        if (list != null && list.size() > 1) {
            // An unset key reads as -1, and multi-process mode lets other processes see the same
            // value.
            int savedSoundId = MMKV.mmkvWithID("sound_id", MMKV.MULTI_PROCESS_MODE).getInt("sound_id", -1);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSpeakerId() == savedSoundId) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                MMKV.mmkvWithID("sound_id", MMKV.MULTI_PROCESS_MODE).putInt("sound_id", -1);
            }
        }else {
            MMKV.mmkvWithID("sound_id", MMKV.MULTI_PROCESS_MODE).putInt("sound_id", -1);
        }
    }
    /**
     * 将数值转换为带万或亿的单位
     *
     * @param count
     * @return
     */
    public static String formatCount(long count) {
        // Below 10000 the number is printed as it is, negatives included. From 10000 it is divided
        // by 10000 and given the suffix 万; from 100000000 it is divided by 100000000 and given the
        // suffix 亿. Example: 19999 gives 1.9999, which formatDecimal rounds to "2", so the result
        // is "2万"; 150000000 gives "1.5亿".
        StringBuffer resultBuffer = new StringBuffer();
        String result = "";
        String unit = "";
        BigDecimal wan = new BigDecimal("10000");
        BigDecimal yi = new BigDecimal("100000000");
        BigDecimal countValue = new BigDecimal(count);
        if (countValue.compareTo(wan) < 0) {
            unit = "";
            result = countValue.toString();
        } else if ((countValue.compareTo(wan) == 0 || countValue.compareTo(wan) > 0) && countValue.compareTo(yi) < 0) {
            unit = "万";
            // Dividing by a power of ten always terminates, so divide without a rounding mode
            // cannot throw here; an exact quotient such as 20000 gives "2" with no decimal point.
            result = countValue.divide(wan).toString();
        } else if (countValue.compareTo(yi) == 0 || countValue.compareTo(yi) > 0) {
            unit = "亿";
            result = countValue.divide(yi).toString();
        }
        if (!"".equals(result)) {

            // Only fractional results go through formatDecimal, which keeps at most one decimal
            // digit.
            if (result.indexOf(".") == -1) {
                resultBuffer.append(result);
                resultBuffer.append(unit);
            } else {
                resultBuffer.append(formatDecimal(result));
                resultBuffer.append(unit);
            }
        }
        if (resultBuffer.length() == 0) {
            return "0";
        } else {
            return resultBuffer.toString();
        }
    }

    public static String formatDecimal(String str) {
        //防止空指针
        if (TextUtils.isEmpty(str)) return "0";
        // The pattern 0.# keeps at most one decimal and drops a trailing zero: 1.2345 becomes
        // "1.2", and 1.96 becomes "2".
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        double d;
        try {
            // Unparsable text reaches the empty catch and is returned unchanged.
            d = Double.parseDouble(str);
            str = decimalFormat.format(d);
        } catch (Exception exception) {

        }
        return str;
    }

    /**
     * 获取渠道名称
     *
     * @param channel
     * @return
     */
    public static String getChannelName(String channel) {
        // Seven fixed channel codes map to store display names. Any other non-empty code maps to
        // the official-site label, and a null or empty code maps to an empty string.
        String name = "";
        if (TextUtils.isEmpty(channel)) {
            return "";
        } else if (channel.equals("co-and-d10")) {
            name = "小米应用商店";
        } else if (channel.equals("co-and-f6")) {
            name = "百度应用商店";
        } else if (channel.equals("co-and-d3")) {
            name = "华为应用商店";
        } else if (channel.equals("co-and-d12")) {
            name = "vivo应用商店";
        } else if (channel.equals("co-and-d8")) {
            name = "oppo应用商店";
        } else if (channel.equals("co-and-f5")) {
            name = "腾讯应用商店";
        } else if (channel.equals("co-and-f3")) {
            name = "360应用商店";
        } else {
            name = "官网渠道";
        }

        return name;
    }
}
