package com.tallalix.zxing;

public final class R {
    public static final class drawable {
        public static final int back_normal = 0x7f020001;
        public static final int ic_launcher = 0x7f02000b;
        public static final int qr_code_bg = 0x7f02001b;
        public static final int scan_line = 0x7f02001c;
        public static final int shadow = 0x7f02001e;
    }
    public static final class id {
        public static final int back_btn = 0x7f060010;
        public static final int capture_center = 0x7f060008;
        public static final int capture_container = 0x7f060007;
        public static final int capture_crop_view = 0x7f06000a;
        public static final int capture_mask_bottom = 0x7f06000c;
        public static final int capture_mask_left = 0x7f06000e;
        public static final int capture_mask_right = 0x7f06000f;
        public static final int capture_mask_top = 0x7f060009;
        public static final int capture_preview = 0x7f060006;
        public static final int capture_scan_line = 0x7f06000b;
        public static final int decode = 0x7f060000;
        public static final int decode_failed = 0x7f060001;
        public static final int decode_succeeded = 0x7f060002;
        public static final int quit = 0x7f060003;
        public static final int restart_preview = 0x7f060004;
        public static final int return_scan_result = 0x7f060005;
        public static final int scan_label = 0x7f06000d;
    }
    public static final class layout {
        public static final int activity_capture = 0x7f030000;
    }
    public static final class raw {
        public static final int beep = 0x7f050000;
    }
    public static final class string {
        public static final int scan_label = 0x7f070001;
        public static final int zx_app_name = 0x7f070000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
}
