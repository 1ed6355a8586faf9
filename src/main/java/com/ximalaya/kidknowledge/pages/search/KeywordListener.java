/*
 * Callback through which search views receive a new search keyword.
 */
package com.ximalaya.kidknowledge.pages.search;

/**
 * 通知关键字结果
 * <p>
 */

public interface KeywordListener {

    void onKeywordChanged(String keyword);
}
