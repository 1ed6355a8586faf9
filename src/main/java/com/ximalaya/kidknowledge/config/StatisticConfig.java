package com.ximalaya.kidknowledge.config;

/**
 * Where the statistics uploader sends its logs, under the API base URL.
 */
public class StatisticConfig {
    public static final String STATISTIC_LOG_PATH = "/api/v1/statistics";
}
