/*
 * Derives hashed cache identifiers for a request from its URL and body, and inspects the URL's
 * paging query parameters, whose names are read from CacheUtils in the constructor. getCacheId
 * hashes the URL plus body exactly as given. buildCacheKey hashes the same request rewritten to a
 * zero offset, so a request for a later page maps to the key of its first page.
 */
package com.ximalaya.ting.android.clean.local;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.clean.util.Hasher;
import com.ximalaya.ting.android.clean.util.UrlUtils;

public class CacheKey {
    private String url;
    private String body;
    private String urlParamName;
    private String bodyParamName;

    public CacheKey(String url, String body) {
        this.url = url;
        this.body = body;
        this.urlParamName = CacheUtils.getOffsetParam();
        this.bodyParamName = CacheUtils.getCountParam();
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public String getCacheId() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A null body is concatenated as the text "null", so a null body and a body of "null" give
        // the same id.
        String key = url + body;
        return Hasher.hash(key.getBytes());
    }

    /**
     * True when either the offset or the count parameter is present with a non-empty value; a URL
     * carrying neither name gives false.
     */
    public boolean hasCacheParam() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String offset = uri.getQueryParameter(urlParamName);
        String limit = uri.getQueryParameter(bodyParamName);
        if (!TextUtils.isEmpty(offset)) {
            return true;
        }
        if (!TextUtils.isEmpty(limit)) {
            return true;
        }
        return false;
    }

    /* 偏移大于 0 时，返回偏移改为 0 的首页请求的键 */
    public String buildCacheKey() {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String offset = uri.getQueryParameter(urlParamName);
        String limit = uri.getQueryParameter(bodyParamName);
        // Integer.valueOf throws NumberFormatException for a non-numeric offset. An offset of zero
        // or below falls through to null; offset=20 instead hashes the URL rewritten to offset=0
        // plus the body.
        if (!TextUtils.isEmpty(offset) && Integer.valueOf(offset) > 0) {
            String urlKey = UrlUtils.replaceParam(this.url, this.urlParamName, "0");
            return Hasher.hash((urlKey + this.body).getBytes());
        }
        return null;
    }
}
