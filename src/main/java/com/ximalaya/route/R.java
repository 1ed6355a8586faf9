package com.ximalaya.route;

public final class R {
    private R() {
        // Private constructor to prevent instantiation.
    }
}
