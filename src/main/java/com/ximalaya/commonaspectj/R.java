package com.ximalaya.commonaspectj;

public final class R {

    public static final class id {
        private id() {}
        public static final int common_key_mark_inflate_layout_name = 2131296680;
    }


    public static final class string {
        private string() {}
        public static final int app_name = 2131689529;
    }

    private R() {}
}
