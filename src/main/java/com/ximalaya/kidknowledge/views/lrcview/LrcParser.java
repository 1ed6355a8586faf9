/*
 * Turns lyric and subtitle sources into lists of LrcEntry: timed LRC text from files or strings,
 * plain untimed text, and two JSON subtitle layouts. parseTimedLine and parsePlainLine handle one
 * line each; parseLrcFile and parseLrcText gather their results and sort them. The bilingual
 * methods run two such parses and copy the second source's text onto first-source entries with the
 * same time. fetchText downloads raw text over HTTP, formatTime and hasHourPart deal with clock
 * strings, and disableDurationScale forces ValueAnimator's global duration scale to 1 through
 * reflection.
 */
package com.ximalaya.kidknowledge.views.lrcview;

import android.animation.ValueAnimator;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmutil.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LrcParser {
    /**
     * Set only after the reflective write in disableDurationScale succeeds, so a failed attempt is
     * tried again on the next call.
     */
    public static boolean durationScaleReset;
    /**
     * Matches a whole trimmed line made of one or more [mm:ss.xx] or [mm:ss.xxx] tags followed by
     * any text; group 1 is the run of tags and group 3 the text, which may be empty.
     */
    private static Pattern linePattern = Pattern.compile("((\\[\\d\\d:\\d\\d\\.\\d{2,3}\\])+)(.*)");
    /**
     * Picks each tag out of group 1; minutes and seconds must be exactly two digits.
     */
    private static Pattern timeTagPattern = Pattern.compile("\\[(\\d\\d):(\\d\\d)\\.(\\d{2,3})\\]");

    /**
     * Needs exactly two slots and a non-null first file; a null or missing second file makes its
     * parse return null, so the first file's entries come back without second text.
     */
    static List<LrcEntry> parseBilingualFiles(File[] input) {
        if (input == null || input.length != 2 || input[0] == null) {
            return null;
        }
        File file = input[0];
        File secondFile = input[1];
        List<LrcEntry> list = parseLrcFile(file);
        List<LrcEntry> secondEntries = parseLrcFile(secondFile);
        if (!(list == null || secondEntries == null)) {
            for (LrcEntry lrcEntry : list) {
                for (LrcEntry secondEntry : secondEntries) {
                    // Times must match to the millisecond and every pair is compared; when several
                    // second entries share a time, the last one's text is kept.
                    if (lrcEntry.getTime() == secondEntry.getTime()) {
                        lrcEntry.setSecondText(secondEntry.getText());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns null for a missing file; on a read error the entries read so far are still sorted
     * and returned.
     */
    private static List<LrcEntry> parseLrcFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        List<LrcEntry> entryList = new ArrayList<>();
        // Reads as UTF-8 line by line; lines without leading time tags, blanks included, add
        // nothing.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"))) {
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    List<LrcEntry> lineEntries = parseTimedLine(line);
                    if (lineEntries != null && !lineEntries.isEmpty()) {
                        entryList.addAll(lineEntries);
                    }
                } else {
                    reader.close();
                    // Collections.sort is stable, so entries that compare equal keep their file
                    // order.
                    Collections.sort(entryList);
                    return entryList;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(entryList);
        return entryList;
    }

    public static List<LrcEntry> parseBilingualLines(String[] input, boolean addWhenNotSupportScroll, boolean supportScroll) {
        if (input == null || input.length != 2 || TextUtils.isEmpty(input[0])) {
            return null;
        }
        String first = input[0];
        String second = input[1];
        List<LrcEntry> list = parseLrcText(first, addWhenNotSupportScroll, supportScroll);
        List<LrcEntry> secondEntries = parseLrcText(second, addWhenNotSupportScroll, supportScroll);
        // Same time-based merge as parseBilingualFiles; an empty second string parses to null and
        // leaves the first list without second text.
        if (!(list == null || secondEntries == null)) {
            for (LrcEntry lrcEntry : list) {
                for (LrcEntry secondEntry : secondEntries) {
                    if (lrcEntry.getTime() == secondEntry.getTime()) {
                        lrcEntry.setSecondText(secondEntry.getText());
                    }
                }
            }
        }
        return list;
    }

    public static List<LrcEntry> parseLrcText(String input, boolean addWhenNotSupportScroll, boolean supportScroll) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        List<LrcEntry> entryList = new ArrayList<>();
        // Splits on \n only, so a \r before it stays in the line until the trim in the line
        // parsers removes it.
        for (String line : input.split("\\n")) {
            List<LrcEntry> entry;
            // The test looks at the whole input, not the line: text starting with '[' parses every
            // line as timed, otherwise every line becomes a plain entry at time 0.
            if (input.startsWith("[")) {
                entry = parseTimedLine(line);
            } else {
                entry = parsePlainLine(line);
            }
            if (entry != null && !entry.isEmpty()) {
                entryList.addAll(entry);
            }
        }
        Collections.sort(entryList);
        // The notice entry is inserted after sorting so it stays first; it is added only when the
        // caller asks for it, scrolling is unsupported and at least one line was parsed.
        if (addWhenNotSupportScroll && !entryList.isEmpty() && !supportScroll) {
            entryList.add(0, new LrcEntry(0L, "*该歌词不支持自动滚动*"));
        }
        return entryList;
    }

    @Nullable
    public static List<LrcEntry> parseSubtitleJson(@Nullable String json) {
        int i = 0;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            List<LrcEntry> arrayList = new ArrayList();
            JSONArray jSONArray = new JSONArray(json);
            LrcEntry lrcEntry = null;
            while (i < jSONArray.length()) {
                JSONObject item = jSONArray.optJSONObject(i);
                // Items that are not objects or lack start or text are skipped without closing the
                // open entry.
                if (item != null && item.has("start") && item.has("text")) {
                    String text = item.optString("text");
                    // The trailing newline only marks a break and is stripped before the text is
                    // stored.
                    boolean endsWithNewline = text.endsWith("\n");
                    if (endsWithNewline) {
                        text = text.substring(0, text.length() - 1);
                    }
                    long start = item.optLong("start");
                    // A missing end reads as 0, so the piece gets its origin times but no
                    // subdivision text.
                    long end = item.optLong("end", 0L);
                    if (lrcEntry == null) {
                        // The merged entry takes the start time of the first item that opens it.
                        lrcEntry = new LrcEntry(start, null);
                    }
                    lrcEntry.addSubdivisionOriginStartAndEndTime(text, start, end);
                    if (end > 0) {
                        lrcEntry.addSubdivisionText(start, text);
                    }
                    // The open entry is closed only once its getText() is non-null and either this
                    // item's text ended in a newline, the entry text ends in '。' or '？', or this
                    // is the last item; otherwise the next item is merged into it.
                    if (lrcEntry.getText() == null || (!endsWithNewline && !lrcEntry.getText().endsWith("。") && !lrcEntry.getText().endsWith("？") && i < jSONArray.length() - 1)) {
                        i++;
                    } else {
                        arrayList.add(lrcEntry);
                        lrcEntry = null;
                        i++;
                    }
                } else {
                    i++;
                }
            }
            return arrayList;
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * maxItems caps how many array items are read, and 0 or less reads them all. Consecutive items with
     * the same "id" merge into one entry. Each piece starts at the previous item's "end", so items
     * {id 1, end 1200}, {id 1, end 2500}, {id 2, end 4000} give an entry at 0 with pieces at 0 and
     * 1200, then an entry at 2500.
     */
    @Nullable
    public static List<LrcEntry> parseSegmentJson(@Nullable String json, int maxItems) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            List<LrcEntry> arrayList = new ArrayList();
            JSONArray jSONArray = new JSONArray(json);
            // The cap counts array positions, so skipped or incomplete items still use it up;
            // maxItems 3 over 5 items reads indexes 0 to 2.
            maxItems = maxItems > 0 ? Math.min(jSONArray.length(), maxItems) : jSONArray.length();
            LrcEntry lrcEntry = null;
            long pieceStart = 0;
            // Starting at 0 means a first item with id 0 does not flush, but lrcEntry is still
            // null then, so a new entry is made anyway.
            int lastId = 0;
            for (int index = 0; index < maxItems; index++) {
                JSONObject item = jSONArray.optJSONObject(index);
                // Items missing end, text or id are skipped and leave pieceStart and lastId
                // unchanged.
                if (item != null && item.has("end") && item.has("text") && item.has("id")) {
                    String text = item.optString("text");
                    int id = item.optInt("id");
                    // a new id starts a new entry
                    if (lastId != id) {
                        if (lrcEntry != null) {
                            arrayList.add(lrcEntry);
                        }
                        lrcEntry = null;
                    }
                    if (lrcEntry == null) {
                        lrcEntry = new LrcEntry(pieceStart, null);
                    }
                    lrcEntry.addSubdivisionText(pieceStart, text);
                    pieceStart = item.optLong("end");
                    lastId = id;
                }
            }
            // The last open entry is flushed only here, after the loop.
            if (lrcEntry != null) {
                arrayList.add(lrcEntry);
            }
            return arrayList;
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * Returns the body of a GET only on HTTP 200; any other code, a connect or read taking over 10
     * seconds, or an exception such as an unknown encoding gives null.
     */
    static String fetchText(String url, String encoding) {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            if (httpURLConnection.getResponseCode() == 200) {
                inputStream = httpURLConnection.getInputStream();
                // All bytes are collected before decoding, so a multi-byte character split across
                // two 1024-byte reads still decodes correctly.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(bArr, 0, read);
                }
                inputStream.close();
                byteArrayOutputStream.close();
                return byteArrayOutputStream.toString(encoding);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Drops the line if blank after trimming; otherwise returns one entry at time 0 holding the
     * trimmed text.
     */
    private static List<LrcEntry> parsePlainLine(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        input = input.trim();
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        List<LrcEntry> entryList = new ArrayList<>();
        entryList.add(new LrcEntry(0, input));
        return entryList;
    }

    private static List<LrcEntry> parseTimedLine(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        input = input.trim();
        Matcher matcher = linePattern.matcher(input);
        if (!matcher.matches()) {
            return null;
        }
        String timeTags = matcher.group(1);
        // Every tag on the line gets its own entry with the same text: [00:12.50][01:05.120]Hi
        // gives entries at 12500 and 65120 ms.
        input = matcher.group(3);
        List<LrcEntry> entryList = new ArrayList<>();
        if (timeTags != null) {
            Matcher tagMatcher = timeTagPattern.matcher(timeTags);
            while (tagMatcher.find()) {
                try {
                    long minutes = Long.parseLong(tagMatcher.group(1));
                    long seconds = Long.parseLong(tagMatcher.group(2));
                    String fraction = tagMatcher.group(3);
                    long millis = Long.parseLong(fraction);
                    // A two-digit fraction is hundredths, so .50 becomes 500 ms, while .500 is
                    // already 500.
                    if (fraction.length() == 2) {
                        millis *= 10;
                    }
                    entryList.add(new LrcEntry((minutes * 60000) + (1000 * seconds) + millis, input));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return entryList;
    }

    /**
     * Drops milliseconds and adds an hours field only from one whole hour up: 3725000 ms gives
     * 01:02:05, 65000 ms gives 01:05.
     */
    public static String formatTime(long ms) {
        long seconds = (ms / 1000) % 60;
        long minutes = (ms / 1000) / 60 % 60;
        long hours = (ms / 1000) / 3600;
        return hours > 0 ? String.format(Locale.getDefault(), "%02d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}) : String.format(Locale.getDefault(), "%02d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)});
    }

    /**
     * True when the string has at least two colons, as in the hh:mm:ss form formatTime gives for
     * an hour or more: 01:02:05 splits into three parts, 01:05 into two.
     */
    public static boolean hasHourPart(String hourPart) {
        return !TextUtils.isEmpty(hourPart) && hourPart.split(":").length > 2;
    }

    public static void disableDurationScale() {
        if (!durationScaleReset) {
            try {
                // Writes ValueAnimator's static sDurationScale so animators run at normal speed
                // whatever the system animation scale; any reflection failure is printed and the
                // flag stays false.
                Field declaredField = ValueAnimator.class.getDeclaredField("sDurationScale");
                declaredField.setAccessible(true);
                declaredField.setFloat(null, 1.0f);
                durationScaleReset = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
