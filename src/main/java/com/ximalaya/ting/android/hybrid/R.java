package com.ximalaya.ting.android.hybrid;

public final class R {
    private R() {
    }
}
