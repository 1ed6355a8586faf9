/*
 * Builds and holds one HTTP request: its URL, method, body (form, multipart or stream), headers
 * and cache policy. Static factories build GET URLs with encoded query strings or POST form
 * bodies, record the parameter names, and add a Host header taken from the URL. Before sending,
 * setConfig merges extra pairs from an HttpRequestConfig into the query string (GET) or the form
 * pairs (POST), keeping values already present. After a successful merge, later setConfig calls
 * return early until setKey or setBody clears paramsAppended. getCacheUrl returns the custom tag
 * when one is set, otherwise the URL.
 */
package com.ximalaya.ting.android.http.cache;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.HttpRequestConfig;
import com.ximalaya.ting.android.net.stream.FormStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP 请求的封装：url、请求方法、请求体、请求头及缓存策略。
 */
public class HttpRequest implements com.ximalaya.ting.android.http.HttpRequest {

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    private String url;
    private String method;
    private RequestBody body;
    private MultipartBody multipartBody;
    private InputStream stream;
    private CachePolicy cacheMode;
    private Class<?> responseClass;
    private List<Pair<String, String>> headers;
    private MediaType mediaType;
    private Request request;
    private CachingHttpService.RequestEntry listener;
    /**
     * Pairs added to the FormBody by postWithParams and postWithMap; for a FormBody request
     * setConfig replaces this list with the merged one.
     */
    private List<Pair<String, String>> formParams; // form requests
    private Uri uri;

    /**
     * Parameter names recorded by the factories, in argument order for arrays and key-set order
     * for maps.
     */
    private List<String> keys;
    private String tag;

    /**
     * True once setConfig has merged the config parameters; setKey and setBody reset it so the
     * next setConfig merges again.
     */
    private boolean paramsAppended;

    /**
     * POST MultiPart
     */
    public HttpRequest(String urlPrefix, MultipartBody multipartBody, Class<?> responseClass,
            List<Pair<String, String>> headers) {
        // The body stays null, so callers read the payload through getMultipartBody; caching is
        // disabled for multipart uploads.
        this.url = urlPrefix;
        this.method = METHOD_POST;
        this.multipartBody = multipartBody;

        this.responseClass = responseClass;
        this.headers = headers;
        this.cacheMode = CachePolicy.DISABLED;
        this.body = null;
    }

    /**
     * POST stream body
     */
    public HttpRequest(String urlPrefix, String method, String mediaType, InputStream inputStream,
            Class<?> responseClass, List<Pair<String, String>> headers) {
        // cacheMode is not assigned here, so it stays null for stream requests.
        this.url = urlPrefix;
        this.method = method;
        this.stream = inputStream;
        this.responseClass = responseClass;
        this.headers = headers;
        this.mediaType = MediaType.parse(mediaType);
        this.body = null;
        // A non-null stream forces POST whatever method was passed; with a null stream the given
        // method is kept.
        if (inputStream != null) {
            this.method = HttpRequest.METHOD_POST;
        }
    }

    /**
     * Create a HttpRequest with parameters.
     */
    private HttpRequest(String url, String method, RequestBody body,
            CachePolicy mode, Class<?> responseClass, List<Pair<String, String>> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.cacheMode = mode;
        this.responseClass = responseClass;
        this.headers = headers;
    }

    public static HttpRequest getWithParams(String url, CachePolicy mode,
                Class<?> responseClass, String... forms) {
        // The query is built from the pairs (odd counts throw IllegalArgumentException), while the
        // Host header comes from the bare url.
        HttpRequest request = new HttpRequest(buildUrlFromArray(url, forms),
                METHOD_GET, null, mode, responseClass, buildHostHeader(url));
        request.collectKeys(forms);

        return request;
    }

    public static HttpRequest get(String url, Class<?> responseClass) {
        HttpRequest request = new HttpRequest(url, METHOD_GET, null,
                CachePolicy.DISABLED, responseClass, buildHostHeader(url));
        return request;
    }

    public static HttpRequest getWithMap(String url, CachePolicy mode,
                Class<?> responseClass, Map<String, ?> forms) {
        HttpRequest request = new HttpRequest(buildUrlFromMap(url, forms),
                METHOD_GET, null, mode, responseClass, buildHostHeader(url));
        request.collectKeysFromMap(forms);

        return request;
    }

    public static HttpRequest getSimple(String url) {
        // No Host header and no response type; headers stay null.
        return new HttpRequest(url, METHOD_GET, null, CachePolicy.DISABLED, null, null);
    }

