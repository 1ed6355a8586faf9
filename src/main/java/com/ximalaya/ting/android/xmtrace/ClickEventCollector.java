/*
 * Keeps process-wide totals of clicks, long presses and slips since the last reset. It also holds
 * queues sized 5: recent click and long-press screen positions, slip start and end indexes, and
 * slip durations. Record methods and buildStatsMap are synchronized on the single instance.
 * buildStatsMap turns everything into a string map and then resets, so each call reports only what
 * happened since the previous one. recordSlipStart must come before recordSlipEnd, because the end
 * measures its duration from the time stored by the start.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import com.ximalaya.ting.android.xmtrace.util.BoundedQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collect click events when delivering event from view.
 */
public class ClickEventCollector {

    /**
     * Capacity given to each of the five queues.
     */
    private static final int MAX_RECENT_EVENTS = 5;

    /**
     * These totals are not capped by MAX_RECENT_EVENTS; they grow until reset.
     */
    private long mClickCount = 0;
    private long mLongPressCount = 0;
    private long mSlipCount = 0;

    /** Click positions of recent 5 clicks. */
    private BoundedQueue mClickPositions = new BoundedQueue<>(MAX_RECENT_EVENTS);
    /**
     * Recent long-press screen positions, stored as x,y text like the click positions.
     */
    private BoundedQueue mLongPressPositions = new BoundedQueue<>(MAX_RECENT_EVENTS);
    /** Start index of recent 5 slips. */
    private BoundedQueue mSlipStartIndexes = new BoundedQueue<>(MAX_RECENT_EVENTS);
    /** End index of recent 5 slips. */
    private BoundedQueue mSlipEndIndexes = new BoundedQueue<>(MAX_RECENT_EVENTS);
    /** Slip duration, measured in milliseconds. */
    private BoundedQueue mSlipDurations = new BoundedQueue<>(MAX_RECENT_EVENTS);

    /** Last slip start time, measured in milliseconds. */
    private long mPressStartTime;

    private ClickEventCollector() {
    }

    public static ClickEventCollector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Gives the view's top-left screen coordinates as x,y text, e.g. 120,860; a null view gives an
     * empty string.
     */
    private static String getLocationString(View view) {
        if (view == null) {
            return "";
        }

        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        return pos[0] + "," + pos[1];
    }

    /**
     * Clears counts, queues and the pending slip start together under the lock, so no record call
     * sees a half-cleared state.
     */
    public synchronized void reset() {
        mClickCount = 0;
        mLongPressCount = 0;
        mSlipCount = 0;

        mClickPositions.clear();
        mLongPressPositions.clear();
        mSlipStartIndexes.clear();
        mSlipEndIndexes.clear();
        mSlipDurations.clear();
        mPressStartTime = 0;
    }

    public synchronized void onClick(View view) {
        mClickCount++;
        mClickPositions.add(getLocationString(view));
    }

    public synchronized void recordLongPress(View view) {
        mLongPressCount++;
        mLongPressPositions.add(getLocationString(view));
    }

    public synchronized void recordSlipStart(View view, int index) {
        // Only the index and start time are kept here; slips are counted when they end.
        mSlipStartIndexes.add(index);
        mPressStartTime = System.currentTimeMillis();
    }

    public synchronized void recordSlipEnd(View view, int index) {
        mSlipCount++;
        mSlipEndIndexes.add(index);
        // Duration runs from the latest recordSlipStart, and the start time is then cleared to 0,
        // so each start serves one end.
        long slipDuration = System.currentTimeMillis() - mPressStartTime;
        mSlipDurations.add(slipDuration);
        mPressStartTime = 0;
    }

    public long getClickCount() {
        return mClickCount;
    }

    public void setClickCount(long clickCount) {
        mClickCount = clickCount;
    }

    public long getLongPressCount() {
        return mLongPressCount;
    }

