/*
 * Keeps StageBean objects in memory keyed by stageId, shared through one lazily created instance.
 */
package com.ximalaya.kidknowledge.utils;

import android.util.LongSparseArray;

import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;

/**
 * 读写 Stage 信息缓存
 */
public class StageCache {

    private LongSparseArray<StageBean> stages;

    private StageCache() {
        stages = new LongSparseArray<>();
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built then, and
     * only once.
     */
    private static class Holder {
        public static StageCache instance = new StageCache();
    }

    public static StageCache getInstance() {
        return Holder.instance;
    }

    public void put(StageBean stageBean) {
        if (stageBean == null) {
            throw new IllegalArgumentException();
        }
        // A bean whose stageId is already stored replaces the earlier one.
        stages.put(stageBean.stageId, stageBean);
    }

    public StageBean get(long stageId) {
        return stages.get(stageId, null);
    }

    public void remove(long stageId) {
        stages.remove(stageId);
    }

    public void clear() {
        stages.clear();
    }
}