    public static HttpRequest postWithParams(String url, CachePolicy mode,
            Class<?> responseClass, String... forms) {
        FormBody.Builder builder = new FormBody.Builder();
        // Integer division drops an unpaired trailing element, e.g. 5 strings give 2 pairs and the
        // fifth is ignored.
        int formPairCount = forms.length / 2;
        List<Pair<String, String>> params = new ArrayList<>();
        for (int i = 0; i < formPairCount; i++) {
            String key = forms[i * 2];
            String value = forms[i * 2 + 1];
            builder.add(key, value);
            params.add(new Pair<>(key, value));
        }
        HttpRequest request = new HttpRequest(url,
                METHOD_POST, builder.build(), mode, responseClass, buildHostHeader(url));
        request.collectKeys(forms);
        request.formParams = params;
        return request;
    }

    public static HttpRequest postWithMap(String url, CachePolicy mode,
            Class<?> responseClass, Map<String, ?> forms) {
        FormBody.Builder builder = new FormBody.Builder();
        List<Pair<String, String>> params = new ArrayList<>();
        for (Map.Entry<String, ?> entry : forms.entrySet()) {
            String key = entry.getKey();
            // String.valueOf turns a null value into "null", and that string is sent as the form
            // value.
            String value = String.valueOf(entry.getValue());
            builder.add(key, value);
            params.add(new Pair<>(key, value));
        }
        HttpRequest request = new HttpRequest(url,
                METHOD_POST, builder.build(), mode, responseClass, buildHostHeader(url));
        request.formParams = params;
        request.collectKeysFromMap(forms);
        return request;
    }

    /**
     * Takes every even index that has a following value, so ["a","1","b"] yields keys ["a"].
     */
    private void collectKeys(String... forms) {
        List<String> params = new ArrayList<>();
        if (forms != null) {
            final int len = forms.length;
            for (int i = 0; i < len - 1; i+=2) {
                params.add(forms[i]);
            }
        }
        keys = params;
    }

    private void collectKeysFromMap(Map<String, ?> forms) {
        List<String> params = new ArrayList<>();
        if (forms != null) {
            Set<String> keySet = forms.keySet();
            params.addAll(keySet);
        }
        keys = params;
    }

    public static List<Pair<String, String>> buildHostHeader(String url) {
        Uri uri = Uri.parse(url);
        List<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<>("Host", uri.getHost()));

