/*
 * Collects device facts for trace data: build model, manufacturer and OS version, MAC addresses,
 * Wi-Fi IP, network type, SIM operator, and the distribution channel packed into the APK. Every
 * method is static and independent. Most of them catch failures, log them through ViewTraceUtils
 * and return a fallback string instead of throwing. The constant fields are computed once when the
 * class is first loaded.
 */
package com.ximalaya.ting.android.xmtrace.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.ServiceUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceInfo {

    public static final String PLATFORM = "android";

    /**
     * Build fields do not change while the app runs, so these constants match the getters below.
     */
    public static final String MODEL = Build.MODEL;

    public static final String MANUFACTURER = Build.MANUFACTURER;

    public static final String OS_VERSION = Build.VERSION.RELEASE;

    /**
     * Evaluated during class initialization, so the first use of any DeviceInfo member triggers
     * this lookup through AppInfo.getApplication(), and the value never changes afterwards.
     */
    public static final String MAC_ADDRESS = getMacAddress();

    /**
     * 手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 厂商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * OS版本
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * OS平台
     */
    public static String getOsName() {
        return "android";
    }

    /**
     * macAddress
     */
    public static String getMacAddress() {
        return BaseDeviceUtil.getLocalMacAddress(AppInfo.getApplication());
    }

    /**
     * Takes the first line that cat prints for the wlan0 address file, trimmed. If that yields
     * nothing, it reads the eth0 address file, upper-cased and cut to its first 17 characters; a
     * missing or shorter file throws, is logged and leaves the result empty. Returns "" when both
     * sources fail.
     */
    public static String getWlanMacAddress() {
        String mac = "";
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            // The loop ends at the first non-null line; no output at all makes the first read null
            // and leaves mac empty.
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }

        if (mac == null || mac.equals("")) {
            try {
                mac = readFileToString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                ViewTraceUtils.logError(e);
            }
        }

        return mac;
    }

    /**
     * The reader is closed only after a successful read; exceptions from opening or reading go to
     * the caller.
     */
    public static String readFileToString(String filePath) throws Exception {
        FileReader fr = new FileReader(filePath);
        String content = readAll(fr);
        fr.close();
        return content;

    }

    public static String readAll(FileReader fr) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] cbuf = new char[4096];
        // Reads in 4096-character chunks until read() returns -1, so an empty file yields "".
        int numread = fr.read(cbuf);
        while (numread >= 0) {
            sb.append(cbuf, 0, numread);
            numread = fr.read(cbuf);
        }

        return sb.toString();
    }

    /**
     * 获取wifi IP地址
     */
    public static String getWifiIp(Context context) {
        // Stays "0" when there is no WifiManager or reading the connection fails; context must be
        // non-null, since getApplicationContext is called before any check.
        String ip = "0";
        context = context.getApplicationContext();
        WifiManager wifiMgr = ServiceUtils.getWifiManager(context);
        if (wifiMgr == null) {
            return ip;
        }
        int ipAddress;
        try {
            ipAddress = wifiMgr.getConnectionInfo().getIpAddress();
            ip = formatIpAddress(ipAddress);

        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }

        return ip;
    }

    public static String formatIpAddress(int ip) {
        // Treats the int as little-endian, so the lowest byte is the first octet: 0x0100A8C0 gives
        // 192.168.0.1. Each term is masked with 0xFF to drop the sign bits that >> carries on a
        // negative int, and >> binds tighter than &, so the last term is (ip >> 24) & 0xFF.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
            + (ip >> 24 & 0xFF);
    }

    /**
     * 获取网络状态
     */
    public static String getNetworkType(Context context) {
        // Checks run in order. A missing ConnectivityManager or no ACCESS_NETWORK_STATE grant
        // gives UNKNOWN. No active network, or one that is unavailable or disconnected, gives
        // UNCONNECTED. After that come Wi-Fi and then the mobile subtypes grouped into 3G, 4G and
        // 2G. Other subtypes and network types fall through to UNKNOWN, while any exception gives
        // UNCONNECTED.
        try {
            ConnectivityManager cm = ServiceUtils.getConnectivityManager(context);
            if (cm == null) {
                return "NETWORK_TYPE_UNKNOWN";
            }

            if (!ViewTraceUtils.allPermissionsGranted(
                new String[] { Manifest.permission.ACCESS_NETWORK_STATE })) {
                return "NETWORK_TYPE_UNKNOWN";
            }

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return "NETWORK_TYPE_UNCONNECTED";
            }
            if (!info.isAvailable() || !info.isConnected()) {
                return "NETWORK_TYPE_UNCONNECTED";
            }

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "NETWORK_TYPE_WIFI";
            }

            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "NETWORK_TYPE_3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "NETWORK_TYPE_4G";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "NETWORK_TYPE_2G";
                }
            }
        } catch (Exception e) {
            ViewTraceUtils.logError(e);

            return "NETWORK_TYPE_UNCONNECTED";
        }

        return "NETWORK_TYPE_UNKNOWN";
    }

    /**
     * 运营商信息
     */
    public static String getOperatorName(Context context) {
        // A null TelephonyManager fails inside the try and, like any other error, yields "None".
        // An empty operator code also gives "None", while a code not in the list below gives an
        // empty string.
        TelephonyManager telMgr = ServiceUtils.getTelephonyManager(context);
        try {
            String operator = telMgr.getSimOperator();
            if (TextUtils.isEmpty(operator)) {
                return "None";
            }
            if (operator.equals("46000") || operator.equals("46002")) { // 中国移动
                return "Mobile";
            } else if (operator.equals("46001")) { // 中国联通
                return "Unicom";
            } else if (operator.equals("46003")) { // 中国电信
                return "Telecom";
            } else {
                return "";
            }
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
            return "None";
        }
    }

    /**
     * 渠道信息
     */
    public static String getEncodedChannel(Context context) {
        // A null context gives an empty string. Otherwise the channel read from the APK is
        // URL-encoded as UTF-8, so characters outside the URL-safe set become %XX sequences. If
        // the encoding throws, the unencoded channel is returned.
        String channel = null;

        if (null == context) {
            channel = "";
        }

        try {
            if (channel == null) {
                channel = getChannelFromApk(context);
                if (channel != null) {
                    channel = URLEncoder.encode(channel, "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            ViewTraceUtils.logError(e);
        }

        return channel;
    }

    /**
     * 取得打包在apk中的渠道信息：查找名称以META-INF/ximalaya开头的文件，
     * 返回其名称中第一个"_"之后的部分；取不到时返回"default"
     */
    public static String getChannelFromApk(Context context) {
        // context must be non-null, since only IOException is caught here.
        ZipFile zipfile = null;
        String tag = "";
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            String sourceDir = ai.sourceDir;
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            // Stops at the first entry, in archive order, whose name starts with the prefix;
            // prefix matching also accepts longer names such as META-INF/ximalayaX_y.
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String name = entry.getName();
                if (name.startsWith("META-INF/ximalaya")) {
                    tag = name;
                    break;
                }
            }
        } catch (IOException e) {
            ViewTraceUtils.logError(e);
        } finally {
            // Closed in finally so the APK file handle is released even when the scan fails.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    ViewTraceUtils.logError(e);
                }
            }
        }

        // split drops trailing empty parts, so an empty tag, a name with no "_", or one ending in
        // a single "_" gives fewer than two parts and "default". For example,
        // "META-INF/ximalaya_abc_1" has parts[0] "META-INF/ximalaya" and returns "abc_1", keeping
        // the later underscores.
        String[] parts = tag.split("_");
        return parts == null || parts.length < 2 ? "default" : tag.substring(parts[0].length() + 1);

    }

}
