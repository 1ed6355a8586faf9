package com.sina.util.dnscache.speedtest;

import com.sina.util.dnscache.Tools;

import java.net.InetSocketAddress;
import java.net.Socket;

/** Measures an IP by the time a TCP connection to its HTTP port takes. */
public class SpeedtestManager implements ISpeedtest {
    /** How often the timer runs the speed tests (ms); the init config sets it. */
    public static long time_interval = 3600 * 1000;

    private static final int TIMEOUT = 3000;
    private static final int PORT = 80;

    @Override
    public int speedTest(String ip, String host) {
        String address = Tools.isIPv6(ip) ? ip.replace("[", "").replace("]", "") : ip;
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, PORT), TIMEOUT);
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            return -1;
        }
    }
}