        return headers;
    }

    private static String buildUrlFromArray(String urlPrefix, String... params) {
        // Null or empty params ? return the urlPrefix directly.
        if (params == null || params.length == 0) {
            return urlPrefix;
        }
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Do you miss a parameter in forms?");
        }

        // A HashMap is used, so a repeated key keeps its last value and the query order follows
        // the map's iteration, not the argument order.
        Map<String, String> forms = new HashMap<>();
        final int len = params.length;
        for (int i = 0; i < len - 1; i+=2) {
            forms.put(params[i], params[i + 1]);
        }

        return buildUrlFromMap(urlPrefix, forms);
    }

    private static String buildUrlFromPairs(String base, List<Pair<String, String>> forms) {
        if (forms == null || forms.size() == 0) {
            // With no pairs, makes sure the result still contains "?" so callers can strip a
            // trailing one consistently.
            if (!base.contains("?")) {
                return base + "?";
            }
            return base;
        }

        StringBuilder url = new StringBuilder(base);
        for (Pair<String, String> pair : forms) {
            final String key = pair.first;
            final String value = pair.second;
            if (value != null && !"null".equals(value)) {
                url.append(key).append("=").append(value).append("&");
            }
        }
        return url.toString();
    }

    private static String buildUrlFromMap(String urlPrefix, Map<String, ?> forms) {
        StringBuilder url = new StringBuilder(urlPrefix);
        if (!urlPrefix.contains("?")) {
            url.append("?");
        }
        if (forms == null || forms.isEmpty()) {
            return url.toString();
        }

        Set<String> keySet = forms.keySet();
        for (String key : keySet) {
            String value = String.valueOf(forms.get(key));
            if (value != null && !"null".equals(value)) {
                url.append(Uri.encode(key)).append("=").append(Uri.encode(value)).append("&");
            }
        }
        String str = url.toString();
        // Removes the "?" added above when no pair was appended, e.g. when all values were null.
        if (str.endsWith("?")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    @Override
    public String getRequestUrl() {
        return url;
    }

    @Override
    public void setKey(String url) {
        // The guard tests the current url, not the argument; a request whose url is empty ignores
        // the new one.
        if (TextUtils.isEmpty(this.url)) {
            return;
        }
        this.url = url;
        Uri uri = Uri.parse(url);
        List<Pair<String, String>> headers = getHeaders();
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                // Only the first Host header, matched case-insensitively, is replaced, and its
                // name becomes "HOST" with the new URL's host.
                if ("HOST".equalsIgnoreCase(headers.get(i).first)) {
                    headers.set(i, new Pair<>("HOST", uri.getHost()));
                    break;
                }
            }
        }
        // The new URL has no config parameters yet, so setConfig must merge again.
        paramsAppended = false;
    }

    @Override
    public String getUrl() {
        // Returns the HTTP method, which setConfig compares with METHOD_GET and METHOD_POST.
        return method;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setUrl(String method) {
        this.method = method;
    }

    @Override
    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(List<Pair<String, String>> headers) {
        this.headers = headers;
    }

    @Override
    public RequestBody getBody() {
        return body;
    }

    @Override
    public MultipartBody getMultipartBody() {
        return multipartBody;
    }

    @Override
    public InputStream getInputStream() {
        return this.stream;
    }

    @Override
    public List<Pair<String, String>> getParams() {
        return formParams;
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public void setBody(RequestBody body) {
        this.body = body;
        // A new body has not received the config parameters, so the merge must run again.
        paramsAppended = false;
    }

    @Override
    public Class<?> getResponseType() {
        return responseClass;
    }

    @Override
    public void setResponseType(Class<?> responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    public CachePolicy getCachePolicy() {
        return cacheMode;
    }

    @Override
    public List<String> getPolicyParams() {
        return null;
    }

    @Override
    public String getCustomKey() {
        return tag;
    }

    @Override
    public void setConfig(HttpRequestConfig requestConfig) {
        if (paramsAppended) {
            return;
        }
        // build request base params
        try {
            // GET merges into the query string, POST into form pairs; other methods change nothing
            // but still set the flag.
            if (METHOD_GET.equals(getUrl())) {
                String url = getRequestUrl();
                url = appendQueryParams(url, requestConfig);
                if (url.endsWith("?")) {
                    url = url.substring(0, url.length() - 1);
                }
                this.url = url;
            } else if (METHOD_POST.equals(getUrl())) {
                // Only the formParams list is merged here; the FormBody object itself is not
                // rebuilt in this method.
                if (getBody() instanceof FormBody) {
                    this.formParams = mergeParams(formParams, requestConfig);
                }
                // A form stream's pairs get the same merged values.
                if (stream != null && stream instanceof FormStream) {
                    FormStream fs = (FormStream) stream;
                    fs.setPairs(mergeParams(fs.getDelegate(), requestConfig));
                }
            }
            // Set only after success; if merging throws, the error is logged, the flag stays false
            // and the next call retries.
            paramsAppended = true;
        } catch (Exception e) {
            Log.e("mapi", "append basic params failed", e);
        }
    }

    /**
     * Splits the encoded query into pairs and drops entries with no value part, such as "flag" or
     * "a=" (split discards trailing empty strings). When a value contains "=", e.g. "t=a=b", the
     * value is re-read decoded with getQueryParameter and re-encoded as "a%3Db".
     */
    private String appendQueryParams(String url, HttpRequestConfig requestConfig) throws Exception{
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        List<Pair<String, String>> params = new ArrayList<>();
        if (!TextUtils.isEmpty(query)) {
            String[] splits = query.split("&");
            for (String str : splits) {
                String[] split = str.split("=");
                if (split.length < 2) {
                    continue;
                }
                if (split.length == 2) {
                    params.add(new Pair<>(split[0], split[1]));
                } else {
                    params.add(new Pair<>(split[0], Uri.encode(uri.getQueryParameter(split[0]))));
                }
            }
        }
        StringBuilder urlBuilder = new StringBuilder();
        // Keeps only the part before "?", because the old query is rebuilt from the merged pairs.
        int index = url.indexOf('?');
        if (index < 0) {
            urlBuilder.append(url).append("?");
        } else {
            urlBuilder.append(url.substring(0, index)).append("?");
        }
        params = mergeParams(params, requestConfig);
        return buildUrlFromPairs(urlBuilder.toString(), params);
    }

    /**
     * Appends the pairs returned by requestConfig.getHeaders(this) whose names are not already in
     * params, so existing values win; e.g. params [(a,1)] and extra [(a,9),(b,2)] give
     * [(a,1),(b,2)]. The params list is changed in place and returned; with a null config it comes
     * back unchanged.
     */
    private List<Pair<String, String>> mergeParams(List<Pair<String, String>> params, HttpRequestConfig requestConfig) throws Exception {
        if (requestConfig != null) {
            List<Pair<String, String>> extraParams = requestConfig.getHeaders(this);
            if (extraParams != null) {
                List<Pair<String, String>> redundanceParam = new ArrayList<>();
                for (Pair<String, String> p1 : extraParams) {
                    for (Pair<String, String> p2 : params) {
                        if (p2.first.equals(p1.first)) {
                            redundanceParam.add(p1);
                            break;
                        }
                    }
                }
                // Removes the duplicate names from the list returned by the config itself before
                // appending it.
                extraParams.removeAll(redundanceParam);
                params.addAll(extraParams);
            }
        }
        return params;
    }

    @Override
    public void setCacheUrl(String url) {
        // The tag set here is also returned by getCustomKey and takes precedence in getCacheUrl.
        this.tag = url;
    }

    @Override
    public String getCacheUrl() {
        return tag != null ? tag : url;
    }

    void setListener(CachingHttpService.RequestEntry listener) {
        this.listener = listener;
    }
}