    public void setLongPressCount(long longPressCount) {
        mLongPressCount = longPressCount;
    }

    public long getSlipCount() {
        return mSlipCount;
    }

    public void setSlipCount(long slipCount) {
        mSlipCount = slipCount;
    }

    /**
     * Getters return the live queues, not copies, and the setters swap whole queues; none of them
     * is synchronized.
     */
    public BoundedQueue getClickPositions() {
        return mClickPositions;
    }

    public void setClickPositions(BoundedQueue clickPositions) {
        mClickPositions = clickPositions;
    }

    public BoundedQueue getLongPressPositions() {
        return mLongPressPositions;
    }

    public void setLongPressPositions(BoundedQueue longPressPositions) {
        mLongPressPositions = longPressPositions;
    }

    public BoundedQueue getSlipStartIndexes() {
        return mSlipStartIndexes;
    }

    public void setSlipStartIndexes(BoundedQueue slipStartIndexes) {
        mSlipStartIndexes = slipStartIndexes;
    }

    public BoundedQueue getSlipEndIndexes() {
        return mSlipEndIndexes;
    }

    public void setSlipEndIndexes(BoundedQueue slipEndIndexes) {
        mSlipEndIndexes = slipEndIndexes;
    }

    public BoundedQueue getSlipDurations() {
        return mSlipDurations;
    }

    public void setSlipDurations(BoundedQueue slipDurations) {
        mSlipDurations = slipDurations;
    }

    /**
     * Keys click_5m, slip_5m and longpress_5m hold totals. last_5_click and last_5_longpress hold
     * positions joined with |, e.g. 10,20|30,40. last_5_slip holds endIndex,duration pairs joined
     * with |. An empty queue gives an empty value.
     */
    public synchronized Map<String, String> buildStatsMap() {
        Map<String, String> eventMap = new HashMap<>();

        eventMap.put("click_5m", getClickCount() + "");
        // getInstance() is this same object, since the holder creates only one.
        if (!ClickEventCollector.getInstance().getClickPositions().isEmpty()) {
            List list = ClickEventCollector.getInstance().getClickPositions().toList();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i)).append("|");
            }

            // Drops the trailing separator left by the loop.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            eventMap.put("last_5_click", sb.toString());
        } else {
            eventMap.put("last_5_click", "");
        }

        eventMap.put("slip_5m", getSlipCount() + "");
        if (!getSlipDurations().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            BoundedQueue endIndexes = getSlipEndIndexes();
            BoundedQueue durations = getSlipDurations();
            int size = endIndexes.size();
            int durationSize = durations.size();

            // Duration i is paired with end index i. An entry that is not a Long is skipped, and a
            // duration with no matching end index is written alone.
            for (int i = 0; i < durationSize; i++) {
                Object obj = durations.get(i);
                if (obj instanceof Long) {
                    long duration = (long) obj;
                    // Durations of 50000 ms or more are folded modulo 800, e.g. 51234 becomes 34.
                    if (duration >= 50000) {
                        duration %= 800;
                    }
                    if (i < size) {
                        sb.append(endIndexes.get(i)).append(",");
                    }
                    sb.append(duration).append("|");
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            eventMap.put("last_5_slip", sb.toString());
        } else {
            eventMap.put("last_5_slip", "");
        }

        eventMap.put("longpress_5m", getLongPressCount() + "");
        if (!getLongPressPositions().isEmpty()) {
            List list = ClickEventCollector.getInstance().getLongPressPositions().toList();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i)).append("|");
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            eventMap.put("last_5_longpress", sb.toString());
        } else {
            eventMap.put("last_5_longpress", "");
        }

        // Reset runs inside this synchronized call, so no event lands between reading and
        // clearing.
        ClickEventCollector.getInstance().reset();

        return eventMap;
    }

    /**
     * The holder class delays creating the instance until the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        public static ClickEventCollector INSTANCE = new ClickEventCollector();
    }
}
