/*
 * Turns a content id into a playable signed URL: it asks the backend for signing fields, then
 * passes them to ProtectUrlUtil.getAntiLeechUrl. Both entry points add uid, timestamp and
 * isBackend fields to the query map, and buildProtectUrlRequest picks the API call from an integer
 * type. requestProtectUrl sends the request on the io scheduler and reports through a
 * ResultCallback2 on the main thread. getProtectUrl blocks the caller, reads its type from a
 * string action under the key "type", and reports failures by throwing ServiceException. typeOf
 * maps those action strings to the integer types.
 */
package com.ximalaya.kidknowledge.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.ProtectUrl.ProtectUrlBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.ting.android.opensdk.util.ProtectUrlUtil;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class AudioUrlHelper {

    /**
     * Integer kinds accepted by buildProtectUrlRequest; NO_TYPE and any unlisted value produce no
     * request.
     */
    public static final int NO_TYPE = -1;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_BOOK_AUDIO = 2;
    public static final int TYPE_LESSON_AUDIO = 3;
    public static final int TYPE_EXTRA = 4;

    /**
     * Source-retention marker for the int type parameters; it is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UrlType {
    }

    /**
     * Action strings read from the "type" entry in getProtectUrl's params and mapped by typeOf;
     * none maps to TYPE_EXTRA, so the synchronous path never reaches the document call.
     */
    public static final String VIDEO_URL_ACTION = "getVideoUrl";
    public static final String LESSON_AUDIO_URL_ACTION = "getLessonAudioUrl";
    public static final String BOOK_AUDIO_URL_ACTION = "getBookAudioUrl";


    /**
     * Reports exactly one onSuccess or onError to callback. args is changed in place: isBackend,
     * uid and ts are added or overwritten, so a caller reusing the map sees them. An unmapped type
     * calls onError(-1, ...) at once on the caller's thread, before any network work.
     */
    public static void requestProtectUrl(@UrlType int type, long audioId, Map<String, String> args, ResultCallback2<String> callback) {

        AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
        QxtRetrofitManager.Companion.getInstance();

        // Stays 0 when no account service is registered or no user is logged in, and is then sent
        // as "0".
        long uid = 0;

        if (accountDelegate != null && accountDelegate.isLoggedIn()) {
            uid = accountDelegate.getCurrentAccount().getUserInfo().uid;
        }

        args.put("isBackend", String.valueOf(false));
        args.put("uid", String.valueOf(uid));
        // Milliseconds since the epoch, so every call sends a fresh ts value.
        args.put("ts", String.valueOf(System.currentTimeMillis()));

        Single<Response<ProtectUrlBean>> request = buildProtectUrlRequest(type, audioId, args);

        if (request == null) {
            callback.onError(-1, "内部错误");
            return;
        }

        // The request runs on the io scheduler and both consumers below run on the Android main
        // thread, so callback may touch views.
        request.subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ProtectUrlBean>>() {
                    @Override
                    public void accept(@Nullable Response<ProtectUrlBean> bean) throws Exception {
                        if (bean == null) {
                            callback.onError(-1, "服务器访问出错");
                            return;
                        }
                        // HTTP 200 with ret 0 is the only success path; any other ret is passed on
                        // with the server's own ret and msg.
                        if (bean.code() == 200) {
                            ProtectUrlBean urlBean = bean.body();
                            if (urlBean != null && urlBean.ret == 0) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("file_id", urlBean.fileId);
                                params.put("ep", urlBean.ep);
                                params.put("duration", String.valueOf(urlBean.duration));
                                params.put("api_version", urlBean.apiVersion);
                                params.put("domain", urlBean.domain);

                                // Signs the five returned fields into the final URL; an empty
                                // result is reported as code 403.
                                String url = ProtectUrlUtil.getAntiLeechUrl(MainApplication.getInstance(), params);

                                if (!TextUtils.isEmpty(url)) {
                                    callback.onSuccess(url);
                                } else {
                                    callback.onError(403, "解析失败");
                                }
                            } else {
                                if (urlBean == null) {
                                    callback.onError(-1, "解析失败");
                                } else {
                                    callback.onError(urlBean.ret, urlBean.msg);
                                }
                            }
                        } else {
                            // For a non-200 status the error body is parsed as JSON. For example,
                            // {"ret":726,"msg":"x"} gives onError(726, "x"). Missing keys fall
                            // back to -1 and a fixed message, and a body that is not JSON reports
                            // -1.
                            String msg = null;
                            try {
                                msg = bean.errorBody().string();
                                JSONObject jsonObject = new JSONObject(msg);
                                int ret = jsonObject.optInt("ret", -1);
                                msg = jsonObject.optString("msg", "服务器访问出错");
                                callback.onError(ret, msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(-1, "服务器访问出错");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Transport failures and errors emitted by the request end here with code
                        // -1 and one fixed message.
                        callback.onError(-1, "服务器访问出错");
                    }
                });
    }

    /**
     * Returns the API call for the type, or null for NO_TYPE and any other unmapped value.
     * requestProtectUrl treats null as an internal error, and getProtectUrl returns null for it.
     */
    @Nullable
    private static Single<Response<ProtectUrlBean>> buildProtectUrlRequest(@UrlType int type, long audioId, @NonNull Map<String, String> args) {
        Single<Response<ProtectUrlBean>> request = null;
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        switch (type) {
            case TYPE_BOOK_AUDIO:
                request = manager.getApiService().getBookProtectUrl(audioId, args);
                break;
            case TYPE_VIDEO:
                request = manager.getApiService().getLessonVideoProtectUrl(audioId, args);
                break;
            case TYPE_LESSON_AUDIO:
                request = manager.getApiService().getLessonAudioProtectUrl(audioId, args);
                break;
            case TYPE_EXTRA:
                request = manager.getApiService().getLessonDocUrl(audioId, args);
                break;
            case NO_TYPE:
            default:
                break;
        }
        return request;
    }

    /**
     * Maps an action string to its TYPE_ constant; any other text gives NO_TYPE, which makes
     * getProtectUrl return null.
     */
    private static int typeOf(@NonNull String action) {
        switch (action) {
            case VIDEO_URL_ACTION:
                return TYPE_VIDEO;
            case LESSON_AUDIO_URL_ACTION:
                return TYPE_LESSON_AUDIO;
            case BOOK_AUDIO_URL_ACTION:
                return TYPE_BOOK_AUDIO;
            default:
                return NO_TYPE;
        }
    }

    /**
     * Synchronous variant that blocks the calling thread until the response arrives. Returns null
     * when the type is not mapped, and "" when signing produces nothing. Every failure is thrown
     * as ServiceException.
     */
    @Nullable
    public static String getProtectUrl(long fileId, @NonNull Map<String, Object> params) throws ServiceException {
        // Throws NullPointerException before any account or network work.
        Objects.requireNonNull(params);

        // Each value is turned into text with String.valueOf, so an Integer 5 becomes "5" and a
        // null value becomes "null". The caller's map is left untouched.
        Map<String, String> args = new HashMap<>();
        for (String key : params.keySet()) {
            args.put(key, String.valueOf(params.get(key)));
        }
        AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
        long uid = 0;
        if (accountDelegate != null && accountDelegate.isLoggedIn()) {
            uid = accountDelegate.getCurrentAccount().getUserInfo().uid;
        }
        args.put("isBackend", String.valueOf(false));
        args.put("uid", String.valueOf(uid));
        args.put("ts", String.valueOf(System.currentTimeMillis()));
        // Unlike requestProtectUrl, this path also sends device=android.
        args.put("device", "android");
        // The action is removed so it is not sent as a query field. For example, type
        // "getBookAudioUrl" selects TYPE_BOOK_AUDIO, and the remaining keys go to
        // getBookProtectUrl.
        String urlAction = args.remove("type");
        Single<Response<ProtectUrlBean>> request = buildProtectUrlRequest(urlAction == null ? NO_TYPE : typeOf(urlAction), fileId, args);

        if (request == null) {
            return null;
        }

        Response<ProtectUrlBean> bean = null;
        try {
            // Blocks for the whole request, so the caller must be off the main thread;
            // interruption and request errors both become ServiceException(-1, ...).
            bean = request.toFuture().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            throw new ServiceException(-1, "请求异常");
        }

        if (bean == null) {
            throw new ServiceException(-1, "请求异常");
        }

        String errorStr = "";
        int errorCode = 0;
        ProtectUrlBean resultBean = null;
        // The body is read only for status 200; for any other status resultBean stays null.
        if (bean.code() == 200) {
            resultBean = bean.body();
        }
        // HTTP 200 is an error only for ret -1 or 726; any other ret goes on to signing. A status
        // not listed here, for example 502, leaves errorCode 0 and no body, so the null check
        // below throws ServiceException(0, "").
        switch (bean.code()) {
            case 200:
                if (resultBean != null) {
                    if (resultBean.ret == -1) {
                        errorStr = "其他服务端异常，如nginx json参数解析错误";
                        errorCode = -1;
                    }
                    if (resultBean.ret == 726) {
                        errorStr = "未购买无法播放，客户端弹出购买页";
                        errorCode = 726;
                    }
                }
                break;
            case 400:
                errorStr = "参数错误，非付费声音请求";
                errorCode = 400;
                break;
            case 500:
                errorStr = "服务端其他未知异常";
                errorCode = 500;
                break;
            case 403:
                errorStr = "未授权，如未购买声音、专辑、会员，并且没有试听；nginx参数解析失败";
                errorCode = 403;
                break;
            case 404:
                errorStr = "声音id未找到或者fileId为null，如删除、下架";
                errorCode = 404;
                break;
            default:
                break;
        }

        // A mapped error is thrown with its own code. For example, status 404 gives
        // ServiceException(404, ...), and HTTP 200 with ret 726 gives code 726.
        if (!TextUtils.isEmpty(errorStr) && errorCode != 0) {
            throw new ServiceException(errorCode, errorStr);
        }

        // HTTP 200 with no body also ends here, with code 0 and an empty message.
        if(resultBean == null) {
            throw new ServiceException(errorCode, errorStr);
        }

        // Uses the same five signing fields as requestProtectUrl.
        HashMap<String, String> uploadUrlParams = new HashMap<>();
        uploadUrlParams.put("file_id", resultBean.fileId);
        uploadUrlParams.put("ep", resultBean.ep);
        uploadUrlParams.put("duration", String.valueOf(resultBean.duration));
        uploadUrlParams.put("api_version", resultBean.apiVersion);
        uploadUrlParams.put("domain", resultBean.domain);

        String url = ProtectUrlUtil.getAntiLeechUrl(MainApplication.getInstance(), uploadUrlParams);

        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        return "";
    }
}
