/*
 * Static helpers used across the app: classifying a change between two accounts, launching the
 * camera behind a permission check, building multipart upload bodies, reading values from the
 * remote config service, parsing feed JSON into beans, highlighting search keywords, formatting
 * dates and phone numbers, and starting third-party SDKs. The config getters each fetch the
 * ConfigService from the application and fall back to a default when a key or field cannot be
 * read. The two init entry points share one gate: both return at once while the "USER_AGREEMENT"
 * integer in the "MAIN" preferences is zero. The keyword helpers work in pairs: highlightKeyword
 * and highlightKeywords trim the text, then hand it to highlightSpans or highlightAllSpans to
 * colour the matches.
 */
package com.ximalaya.kidknowledge.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import org.aspectj.lang.JoinPoint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.util.dnscache.DNSCache;
import com.solrovan.share.SdkInitializer;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.AppConfigProvider;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.common.FeedListItem;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.search.SearchBookListBean;
import com.ximalaya.kidknowledge.bean.search.SearchCourseListBean;
import com.ximalaya.kidknowledge.bean.train.TrainExamBean;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.config.ChangeType;
import com.ximalaya.kidknowledge.network.ServerEnvironment;
import com.ximalaya.kidknowledge.network.UserAgent;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.player.PushInitializer;
import com.ximalaya.kidknowledge.service.record.LearningTimeRecordManager;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.config.service.ConfigService;
import com.ximalaya.ting.android.configurecenter.ConfigCenter;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.StorageUtils;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.permissions.Permissions;
import com.ximalaya.ting.android.xdcs.upload.ErrorUploadManager;
import com.ximalaya.ting.android.xdcs.upload.RequestCustomizer;
import com.ximalaya.ting.android.xdcs.upload.UploadConfig;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.xmgrowth.GrowthManager;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadDebugTracker;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadLogCallback;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadLogConfig;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadLogManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class KidUtils {
    /**
     * Read during class initialisation, so MainApplication.getInstance() must already return the
     * application before any KidUtils member is first touched; it holds the "USER_AGREEMENT" flag
     * that both init entry points check.
     */
    static SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE);


    /**
     * A null account on either side, or a differing uid, gives ACCOUNT_CHANGE. The same uid with a
     * differing enterpriseId gives ENTERPRISE_CHANGE. Every other case stays UNKONW, including a
     * null UserInfo on either side. Example: uid 5 in both accounts with enterpriseId 1 then 2
     * gives ENTERPRISE_CHANGE.
     */
    public static ChangeType compareAccounts(Account oldAccount, Account newAccount) {
        ChangeType changeType = ChangeType.UNKONW;
        if (oldAccount == null || newAccount == null) {
            changeType = ChangeType.ACCOUNT_CHANGE;
        } else {
            UserInfo oldUserInfo = oldAccount.getUserInfo();
            UserInfo newUserInfo = newAccount.getUserInfo();
            if (oldUserInfo != null && newUserInfo != null) {
                if (oldUserInfo.uid != newUserInfo.uid) {
                    changeType = ChangeType.ACCOUNT_CHANGE;
                } else {
                    if (oldUserInfo.enterpriseId != newUserInfo.enterpriseId) {
                        changeType = ChangeType.ENTERPRISE_CHANGE;
                    }
                }
            }
        }
        return changeType;
    }

    /**
     * The annotation's handler requests camera and storage permissions before the body runs. The
     * photo is written to file through a content URI from StorageUtils, and the result arrives in
     * the fragment's onActivityResult with request code 10001.
     */
    @Permissions(permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, needJoinPoint = true)
    public static void getFromCamera(Fragment fragment, File file) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The two grant flags let the camera app read and write the content URI passed as
            // EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, StorageUtils.getUriForFile(fragment.getContext(), file));
            fragment.startActivityForResult(intent, 10001);
        } catch (Exception e) {
            ToastUtils.messageToast(BaseApplication.getInstance(), "此设备没有照相功能", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    // Body of getFromCamera, run by the permission advice once camera and storage access are granted.
    static final void launchCamera(Fragment fragment, File file, JoinPoint joinPoint) {
        getFromCamera(fragment, file);
    }

    /**
     * 获得multipart 请求的 RequestBody
     * @param mediaType 传入的文件类型，如： "multipart/form-data"等等
     * @param fileMap 存放文件的集合
     * @param descriptionTextMap 存放文字参数的集合
     */
    public static MultipartBody buildMultipartBody(String mediaType, Map<String, File> fileMap, Map<String, String> descriptionTextMap){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);//表单提交

        for(String key : descriptionTextMap.keySet()){
            Headers headers = Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"");
            // A null media type leaves the text part without its own Content-Type header.
            RequestBody value = RequestBody.create(null, descriptionTextMap.get(key));
            builder.addPart(headers, value);
        }
        for(String key : fileMap.keySet()){
            try {
                // File names are URL-encoded as UTF-8, so "a b.jpg" goes out as "a+b.jpg" and
                // non-ASCII names become percent escapes. If encoding throws, that file is left
                // out and the rest of the body is still built.
                Headers headers = Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + URLEncoder.encode((fileMap.get(key)).getName(), "utf-8") + "\"");
                RequestBody value = RequestBody.create(MediaType.parse(mediaType), fileMap.get(key));
                builder.addPart(headers, value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.build();
    }

    /**
     * Takes the short enterprise name first, then the full name, then the default string resource,
     * and cuts the chosen text to 12 characters plus "...". Example: a 15-character name comes
     * back as its first 12 characters followed by "...", 15 characters in total; a 12-character
     * name is returned unchanged.
     */
    public static String getEnterpriseNameOrDefault(UserInfo userInfo) {
        String result = MainApplication.getInstance().getString(R.string.text_default_enterprise_name);
        if (userInfo != null) {
            if (userInfo.enterpriseSimpleName != null && !TextUtils.isEmpty(userInfo.enterpriseSimpleName)) {
                result = userInfo.enterpriseSimpleName;
            } else if (userInfo.enterpriseName != null && !TextUtils.isEmpty(userInfo.enterpriseName)) {
                result = userInfo.enterpriseName;
            }
        }
        return result.length() > 12 ? TextUtils.substring(result, 0, 12) + "..." : result;
    }

    /**
     * True only for a logged-in user whose vip type is 1 or 2; no login, no UserInfo or no vip
     * object all give false.
     */
    public static boolean isVip() {
        AccountService<Account> accountService = (AccountService<Account>) MainApplication.getInstance().getService(ServiceKeys.accountKey);
        if (accountService.isLoggedIn()) {
            UserInfo userInfo = accountService.getAccount().getUserInfo();
            if (userInfo != null && userInfo.vip != null) {
                return userInfo.vip.type == 1 || userInfo.vip.type == 2;
            }
        }
        return false;
    }

    /**
     * Scans mainNav.items for entries whose type is 1, and the icon of the last such entry wins.
     * The first type-1 entry without an icon ends the scan and returns the icon found before it,
     * which may be null. A missing config, a malformed item or any other exception gives null.
     */
    public static String getMainNavIcon() {
        ConfigService configService = (ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey);
        try {
            JsonObject mainNav = configService.getJsonObject("mainNav");
            JsonArray mainNavItems = mainNav.getAsJsonArray("items");
            String icon = null;
            for (JsonElement element : mainNavItems) {//解析List串
                int type = element.getAsJsonObject().get("type").getAsInt();
                if (type == 1) {
                    if (element.getAsJsonObject().get("icon") == null) {
                        return icon;
                    }
                    icon = element.getAsJsonObject().get("icon").getAsString();
                }
            }
            return icon;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Same scan as getMainNavIcon, but for the name field, starting from the default "首页" (home
     * page). The last type-1 name wins, and a type-1 entry without a name returns the name found
     * so far. Any Throwable also returns the name found so far.
     */
    public static String getHomeNavName() {
        ConfigService configService = (ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey);
        String name = "首页";
        try {
            JsonObject mainNav = configService.getJsonObject("mainNav");
            JsonArray mainNavItems = mainNav.getAsJsonArray("items");
            for (JsonElement element : mainNavItems) {//解析List串
                int type = element.getAsJsonObject().get("type").getAsInt();
                if (type == 1) {
                    if (element.getAsJsonObject().get("name") == null) {
                        return name;
                    }
                    name = element.getAsJsonObject().get("name").getAsString();
                }
            }
        } catch (Throwable e) {

        }
        return name;
    }

    /**
     * Returns the url of the first mainNav item whose type is 2 and stops there. If that item has
     * no url, AppConstants.ENABLED picks the production or the test address. When no item has type
     * 2 the result is null, and any exception returns a fixed address chosen by the same flag.
     */
    public static String getStudyUrl() {
        try {
            ConfigService configService = (ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey);
            JsonObject mainNav = configService.getJsonObject("mainNav");
            JsonArray mainNavItems = mainNav.getAsJsonArray("items");
            String url = null;
            for (JsonElement element : mainNavItems) {//解析List串
                int type = element.getAsJsonObject().get("type").getAsInt();
                if (type == 2) {
                    url = element.getAsJsonObject().get("url") == null
                            ? AppConstants.ENABLED ? "https://www.study-platform.example/h5/study" : "http://www.test.study-platform.example/h5/study"
                            : element.getAsJsonObject().get("url").getAsString();
                    break;
                }
            }
            return url;
        } catch (Exception e) {
            if (AppConstants.ENABLED) {
                return "http://www.study-platform.example/h5/study";
            } else {
                return "http://www.test.study-platform.example/h5/study";
            }
        }
    }

    /**
     * Reads antiCheatingConfig.hangUp; a missing config object or field, or a non-numeric value,
     * gives 0.
     */
    public static int getHangUpFlag() {
        try {
            ConfigService configService = (ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey);
            JsonObject hangUp = configService.getJsonObject("antiCheatingConfig");
            return hangUp.get("hangUp").getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same lookup for antiCheatingConfig.hangUpTime as a long, which is also 0 when it cannot be
     * read.
     */
    public static long getHangUpTime() {
        try {
            ConfigService configService = (ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey);
            JsonObject hangUp = configService.getJsonObject("antiCheatingConfig");
            return hangUp.get("hangUpTime").getAsLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads invite.userOpenInvite; when the config object or field is missing, it prints the stack
     * trace and returns 0.
     */
    public static int getUserOpenInvite() {
        ConfigService configService = (ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey);
        try {
            JsonObject invite = configService.getJsonObject("invite");
            return invite.get("userOpenInvite").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Each of these URL getters reads one string key from the config service with an empty string
     * as the default, so an empty result means no value was available for that key.
     */
    public static String getJoinCorpUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("joinCorpByIdUrl", "");
    }

    public static String getFeatureCourseUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("featureCourseUrl", "");
    }

    public static String getCreateLessonUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("createLessonUrl", "");
    }

    public static String getMyCourseRecordUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("myCourseRecordUrl", "");
    }

    public static String getManualUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("manualUrl", "");
    }

    public static String getInviteUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("inviteUrl", "");
    }

    public static String getContactUsUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("contactUsUrl", "");
    }

    public static String getStudyDetailUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("studyDetailUrl", "");
    }

    public static String getTrialVipUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("trialVipUrl", "");
    }

    /**
     * The config key read here is "qxtIntroUrl", which does not match the method name.
     */
    public static String getAppIntroUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("qxtIntroUrl", "");
    }

    public static String getNoticeUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("noticeUrl", "");
    }

    public static String getCouponUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("couponUrl", "");
    }

    public static String getPurchasedUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("purchasedUrl", "");
    }

    public static String getMobileAdminUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("mobileAdminUrl", "");
    }

    public static String getCreateCourseUrl() {
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("createCourseUrl", "");
    }

    /** Before the first config answer (a first run) the default home page is on the server set for this machine, if any. */
    public static String getIndexUrl() {
        // The config value is read first. The fallback passed to getString is the local server
        // from ServerEnvironment plus "/h5" when one is set; otherwise it is the production or
        // test address chosen by AppConstants.ENABLED.
        String local = ServerEnvironment.localServer();
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("indexUrl", local != null ? local + "/h5" : AppConstants.ENABLED ? "https://www.study-platform.example/h5" : "http://www.test.study-platform.example/h5");
    }

    public static String getDiscoverUrl() {
        // Falls back to the production or test discover page, depending on AppConstants.ENABLED.
        return ((ConfigService) MainApplication.getInstance().getService(ServiceKeys.configKey)).getString("discoverUrl", AppConstants.ENABLED ? "https://www.study-platform.example/h5/discover" : "http://www.test.study-platform.example/h5/discover");
    }

    /**
     * Same preference order as getEnterpriseNameOrDefault, but returns an empty string instead of
     * the default resource text and never truncates.
     */
    public static String getEnterpriseDisplayName(UserInfo userInfo) {
        String displayName = "";
        if (userInfo == null) {
            return displayName;
        }

        if (!TextUtils.isEmpty(userInfo.enterpriseSimpleName)) {
            return userInfo.enterpriseSimpleName;
        }
        if (!TextUtils.isEmpty(userInfo.enterpriseName)) {
            return userInfo.enterpriseName;
        }
        return displayName;

    }

    /**
     * Midnight at the start of the current day in the device's default time zone, as epoch
     * milliseconds.
     */
    public static long getTodayStartMillis() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return today.getTimeInMillis();
    }


    /**
     * Returns null for empty input, for JSON that is not an object, when ret is not the number 0,
     * or when data is not an array; otherwise it returns a list, which may be empty. A null or
     * empty filterTypes keeps every type; otherwise items whose type is not in the set are skipped
     * before mapping. Only type 1 (course list) and type 2 (book list) become FeedListItem
     * entries, and other types are dropped.
     */
    public static List<FeedListItem> parseFeedList(String feedListJson, Set<Integer> filterTypes){
        if (TextUtils.isEmpty(feedListJson)) {
            return null;
        }

        try {
            // Any error in the outer structure is logged and makes the whole result null.
            JsonElement jsonElement = new JsonParser().parse(feedListJson);
            if (jsonElement != null && jsonElement.isJsonObject()) {
                JsonElement feedModel = jsonElement.getAsJsonObject().get("ret");
                if (feedModel != null && feedModel.isJsonPrimitive() && feedModel.getAsJsonPrimitive().isNumber() && feedModel.getAsJsonPrimitive().getAsInt() == 0) {
                    JsonElement data = jsonElement.getAsJsonObject().get("data");
                    if (data != null && data.isJsonArray()) {
                        List<FeedListItem> dataList = new ArrayList<>();
                        for (int i = 0; i < data.getAsJsonArray().size(); i++) {
                            JsonElement dataItem = data.getAsJsonArray().get(i);
                            if (dataItem != null && dataItem.isJsonObject()) {
                                JsonElement typeElement = dataItem.getAsJsonObject().get("type");
                                if (typeElement.isJsonPrimitive() && typeElement.getAsJsonPrimitive().isNumber()) {
                                    int type = typeElement.getAsJsonPrimitive().getAsInt();
                                    if (filterTypes != null && filterTypes.size() > 0 && !filterTypes.contains(type)) {
                                        continue;
                                    }
                                    // A failure while mapping one item loses only that item, and
                                    // the loop carries on with the next.
                                    try {
                                        FeedListItem item = null;
                                        if (type == 1) {
                                            item = new FeedListItem();
                                            item.type = type;
                                            item.item = JsonHelper.getGson().fromJson(dataItem.getAsJsonObject().get("item"), SearchCourseListBean.class);
                                        } else if (type == 2) {
                                            item = new FeedListItem();
                                            item.type = type;
                                            item.item = JsonHelper.getGson().fromJson(dataItem.getAsJsonObject().get("item"), SearchBookListBean.class);
                                        }
                                        if (item != null) {
                                            dataList.add(item);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        return dataList;
                    }
                }

            }
        } catch (Exception e) {
            Log.e(KidUtils.class.getSimpleName(), Log.getStackTraceString(e));
        }
        return null;
    }


    /**
     * Uses the same ret == 0 envelope as parseFeedList, but expects data to be an object holding
     * totalCount and dataList. totalCount is read before dataList, so a missing or non-numeric
     * totalCount fails the whole parse and returns null. When dataList is missing or not an array,
     * the bean is still returned with only totalCount filled in here.
     */
    public static ListLessonFeedDataBean parseListLessonFeed(String feedListJson){
        if (TextUtils.isEmpty(feedListJson)) {
            return null;
        }

        try {
            JsonElement jsonElement = new JsonParser().parse(feedListJson);
            if (jsonElement != null && jsonElement.isJsonObject()) {
                JsonElement feedModel = jsonElement.getAsJsonObject().get("ret");
                if (feedModel != null && feedModel.isJsonPrimitive() && feedModel.getAsJsonPrimitive().isNumber() && feedModel.getAsJsonPrimitive().getAsInt() == 0) {
                    JsonElement jsonObjectData = jsonElement.getAsJsonObject().get("data");

                    if (jsonObjectData != null && jsonObjectData.isJsonObject()) {
                        ListLessonFeedDataBean feedDataBean = new ListLessonFeedDataBean();
                        feedDataBean.totalCount = jsonObjectData.getAsJsonObject().get("totalCount").getAsInt();
                        JsonElement dataList = jsonObjectData.getAsJsonObject().get("dataList");

                        if (dataList != null && dataList.isJsonArray()) {
                            // Unlike parseFeedList, unknown types are kept as plain BaseBean
                            // placeholders through the default branch, so every item with a
                            // numeric type that maps without error adds one entry, in order.
                            feedDataBean.dataList = new ArrayList<>();
                            for (int i = 0; i < dataList.getAsJsonArray().size(); i++) {
                                JsonElement dataItem = dataList.getAsJsonArray().get(i);
                                if (dataItem != null && dataItem.isJsonObject()) {
                                    JsonElement typeElement = dataItem.getAsJsonObject().get("type");
                                    if (typeElement.isJsonPrimitive() && typeElement.getAsJsonPrimitive().isNumber()) {
                                        int type = typeElement.getAsJsonPrimitive().getAsInt();
                                        try {
                                            Object item = null;
                                            switch (type) {
                                                case 1:
                                                    item = JsonHelper.getGson().fromJson(dataItem.getAsJsonObject().get("item"), CourseBean.class);
                                                    break;
                                                case 2:
                                                    item = JsonHelper.getGson().fromJson(dataItem.getAsJsonObject().get("item"), BookBean.class);
                                                    break;
                                                case 9:
                                                    //测验
                                                    item = JsonHelper.getGson().fromJson(dataItem.getAsJsonObject().get("item"), TrainExamBean.class);
                                                    break;
                                                default:
                                                    item = new BaseBean();
                                            }
                                            if (item != null) {
                                                feedDataBean.dataList.add(item);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                        }
                        return feedDataBean;
                    }

                }

            }
        } catch (Exception e) {
            Log.e(KidUtils.class.getSimpleName(), Log.getStackTraceString(e));
        }
        return null;
    }

    //搜索关键字高亮
    public static CharSequence highlightKeyword(Context context, String keyword, String value) {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(value)) {
            // A null value becomes an empty SpannableString, so callers always get non-null text.
            return new SpannableString(value == null ? "" : value);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int index = value.indexOf(keyword);
        if (index > 3) {
            builder.append("...");
            builder.append(value.substring(index - 3, value.length()));
        } else {
            builder.append(value);
        }
        return highlightSpans(context, keyword, builder);
    }

    /**
     * Picks the first keyword, in array order, that occurs in value, and trims around its first
     * match the same way highlightKeyword does; later keywords only affect colouring. If no
     * keyword occurs, the builder stays empty, highlightAllSpans returns it untouched, and the
     * plain value is returned without spans.
     */
    public static CharSequence highlightKeywords(Context context, String[] keywords, String value) {
        if (keywords == null || keywords.length == 0 || TextUtils.isEmpty(value)) {
            return new SpannableString(value == null ? "" : value);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String keyword : keywords) {
            int index = value.indexOf(keyword);
            if (index > 3) {
                builder.append("...");
                builder.append(value.substring(index - 3, value.length()));
                break;
            } else if (index != -1) {
                builder.append(value);
                break;
            }
        }
        builder = highlightAllSpans(context, keywords, builder);
        if (builder.toString().length() == 0) {
            return value;
        }
        return builder;
    }

    /**
     * Colours every non-overlapping occurrence of keyword with support_c1, scanning left to right
     * and resuming just after each match. Example: "abab" with "ab" gets spans 0–2 and 2–4, while
     * "aaa" with "aa" gets only 0–2. The builder passed in is changed in place and returned.
     */
    public static SpannableStringBuilder highlightSpans(Context context, String keyword, SpannableStringBuilder builder) {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(builder)) {
            return builder;
        }
        String value = builder.toString();
        int fromIndex = 0;
        int length = value.length();

        // fromIndex turns negative once no further match is found
        while (fromIndex >= 0 || fromIndex >= length) {
            fromIndex = value.indexOf(keyword, fromIndex);
            if (fromIndex >= 0) {
                int end = fromIndex + keyword.length();
                // With INCLUSIVE_EXCLUSIVE, text inserted at the start of a span takes the colour
                // and text inserted at its end does not.
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.support_c1)), fromIndex, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                fromIndex = end;
            }
        }
        return builder;
    }

    /**
     * Runs the highlightSpans scan once per keyword with color_0084FF, so each keyword's matches
     * get their own spans and may overlap. Spans never change the text, so rereading it for each
     * keyword gives the same string.
     */
    public static SpannableStringBuilder highlightAllSpans(Context context, String[] keywords, SpannableStringBuilder builder) {
        if (keywords == null || keywords.length == 0 || TextUtils.isEmpty(builder)) {
            return builder;
        }
        for (String keyword : keywords) {
            String value = builder.toString();
            int fromIndex = 0;
            int length = value.length();

            while (fromIndex >= 0 || fromIndex >= length) {
                fromIndex = value.indexOf(keyword, fromIndex);
                if (fromIndex >= 0) {
                    int end = fromIndex + keyword.length();
                    builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_0084FF)), fromIndex, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    fromIndex = end;
                }
            }
        }
        return builder;
    }

    /**格式化课程日期，以 milliseconds(UTC时间戳) 形式
     * */
    public static final String[] formatDates(long[] time) {
        if (time == null) {
            return null;
        }
        String[] result = new String[time.length];
        String template = "yyyy/MM/dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(template, Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        for (int i = 0; i < time.length; i++) {
            // The formatter's own GMT+8 zone decides the printed date; the calendar only turns the
            // milliseconds into a Date.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            calendar.setTimeInMillis(time[i]);
            result[i] = dateFormat.format(calendar.getTime());
        }

        return result;

    }

    /**
     * Inserts a space after the third character, then after the eighth character of that result,
     * grouping the digits 3-4-rest. Example: "13812345678" becomes "138 12345678" and then "138
     * 1234 5678". For short input the trailing space is trimmed, so "1381234" gives "138 1234" and
     * "138" stays "138".
     */
    public static final String formatPhoneNumber(@androidx.annotation.Nullable String phoneNumber) {
        if (phoneNumber != null) {
            String result = phoneNumber.replaceFirst("(.{3})", "$1 ").
                    replaceFirst("(.{8})", "$1 ");
            return result.trim();
        } else {
            return null;
        }

    }

    /**
     * Does nothing while the agreement flag is 0. Once it is set, this starts the config centre,
     * crash reporting, the DNS cache, error and log uploading, OAID, and finally growth tracking.
     * ConfigCenter.init runs before setPriority. The same value, 1 when AppConstants.ENABLED is
     * set and 4 otherwise, goes to both the ConfigCenter priority and the GrowthManager mode.
     */
    public static void initSdksIfAgreed() {

        int mIsAgree = prefs.getInt("USER_AGREEMENT", 0);
        if (mIsAgree == 0) {
            return;
        }

        //配置中心初始化
        ConfigCenter.getInstance().init(MainApplication.getInstance(), new AppConfigProvider(MainApplication.getInstance()));
        if (AppConstants.ENABLED) {
            ConfigCenter.getInstance().setPriority(1);
            GrowthManager.INSTANCE.setMode(1);
        } else {
            ConfigCenter.getInstance().setPriority(4);
            GrowthManager.INSTANCE.setMode(4);
        }
        CrashReporter.INSTANCE.initCrashReport(MainApplication.getInstance());
        //dns初始化
        initDnsCache();
        //上报工具初始化
        initUploadStats();
        initUploadLog();
        OaidHelper.initOaid(MainApplication.getInstance());
        //增长初始化
        GrowthManager.INSTANCE.start(MainApplication.getInstance(), new DeviceInfoProvider(MainApplication.getInstance()));
    }

    /**
     * getCommonCookieInner builds the common cookie string anew on each call instead of keeping
     * the value from init time.
     */
    private static void initDnsCache() {
        DNSCache.init(MainApplication.getInstance(), "YOUR_APP_ID", "7", new DNSCache.ICommonCookieCallBack() {
            @Override
            public String getCommonCookieInner() {
                return XiMaCookieManager.Companion.getINSTANCE().buildQueryString(true, MainApplication.getInstance());
            }
        });
    }

    /** The log SDK's upload (XmLog entries go to the collector), with the app's HTTP client and common params. */
    private static void initUploadLog() {
        // Debug printing and the isDebug callback both follow ConstantsOpenSdk.isDebug, and
        // uploads reuse the OkHttpClient from BaseCall. The callback returns null for the server
        // URL and the extra params, returns a fresh Global on each call, and ignores upload
        // records.
        UploadLogManager.getInstance().init(MainApplication.getInstance(), new UploadLogConfig.UploadLogConfigBuilder()
                .withTag("kidknowledge").withPrintEnabled(ConstantsOpenSdk.isDebug).withCallback(new UploadLogCallback() {
                    @Override
                    public OkHttpClient getHttpClient() {
                        return BaseCall.getInstanse().getOkHttpClient();
                    }

                    @Override
                    public String getServerUrl() {
                        return null;
                    }

                    @Override
                    public Global getGlobal() {
                        return new Global();
                    }

                    @Override
                    public boolean isDebug() {
                        return ConstantsOpenSdk.isDebug;
                    }

                    @Override
                    public Map<String, Object> getExtraParams(String path, String data) {
                        return null;
                    }

                    @Override
                    public void onUploadRecord(UploadDebugTracker.UploadRecord record) {
                    }
                }).build());
    }

    private static void initUploadStats() {
        //上报
        ErrorUploadManager.getInstance().setConfig(new UploadConfig() {
            @Override
            public String getUrl() {
                return UrlConfigManager.getInstance().getUploadUrl();
            }

            @Override
            public OkHttpClient getHttpClient() {
                return BaseCall.getInstanse().getOkHttpClient();
            }

            @Override
            public RequestCustomizer getRequestCustomizer() {
                return new RequestCustomizer() {
                    @Override
                    public void customize(Request.Builder builder) {
                        builder.header("Cookie", XiMaCookieManager.Companion.getINSTANCE().buildQueryString(true, MainApplication.getInstance()))
                                .header("Cookie2", "$version=1")
                                .header("Accept", "*/*")
                                .header("user-agent", UserAgent.UserAgentCompanion.getUserAgent(MainApplication.getInstance()));
                    }
                };
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

    /**
     * Uses the same agreement gate as initSdksIfAgreed. Once agreed, it runs the push setup, then
     * the share SDK init with the app channel, then the delayed learning-time recorder, in that
     * order.
     */
    public static void initSecondaryServices() {
        int mIsAgree = prefs.getInt("USER_AGREEMENT", 0);
        if (mIsAgree == 0) {
            return;
        }

        initAccountService();

        /*分享初始化*/
        SdkInitializer.INSTANCE.init(MainApplication.getInstance(), MainApplication.getInstance().getChannel());

        /*开始学习时长本地记录*/
        startLearningTimeRecord();


    }

    /**
     * Push setup runs in three steps: init with a null second argument, registering the router
     * handler, then binding the current account.
     */
    private static void initAccountService() {
        PushInitializer pushInitializer = PushInitializer.INSTANCE;
        pushInitializer.init(MainApplication.getInstance(), null);
        pushInitializer.registerRouterHandler();
        pushInitializer.bindAccount(MainApplication.getInstance());
    }

    /**
     * Waits 3000 ms on the main thread before creating the recorder. commit(true) runs only inside
     * the callback passed to asyncReadDiskCacheToMemory, never directly after the read is started.
     */
    private static void startLearningTimeRecord() {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LearningTimeRecordManager learningTimeRecordManager = new LearningTimeRecordManager();
                learningTimeRecordManager.asyncReadDiskCacheToMemory(MainApplication.getInstance().getApplicationContext(), new Function1<LearningTimeRecordManager, Unit>() {
                    @Override
                    public Unit invoke(LearningTimeRecordManager learningTimeRecordManager) {
                        learningTimeRecordManager.commit(true);
                        return null;
                    }
                });
            }
        }, 3000);

    }

}
