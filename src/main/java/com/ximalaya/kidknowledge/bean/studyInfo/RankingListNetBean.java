/*
 * Ranking response wrapper; data is marked nullable, so callers must check it before reading
 * rankings.
 */
package com.ximalaya.kidknowledge.bean.studyInfo;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 排行榜接口对象
 */
public class RankingListNetBean extends BaseBean {

    @Nullable
    public RankingListDataBean data;
}
