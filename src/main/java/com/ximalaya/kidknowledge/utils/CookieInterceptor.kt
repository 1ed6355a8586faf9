/*
 * Captures cookies from HTTP responses: intercept lets the request proceed, then hands each
 * non-blank Set-Cookie value, keyed by the request host, to saveCookie. saveCookie stores the
 * cookie through the base interceptor first. It then may replace the shared
 * XiMaCookieManager.domains with the cookie's own Domain attribute.
 */
package com.ximalaya.kidknowledge.utils

import android.content.Context
import android.text.TextUtils
import com.ximalaya.ting.android.net.cookie.CookieInterceptor as BaseCookieInterceptor
import okhttp3.Interceptor
import okhttp3.Response

class CookieInterceptor(val context: Context) : BaseCookieInterceptor(context) {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val cookieList = response.headers("Set-Cookie")
        for (cookie in cookieList) {
            if (!cookie.isNullOrBlank()) {
                request.url().host().let {
                    if (!TextUtils.isEmpty(it)) {
                        saveCookie(it, cookie)
                    }
                }
            }
        }
        return response
    }

    override fun saveCookie(url: String?, cookie: String?) {
        super.saveCookie(url, cookie)
        storeDomainCookie(url, cookie)
    }

    private fun storeDomainCookie(url: String?, cookie: String?) {
        val host = url ?: return
        // Only hosts inside a current entry of domains go further. For host api.a.com and cookie
        // "k=v; Domain=a.com", the last Domain piece yields "a.com". That value has no leading dot
        // and covers the host, so domains becomes [a.com].
        if (XiMaCookieManager.domains.none { known -> isWithinDomain(host, known) }) return
        cookie
            ?.split(";")
            ?.lastOrNull { it.substringBefore("=").trim().equals("domain", ignoreCase = true) }
            ?.split("=", limit = 2)?.get(1)
            ?.let { domain ->
                if (!domain.startsWith(".") && isWithinDomain(host, domain)) {
                    XiMaCookieManager.domains = arrayOf(domain)
                }
            }
    }

    /**
     * Matches the exact host or a subdomain, case-insensitively. The dot is required, so xa.com
     * does not match a.com, and a blank domain never matches.
     */
    private fun isWithinDomain(host: String, domain: String): Boolean {
        val target = domain.trim()
        if (target.isEmpty()) return false
        return host.equals(target, ignoreCase = true) ||
            host.endsWith(".$target", ignoreCase = true)
    }
}
