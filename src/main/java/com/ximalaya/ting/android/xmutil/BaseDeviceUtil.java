/*
 * Collects device and app identity values for an Android app: UUIDs, MAC address, IMEI, Android
 * ID, hardware serial, version name and code, distribution channel, user agent and screen size.
 * Most getters keep their result in a static field and return it on later calls, so the platform
 * lookup runs again only while the cache still looks empty. Lookups are chosen by API level, and
 * failures become "", "default", "undefined" or null rather than errors, except in debug builds.
 * getChannelInApk depends on setChannelProvider having been called first. checkSignature compares
 * MD5 digests of the package name and the first signing certificate against expected values.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.detect.PhoneGrade;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.UUID;

public class BaseDeviceUtil {
    private static final String WLAN0 = "wlan0";
    private static final String MAC_FORMAT = "%02X:";
    private static final String IMEI_UNKNOWN = "Unknown";
    /**
     * getChannelInApk returns this when no channel is known, and treats a cached value equal to it
     * as unresolved, so the provider is asked again on the next call.
     */
    public static final String RESULT_DEFAULT = "default";
    /**
     * Marks an identifier that could not be read. getIMEIAndNotDefual treats a cached value equal
     * to this as a miss, and isValidImei rejects it.
     */
    private static final String RESULT_UNDEFINED = "undefined";

    private static String mAndroidId;
    private static String deviceId;

    private static String mCachedMacAddress;
    private static String mChannelInApk;

    /**
     * 0 and "" mean "not loaded yet", so a real version code of 0 or an empty version name is
     * looked up again on every call.
     */
    private static int mVersionCode;
    private static String mVersion = "";

    private static ChannelProvider mChannelProvider;
    
    private static String mSerial;
    private static String mSerialDeviceId;

    private static final int IMEI_LENGTH = 15;

    /**
     * 0 means unknown; loadScreenSize fills both fields and clearScreenSizeInfo resets them.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Nothing is cached here, so any call that falls back to a random UUID can return a different
     * value. nameUUIDFromBytes is deterministic, so the same Android ID or device ID always yields
     * the same UUID string.
     */
    public synchronized static String generateUUID(Context context) {
        if (DeviceFlagChecker.shouldUseRandomUuid()) {
            return UUID.randomUUID().toString();
        }
        UUID uuid = null;
        try {
            if (context != null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(),
                        "android_id");
                // An empty Android ID, or one in this fixed set of rejected values, is not used;
                // the device ID becomes the seed instead.
                if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)
                        || "a5f5faddde9e9f02".equals(androidId)
                        || "8e17f7422b35fbea".equals(androidId)
                        || "a5f5faddde9e9f02".equals(androidId)
                        || "780e2c5023c135b5".equals(androidId)) {
                    // The permission is checked for this process's own pid and uid, so getDeviceId
                    // is called only when READ_PHONE_STATE is granted; otherwise uuid stays null.
                    int readPhoneState = context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(), Process.myUid());
                    if (readPhoneState == PackageManager.PERMISSION_GRANTED) {
                        String imei = ServiceUtils.getTelephonyManager(context).getDeviceId();
                        if (!TextUtils.isEmpty(imei)) {
                            uuid = UUID.nameUUIDFromBytes(imei.getBytes("UTF-8"));
                        }
                    }
                } else {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a SecurityException or a null TelephonyManager, leaves uuid
            // null, and the code below then falls back to a random UUID.
            ex.printStackTrace();
        }

        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        return uuid.toString();
    }

    /**
     * On Q and above this always returns "" without touching the cache. On M through P the address
     * is read only while Wi-Fi is connected; if it has never been read, this returns null. Only a
     * non-empty result short-circuits later calls.
     */
    public static String getLocalMacAddress(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        if (!TextUtils.isEmpty(mCachedMacAddress)) {
            return mCachedMacAddress;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (NetworkType.isWifiConnected(context)) {
                mCachedMacAddress = getLocalMacAddressOnM();
            }
        } else {
            mCachedMacAddress = getLocalMacAddressOnLessM(context);
        }

        return mCachedMacAddress;
    }

    /**
     * Same flow as the single-argument overload, but the caller supplies the Wi-Fi state instead
     * of NetworkType checking it.
     */
    public static String getLocalMacAddress(Context context, boolean isWifiNetwork) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        if (!TextUtils.isEmpty(mCachedMacAddress)) {
            return mCachedMacAddress;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isWifiNetwork) {
                mCachedMacAddress = getLocalMacAddressOnM();
            }
        } else {
            mCachedMacAddress = getLocalMacAddressOnLessM(context);
        }

        return mCachedMacAddress;
    }

    /**
     * Before M the address comes from WifiInfo on the application context; any missing manager,
     * exception or null info gives "".
     */
    private static String getLocalMacAddressOnLessM(Context context) {
        if (context == null) {
            return "";
        }
        Context contextTemp = context.getApplicationContext();
        WifiManager wifiManager = ServiceUtils.getWifiManager(contextTemp);

        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = null;
        try {
            info = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info == null) {
            return "";
        }

        return info.getMacAddress();
    }

    /**
     * Walks every network interface, formats each non-empty hardware address as colon-separated
     * uppercase hex, and keeps only the one named wlan0. It returns "" when interfaces cannot be
     * listed and null when no wlan0 address is found.
     */
    private static String getLocalMacAddressOnM() {
        String macAddress = null;
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (interfaces == null) {
            return "";
        }

        byte[] mac = null;

        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();

            if (ni == null) {
                continue;
            }

            try {
                mac = ni.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }

            if (mac == null || mac.length == 0) {
                continue;
            }

            StringBuilder buf = new StringBuilder();
            for (byte aMac : mac) {
                // The formatter treats a negative byte as unsigned. For example, bytes 0x0A and
                // (byte) 0xFF give "0A:FF:", and the deleteCharAt below trims the result to
                // "0A:FF".
                buf.append(String.format(MAC_FORMAT, aMac));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }

            String result = buf.toString();

            if (WLAN0.equals(ni.getName())) {
                macAddress = result;
                break;
            }
        }

        return macAddress;
    }

    /**
     * In release builds without a provider, this returns whatever setChannelInApk stored, or
     * "default". With a provider, the provider is queried whenever the cache is empty or
     * "default", and a null answer is stored as "default".
     */
    public static String getChannelInApk(Context context) {
        if (mChannelProvider == null && AppHelper.isDebug()) {
            throw new RuntimeException("FATAL!!!! - mChannelProvider == null");
        }

        if (mChannelProvider != null) {
            if (TextUtils.isEmpty(mChannelInApk)
                    || TextUtils.equals(RESULT_DEFAULT, mChannelInApk)) {
                mChannelInApk = mChannelProvider.getChannel();
            }
        }

        if (mChannelInApk == null) {
            mChannelInApk = RESULT_DEFAULT;
        }

        return mChannelInApk;
    }

    /**
     * Any stored value other than empty or "default" takes precedence over the provider, because
     * getChannelInApk queries the provider only in those two cases.
     */
    public static void setChannelInApk(String channelInApk) {
        mChannelInApk = channelInApk;
    }

    public static void setChannelProvider(ChannelProvider channelProvider) {
        mChannelProvider = channelProvider;
    }

    /**
     * Converts the grade reported by the PhoneGrade singleton into its decimal string form.
     */
    public static String getDeviceType() {
        return PhoneGrade.getInstance().getGrade() + "";
    }

    /**
     * Catches the exception that getIMEIAndNotDefual throws on failure and returns "" instead; a
     * successful read is cached in mImei.
     */
    @Nullable
    public static String getIMEI(Context context) {
        try {
            return getIMEIAndNotDefual(context, false);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMEI(TelephonyManager telephonyManager) {
        try {
            return getIMEIAndNotDefual(telephonyManager, false);
        } catch (Exception e) {
            return "";
        }
    }

    private static String mImei;

    /**
     * A null context gives "" without reaching the cache or the TelephonyManager.
     */
    public static String getIMEIAndNotDefual(Context context, boolean isRefresh)
            throws Exception {
        if (context == null) {
            return "";
        }

        TelephonyManager telephonyManager = ServiceUtils.getTelephonyManager(context);

        return getIMEIAndNotDefual(telephonyManager, isRefresh);
    }

    /**
     * On Q and above this always returns "". Otherwise the cached mImei is returned unless it is
     * null, equals "undefined" or isRefresh is true. O and above read getImei, older levels read
     * getDeviceId.
     */
    public static String getIMEIAndNotDefual(TelephonyManager telephonyManager, boolean isRefresh)
            throws Exception {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        if (mImei != null && !TextUtils.equals(RESULT_UNDEFINED, mImei) && !isRefresh) {
            return mImei;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mImei = telephonyManager.getImei();
            } else {
                mImei = telephonyManager.getDeviceId();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing permission or a null manager, leaves the previous
            // mImei unchanged and surfaces as a plain Exception for the caller to handle.
            throw new Exception("未获取到imei");
        }

        return mImei;
    }

    /**
     * 校验imei
     */
    public static boolean isValidImei(String imei) {
        // For example, a 15-digit string passes, while "unknown" in any letter case, "undefined",
        // or a 14-character value fails.
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        if (RESULT_UNDEFINED.equalsIgnoreCase(imei) || IMEI_UNKNOWN.equalsIgnoreCase(
                imei)) {
            return false;
        }
        // imei number must be equals 15 characters
        return imei.length() == IMEI_LENGTH;
    }

    /**
     * A null or rejected ID is replaced by "undefined". Because that value is not empty, it is
     * cached too, so later calls do not query Settings again.
     */
    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(mAndroidId)) {
            return mAndroidId;
        }
        try {
            if (context != null) {
                mAndroidId = Settings.Secure.getString(context.getContentResolver(),
                        "android_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAndroidId == null
                || mAndroidId.equalsIgnoreCase("android_id")
                || mAndroidId.equalsIgnoreCase("9774d56d682e549c")
                || mAndroidId.equalsIgnoreCase("a5f5faddde9e9f02")) {
            mAndroidId = RESULT_UNDEFINED;
        }
        return mAndroidId;
    }

    /**
     * Above Gingerbread this reads Build.SERIAL; the value is cached only once it is non-empty.
     */
    public static String getBuildSerialId() {
        if (!TextUtils.isEmpty(mSerial)) {
            return mSerial;
        }
        final String serial;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            serial = Build.SERIAL;
        } else {
            serial = RESULT_UNDEFINED;
        }

        mSerial = serial;

        return mSerial;
    }

    /**
     * The Android ID hash forms the high 64 bits. The low 64 bits combine the device ID hash,
     * shifted into the upper half, with the SIM serial hash. The "" + prefix turns a null into the
     * text "null", so missing values still hash.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            TelephonyManager tm = ServiceUtils.getTelephonyManager(context);

            String tmDevice, tmSerial, androidId;
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            deviceId = deviceUuid.toString();
        } catch (Exception e) {
            // Any failure above, such as a missing permission or null context, falls back to the
            // hardware serial. If that also throws, release builds return the unchanged deviceId,
            // which is null when it was never set.
            try {
                deviceId = getSerialDeviceId(context);
            } catch (Exception ex) {
                if (AppHelper.isDebug()) {
                    throw new RuntimeException(
                            "FATAL!!!! - This device doesn't have a UNIQUE Serial Number", e);
                }
            }
        }

        return deviceId;

    }

    /**
     * When the serial is null or "unknown", the Android ID is used instead, and a null or rejected
     * Android ID raises an Exception. A non-empty result is cached in mSerialDeviceId.
     */
    public static String getSerialDeviceId(Context context) throws Exception {
        if (!TextUtils.isEmpty(mSerialDeviceId)) {
            return mSerialDeviceId;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 此处需要动态权限
            // readPhoneState
            try {
                mSerialDeviceId = Build.getSerial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                mSerialDeviceId = Build.SERIAL;
            }
        }

        if (mSerialDeviceId == null || mSerialDeviceId.equalsIgnoreCase("unknown")) {

            mSerialDeviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (mSerialDeviceId == null ||
                    mSerialDeviceId.equalsIgnoreCase("android_id") ||
                    mSerialDeviceId.equalsIgnoreCase("9774d56d682e549c")) {
                throw new Exception("FATAL!!!! - This device doesn't have a UNIQUE Serial Number");
            }
        }

        return mSerialDeviceId;
    }


    /**
     * Not cached. Builds "manufacturer model - release", for example "Maker M1 - 10".
     */
    public static String getPid() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String releaseVersion = Build.VERSION.RELEASE;

        return new StringBuilder(manufacturer).append(" ").append(model).append(" - ").append(
                releaseVersion).toString();
    }


    /**
     * A null context returns the current cached value, which is "" when nothing has been loaded. A
     * failed lookup resets the cache to "", so the next call tries again.
     */
    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(mVersion)) {
            return mVersion;
        }
        if (context == null) {
            return mVersion;
        }
        try {

            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    mVersion = info.versionName;
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            mVersion = "";
        }
        return mVersion;
    }

    /**
     * Reads the int versionCode field of PackageInfo. Any failure leaves 0, so the lookup is
     * retried on the next call.
     */
    public static int getVersionCode(Context context) {
        if (mVersionCode != 0) {
            return mVersionCode;
        }

        if (context == null) {
            return mVersionCode;
        }

        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            mVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mVersionCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
            mVersionCode = 0;
        }

        return mVersionCode;
    }

    /**
     * Uses the string SDK field, giving for example "Android-29" on API 29.
     */
    public static String getSDkVersion() {
        return "Android-" + Build.VERSION.SDK;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * The casts expect Strings at indexes 0 and 1 and Booleans after that; any other element type
     * throws ClassCastException.
     */
    public static void checkSignature(Context context, Object[] signInfo) {
        if ((context == null || signInfo == null || signInfo.length < 3) && AppHelper.isDebug()) {
            throw new RuntimeException("t" + Md5Util.md5("attr num enough") + "t");
        }

        // The expected layout is [0] package MD5 and [1] signature MD5 as Strings, then [2] and
        // optionally [3] and [4] as Booleans. Index 4 is read only when present; a missing [4]
        // counts as true. With three, both comparisons run.
        if (signInfo.length > 3) {
            checkSignature(context, (String) signInfo[0], (String) signInfo[1],
                    ((Boolean) signInfo[2]).booleanValue(),
                    ((Boolean) signInfo[3]).booleanValue(),
                    signInfo.length > 4 ? ((Boolean) signInfo[4]).booleanValue() : true);
        } else {
            checkSignature(context, (String) signInfo[0], (String) signInfo[1],
                    ((Boolean) signInfo[2]).booleanValue());
        }

    }

    public static void checkSignature(Context context, String packageMd5, String signMd5,
            boolean isOpen) {
        checkSignature(context, packageMd5, signMd5, isOpen, true, true);
    }

    public static void checkSignature(Context context, String packageMd5, String signMd5,
            boolean isOpen, boolean sameTypeCompare, boolean isSingCompare) {

        // A mismatch throws only in debug builds; in release builds both checks fail silently. The
        // exception message is an MD5 digest wrapped in "t" characters.
        if (sameTypeCompare && !Md5Util.md5(context.getPackageName()).equals(packageMd5)) {
            if (AppHelper.isDebug()) {
                throw new RuntimeException("t" + Md5Util.md5("second package") + "t");
            }
        }

        if (isSingCompare && !getSingInfoMd5(context).equals(signMd5)) {
            if (AppHelper.isDebug()) {
                throw new RuntimeException("t" + Md5Util.md5("second sign") + "t");
            }
        }

    }

    /**
     * Flag 64 is PackageManager.GET_SIGNATURES, which is needed to fill packageInfo.signatures.
     * Any failure returns "", which cannot equal a non-empty expected MD5.
     */
    public static String getSingInfoMd5(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    64);
            byte[] singInfoBytes = packageInfo.signatures[0].toByteArray();
            String singInfoMd5 = Md5Util.md5(singInfoBytes);
            return singInfoMd5;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Public and mutable. An empty value means getUserAgent builds the string again on its next
     * call with a non-null context.
     */
    public static String mUserAgent = "";

    /**
     * Produces "ting_<versionName>(<URL-encoded model>,Android<SDK_INT>)". For example, version
     * "1.0" and model "AB 12" on API 29 give "ting_1.0(AB+12,Android29)". A null context returns
     * the current cached value unchanged.
     */
    public static String getUserAgent(Context context) {

        if (context != null && TextUtils.isEmpty(mUserAgent)) {
            StringBuilder sb = new StringBuilder();
            sb.append("ting_");
            sb.append(getVersionName(context));
            sb.append("(");

            try {
                sb.append(URLEncoder.encode(Build.MODEL, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sb.append(",");
            sb.append("Android" + Build.VERSION.SDK_INT);
            sb.append(")");

            mUserAgent = sb.toString();
        }

        return mUserAgent;
    }
    
    /**
     * A cached positive height is returned directly; otherwise loadScreenSize measures the screen,
     * and a null context leaves 0.
     */
    public static int getScreenHeight(Context ctx) {
        if (screenHeight > 0) {
            return screenHeight;
        }
        loadScreenSize(ctx);
        return screenHeight;
    }

    public static int getScreenWidth(Context ctx) {
        if (screenWidth > 0) {
            return screenWidth;
        }
        loadScreenSize(ctx);
        return screenWidth;
    }

    /**
     * On API 17 and above getRealSize is used, which includes system decoration areas; older
     * levels use getSize. Each dimension that stays 0, for example after an exception, falls back
     * separately to DisplayMetrics before both fields are stored together.
     */
    private static void loadScreenSize(Context ctx) {
        if (ctx == null) {
            return;
        }

        if (screenWidth > 0 && screenHeight > 0) {
            return;
        }

        int w = 0;
        int h = 0;
        WindowManager windowManager = ServiceUtils.getWindowManager(ctx);
        if (windowManager != null) {
            Point point = new Point();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    windowManager.getDefaultDisplay().getRealSize(point);
                } else {
                    windowManager.getDefaultDisplay().getSize(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            w = point.x;
            h = point.y;
        }

        if (h <= 0) {
            h = ctx.getResources().getDisplayMetrics().heightPixels;
        }

        if (w <= 0) {
            w = ctx.getResources().getDisplayMetrics().widthPixels;
        }

        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Both fields go back to 0, so the next getScreenWidth or getScreenHeight call measures the
     * screen again.
     */
    public static void clearScreenSizeInfo() {
        screenWidth = 0;
        screenHeight = 0;
    }
}
