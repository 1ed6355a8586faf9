package com.ximalaya.ting.android.hybridview;

public final class R {
    private R() {
    }

    public static final class drawable {

        public static final int bg_preload_btn_pressed = 2131165438;

        public static final int bg_preload_btn_unpressed = 2131165439;


        public static final int component_tipview_btn_bg = 2131165521;

        public static final int component_tipview_error = 2131165522;

        public static final int host_bg_preload_btn_pressed = 2131165640;

        public static final int host_bg_preload_btn_selector = 2131165641;

        public static final int host_bg_preload_btn_unpressed = 2131165642;

        public static final int host_bg_rect_stroke_0d000000_radius_4 = 2131165643;

        public static final int host_bg_rect_stroke_ff9f89_radius_4 = 2131165644;

        public static final int host_custom_loading = 2131165646;

        public static final int host_custom_loading_1 = 2131165647;

        public static final int host_custom_loading_10 = 2131165648;

        public static final int host_custom_loading_11 = 2131165649;

        public static final int host_custom_loading_12 = 2131165650;

        public static final int host_custom_loading_13 = 2131165651;

        public static final int host_custom_loading_14 = 2131165652;

        public static final int host_custom_loading_15 = 2131165653;

        public static final int host_custom_loading_16 = 2131165654;

        public static final int host_custom_loading_17 = 2131165655;

        public static final int host_custom_loading_18 = 2131165656;

        public static final int host_custom_loading_19 = 2131165657;

        public static final int host_custom_loading_2 = 2131165658;

        public static final int host_custom_loading_20 = 2131165659;

        public static final int host_custom_loading_21 = 2131165660;

        public static final int host_custom_loading_22 = 2131165661;

        public static final int host_custom_loading_23 = 2131165662;

        public static final int host_custom_loading_24 = 2131165663;

        public static final int host_custom_loading_3 = 2131165664;

        public static final int host_custom_loading_4 = 2131165665;

        public static final int host_custom_loading_5 = 2131165666;

        public static final int host_custom_loading_6 = 2131165667;

        public static final int host_custom_loading_7 = 2131165668;

        public static final int host_custom_loading_8 = 2131165669;

        public static final int host_custom_loading_9 = 2131165670;

        public static final int host_no_net = 2131165672;

        public static final int ic_loading_center = 2131165719;

        public static final int loading_center = 2131165951;

        private drawable() {
        }

    }

    public static final class layout {

        public static final int component_tip_error = 2131492999;

        public static final int component_tip_loading = 2131493001;

        private layout() {
        }


    }

    public static final class color {

        public static final int component_background = 2131034451;

        public static final int host_border_gray = 2131034495;

        private color() {
        }

    }

    public static final class id {

        public static final int btn_go_back = 2131296579;

        public static final int btn_no_net = 2131296583;

        public static final int host_no_net_iv = 2131296934;

        public static final int ll_progress = 2131297264;

        public static final int no_net_layout = 2131297349;

        public static final int tv_error_msg = 2131297957;

        public static final int tv_progress = 2131298044;

        private id() {
        }

    }

    public static final class string {

        public static final int app_name = 2131689529;

        public static final int host_loading = 2131689595;

        public static final int host_network_error = 2131689596;

        public static final int host_tipview_error_default = 2131689597;

        public static final int host_tipview_load_again = 2131689598;


        private string() {
        }

    }
}
