/*
 * Holds an immutable host, port and scheme, and renders them as a URL or a host:port string. The
 * scheme is lower-cased and defaults to http. The host is kept as given for output, while a
 * lower-cased copy is used only for equality and hashing, so hosts that differ only in case
 * compare equal. A port of -1 means unset and is left out of every rendered string.
 */
package com.ximalaya.ting.android.network.util;

import java.io.Serializable;
import java.util.Locale;

public final class HttpHost implements Serializable, Cloneable {

    private static final long serialVersionUID = -7529410654042457626L;

    public static final String DEFAULT_SCHEME = "http";

    protected final String host;

    /**
     * 规范化后的主机名
     */
    protected final String lowerHost;

    protected final int port;

    /**
     * 规范化的弄法（小写）
     */
    protected final String scheme;

    /**
     * 
     * @param host
     *            要连接的主机名/ip，不能为空
     * @param port
     *            主机的端口，-1表示未设置
     * @param scheme
     *            连接的方法，如"http"，如果为"null"，则使用默认的scheme
     */
    public HttpHost(final String host, final int port, final String scheme) {
        super();
        if (host == null) {
            throw new IllegalArgumentException(
                    "Host name may not be null");
        }
        this.host = host;
        // Locale.ENGLISH keeps lower-casing independent of the device locale, so the same host
        // always yields the same lowerHost.
        this.lowerHost = host.toLowerCase(Locale.ENGLISH);
        if (scheme != null) {
            this.scheme = scheme.toLowerCase(Locale.ENGLISH);
        } else {
            this.scheme = DEFAULT_SCHEME;
        }
        this.port = port;
    }

    /**
     * 使用默认的scheme（"http"）
     */
    public HttpHost(final String host, final int port) {
        this(host, port, null);
    }

    /**
     * 使用默认的scheme和端口
     */
    public HttpHost(final String host) {
        this(host, -1, null);
    }

    /**
     * 复制
     */
    public HttpHost(final HttpHost httpHost) {
        // Passes the original host and the already lower-cased scheme, so the copy equals its
        // source.
        this(httpHost.host, httpHost.port, httpHost.scheme);
    }

    public String getHost() {
        return this.host;
    }

    /**
     * 获取主机端口号
     * 
     * @return 主机的端口号；如果没有设置，则返回-1
     */
    public int getPort() {
        return this.port;
    }

    /**
     * 获取url连接方式
     * 
     * @return url的连接方式(统一小写)
     */
    public String getScheme() {
        return this.scheme;
    }

    public String toUrl() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(this.scheme);
        buffer.append("://");
        buffer.append(this.host);
        if (this.port != -1) {
            buffer.append(':');
            buffer.append(Integer.toString(this.port));
        }
        return buffer.toString();
    }

    public String getHostAndPort() {
        if (this.port != -1) {
            return this.host + ":" + Integer.toString(this.port);
        } else {
            return this.host;
        }
    }

    @Override
    public String toString() {
        return toUrl();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof HttpHost) {
            final HttpHost that = (HttpHost) obj;
            return this.lowerHost.equals(that.lowerHost)
                    && this.port == that.port && this.scheme.equals(that.scheme);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using lowerHost so that equal hosts
        // written in different case share a hash.
        int hash = this.lowerHost.hashCode();
        hash = 31 * hash + this.port;
        hash = 31 * hash + this.scheme.hashCode();
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough here, because every field is final and holds either a String or
        // an int.
        return super.clone();
    }

}
