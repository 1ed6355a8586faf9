/*
 * Static registry of request templates keyed by id. Each template holds a path with {key}
 * placeholders, an HTTP method, a description and an optional response class. The get methods look
 * up a template and fill its placeholders and query string from caller parameters through
 * resolveUrl and appendParams. They return a new Endpoint whose path is prefixed with the base URL
 * from QxtDomainManager. Templates are never changed; for POST, keys used in the URL are removed
 * from the caller's map so the rest can serve as the body.
 */
package com.ximalaya.kidknowledge.placeholder;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.search.SearchConfigBean;
import com.ximalaya.kidknowledge.bean.train.TrainDetailBean;
import com.ximalaya.kidknowledge.bean.train.TrainListBean;
import com.ximalaya.kidknowledge.bean.train.studytrain.StudyTrainListBean;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.network.QxtDomainManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestFactory {
    static final int TYPE_NONE = -1;
    static final int TYPE_POST = 10;
    static final int TYPE_GET = 11;
    static Map<String, Endpoint> requests;

    static {
        if (requests == null) {
            requests = new HashMap<>();
        }
        requests.put("configQuery", new Endpoint(
                "/api/config/v1/query",
                TYPE_GET
                , "", null, null));
        requests.put("deleteRecords", new Endpoint(
                "/api/playrecord/v1/delRecords?ids={id}&type={type}",
                TYPE_GET
                , "批量删除学习记录", null, BaseBean.class));
        requests.put("complexSearch", new Endpoint(
                "/api/search/v1/complexSearch?offset={offset}&count={count}&keyword={keyword}&type={type}",
                TYPE_GET
                , "", null, null));
        requests.put("searchConfig", new Endpoint(
                "/api/search/v1/config",
                TYPE_GET
                , "", null, SearchConfigBean.class));
        requests.put("setPassword", new Endpoint(
                "/api/passport/v1/modifyPwd",
                TYPE_POST
                , "", null, BaseBean.class));
        requests.put("passwordLogin", new Endpoint(
                "/api/passport/v1/pwdLogin",
                TYPE_POST
                , "", null, UserInfoBean.class));
        requests.put("train_list", new Endpoint(
                "/api/train/v1/listTrains?type={type}&withContents={withContents}&contentCount={contentCount}&offset={offset}&count={count}",
                TYPE_GET
                , "用户培训列表", null, TrainListBean.class));
        requests.put("study_train_list", new Endpoint(
                "/api/train/v1/listTrains?type={type}&withContents={withContents}&contentCount={contentCount}&offset={offset}&count={count}",
                TYPE_GET
                , "用户学习培训列表", null, StudyTrainListBean.class));

        requests.put("getLatestNotices", new Endpoint(
                "/api/notice/v1/getLatestNotices?offset={offset}&count={count}",
                TYPE_GET
                , "", null, BaseBean.class));

        requests.put("getNewNoticeCount", new Endpoint(
                "/api/notice/v1/getNewNoticeCount",
                TYPE_GET
                , "", null, BaseBean.class));

        requests.put("noticeAck", new Endpoint(
                "/api/notice/v1/noticeAck",
                TYPE_GET
                , "通知服务端通知已收到", null, BaseBean.class));

        requests.put("markRead", new Endpoint(
                "/api/notice/v1/markRead?noticeId={noticeId}",
                TYPE_GET
                , "标记通知已读", null, BaseBean.class));

        requests.put("freeCourses", new Endpoint(
                "/api/discover/v1/listFree?offset={offset}&count={count}",
                TYPE_GET
                , "所有的免费课程", null, BaseBean.class));

        requests.put("getTrainList", new Endpoint(
                "/api/train/v1/listContents?trainId={trainId}&offset={offset}&count={count}",
                TYPE_GET
                , "", null, null));
        // This id is a path rather than a short name, so callers must pass exactly this string.
        requests.put("/api/train/v1/detail", new Endpoint(
                "/api/train/v1/detail?trainId={trainId}",
                TYPE_GET
                , "", null, TrainDetailBean.class));
    }

    public static Endpoint get(String id) {
        // No parameters are passed, and every registered template has null params, so the path
        // keeps any {key} placeholders unfilled.
        return buildRequest(id, null);
    }

    public static Endpoint getWithArgs(String id, String... params) {
        // Arguments are key, value pairs; an odd count throws, and a repeated key keeps its last
        // value. Example: ("markRead", "noticeId", "5") maps noticeId to "5".
        if ((params.length % 2) != 0) {
            throw new RuntimeException("参数数量输入有误");
        }
        Map<String, Object> paramMap = new HashMap<>();
        for (int i = 0; i < params.length; ) {
            paramMap.put(params[i], params[i + 1]);
            i = i + 2;
        }
        return buildRequest(id, paramMap);
    }


    public static Endpoint getWithParams(String id, Map<String, Object> params) {
        return buildRequest(id, params);
    }

    private static Endpoint buildRequest(final String id, final Map<String, Object> params) {
        if (requests == null || requests.size() == 0) {
            throw new RuntimeException("should have data");
        }
        Endpoint endpoint = requests.get(id);
        if (endpoint == null) {
            throw new RuntimeException("do not have this request");
        }

        String url;
        // GET puts every key into the URL. Any other method, which after constructor normalization
        // means POST, keeps keys absent from the path for the body.
        if (endpoint.method == TYPE_GET) {
            url = endpoint.resolveUrl(params, false);
        } else {
            url = endpoint.resolveUrl(params, true);
        }
        // A fresh Endpoint keeps the shared template intact. It takes the caller's params map,
        // already trimmed for POST, and only this copy gets the base URL.
        Endpoint temp = new Endpoint(url, endpoint.method, endpoint.description, params, endpoint.responseClass);
        temp.setFullUrl(url);

        return temp;
    }

    public static class Endpoint {
        String path;
        public int method;
        @NonNull
        String description;
        @Nullable
        Map<String, Object> params;
        @Nullable
        Class<?> responseClass;

        Endpoint(String path, String description) {
            this(path, TYPE_NONE, description, null);
        }

        Endpoint(String path, int method, @NonNull String description, @Nullable Map<String, Object> params) {
            this(path, method, description, params, null);
        }

        Endpoint(String path, int method, @NonNull String description, @Nullable Map<String, Object> params, @Nullable Class<?> responseClass) {
            this.path = path;
            // Any method other than TYPE_POST, including TYPE_NONE from the two-argument
            // constructor, becomes TYPE_GET.
            this.method = method == TYPE_POST ? TYPE_POST : TYPE_GET;
            this.description = description;
            this.params = params;
            if (responseClass != null) {
                this.responseClass = responseClass;
            }
        }

        void setFullUrl(String path) {
            this.path = QxtDomainManager.Companion.getInstance().getBaseUrl() + path;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public void setParams(Map<String, Object> map) {
            this.params = map;
        }

        private String resolveUrl(Map<String, Object> map, boolean isPost) {
            // Caller parameters win; a null or empty map falls back to this endpoint's own params,
            // and if those are null too the path is returned unchanged.
            if (map != null && map.size() > 0) {
                return appendParams(this.path, map, isPost);
            }
            return appendParams(this.path, this.params, isPost);
        }

        public String getPath() {
            return path;
        }

        // 用参数替换路径中的 {key} 占位符，其余参数拼到查询串后 (查询模板里 name={key} 的参数以模板的 name 拼接)；used 为 true (POST) 时只有路径里写出占位符的键进 URL 并从参数中移除，其余参数留在参数中作请求体
        private String appendParams(String path, Map<String, Object> params, boolean used) {
            if (path != null && path.length() >= 3 && params != null && params.size() > 0) {
                boolean hasParams = false;
                int loc = path.indexOf('?', 0);
                String url = path;
                // With a query string, url keeps only the part up to and including '?'. Template
                // query parameters with no matching key are therefore dropped; e.g. train_list
                // given only type becomes ...listTrains?type=1&.
                if (loc > 0) {
                    hasParams = true;
                    url = path.substring(0, loc + 1);
                }

                Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                StringBuilder builder = new StringBuilder();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    if (entry.getKey() != null && entry.getValue() != null) {
                        String str = "{" + entry.getKey() + "}";
                        // A placeholder before the '?' is replaced in place. A key whose
                        // placeholder is only in the query, or which has no placeholder, is
                        // appended as name=value. Under POST, keys absent from the path are not
                        // appended.
                        if (url.indexOf(str) == -1) {
                            if (!used || path.indexOf(str) > 0) {
                                int at = path.indexOf("=" + str);
                                // The name is the template text between the preceding '&' or '?'
                                // and '='. Example: in ?ids={id}&type={type}, key id finds no '&'
                                // before its '=', so the name starts after '?' and is ids. Without
                                // such a template the key itself is used.
                                String name = at > loc ? path.substring(Math.max(path.lastIndexOf('&', at), loc) + 1, at) : entry.getKey();
                                builder.append(name).append("=").append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
                            }
                        } else {
                            url = url.replace(str, String.valueOf(entry.getValue()));
                        }
                    }
                    // Under POST, each key whose placeholder appears in the path is removed from
                    // the caller's map, even when its value is null, so only the remaining entries
                    // reach the body.
                    if (used && path.indexOf("{" + entry.getKey() + "}") > 0) {
                        iterator.remove();
                    }
                }
                // Every pair ends with '&', and pairs follow the map's iteration order. Example:
                // markRead with noticeId 5 gives /api/notice/v1/markRead?noticeId=5&. A path
                // without '?' gets one added, so /api/config/v1/query with a=1 gives
                // /api/config/v1/query?a=1&.
                if (hasParams) {
                    path = url + builder.toString();
                } else {
                    path = url + "?" + builder.toString();
                }
            }
            return path;

        }
    }
}
