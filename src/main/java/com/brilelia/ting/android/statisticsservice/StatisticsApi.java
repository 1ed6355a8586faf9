/*
 * Declares the service's public entry points: recording an event as a type plus a key-value map,
 * attempting to send recorded events, and writing the local cache to files.
 */
package com.brilelia.ting.android.statisticsservice;

import java.util.Map;

/**
 * Service提供的对外接口
 */
public interface StatisticsApi {

  /**
   * 打点统计
   */
  void onEvent(String eventType, Map<String, Object> eventMap);

  void onEventSync(String eventType, Map<String, Object> eventMap);

  void onEventElapseLog(String eventType, Map<String, Object> eventMap);

  /**
   * 尝试发送打点
   */
  void flush();

  /**
   * 本地缓存写入到文件
   */
  void localFlushSync();
}
