package com.android.volley;

public final class R {
    public static final class color {
        public static final int photo_crop_dim_color = 2131492939;
        public static final int photo_crop_highlight_color = 2131492940;
        public static final int solid_black = 2131492957;
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131296329;
        public static final int photo_crop_width = 2131296330;
        public static final int photo_preview_size = 2131296331;
    }

    public static final class string {
        public static final int auth_failed = 2131099710;
        public static final int generic_error = 2131099787;
        public static final int generic_server_down = 2131099788;
        public static final int generic_server_timeout = 2131099789;
        public static final int no_internet = 2131099833;
        public static final int no_network_connection = 2131099835;
        public static final int parsing_failed = 2131099846;
    }
}
