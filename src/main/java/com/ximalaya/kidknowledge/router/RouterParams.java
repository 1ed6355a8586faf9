/*
 * Carries a routing uri, an int open-link type and an app scheme, and its only constructor
 * requires all three.
 */
package com.ximalaya.kidknowledge.router;

import androidx.annotation.Keep;

@Keep
public class RouterParams {
    String uri;
    /**
     * Public, so it can also be read or written directly, bypassing the accessors.
     */
    public int openLinkType;

    private String appScheme;

    public String getAppScheme() {
        return appScheme;
    }

    /**
     * Returns void, unlike setUri and setOpenLinkType, so it cannot be chained.
     */
    public void setAppScheme(String appScheme) {
        this.appScheme = appScheme;
    }

    public RouterParams(String uri, int openLinkType, String appScheme) {
        this.uri = uri;
        this.openLinkType = openLinkType;
        this.appScheme = appScheme;
    }

    public String getUri() {
        return uri;
    }

    public RouterParams setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public int getOpenLinkType() {
        return openLinkType;
    }

    public RouterParams setOpenLinkType(int openLinkType) {
        this.openLinkType = openLinkType;
        return this;
    }
}
