package com.sina.util.dnscache.speedtest;

public interface ISpeedtest {
    /** Milliseconds to reach ip for host, or -1 when it can't be reached. */
    int speedTest(String ip, String host);
}
