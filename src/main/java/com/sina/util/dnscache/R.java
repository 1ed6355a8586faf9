package com.sina.util.dnscache;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int button = 2131296595;
        public static final int editText = 2131296797;
        public static final int textView= 2131297677;
        public static final int action_settings = 2131296320;

        private id() {
        }
    }


    public static final class layout {
        public static final int activity_main = 2131492948;

        private layout() {
        }
    }


    public static final class menu {
        public static final int menu_main = 2131558400;

        private menu() {
        }
    }


    public static final class string {
        public static final int action_settings = 2131689527;
        public static final int action_clear = 2131689524;
        public static final int action_printf_domain= 2131689525;
        public static final int action_printf_ip = 2131689526;
        public static final int hello_world = 2131689563;

        private string() {
        }
    }

}
