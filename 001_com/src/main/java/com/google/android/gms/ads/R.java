package com.google.android.gms.ads;

public final class R {
    public static final class string {
        public static final int accept = 2131230853;
        public static final int auth_google_play_services_client_facebook_display_name = 2131231142;
        public static final int auth_google_play_services_client_google_display_name = 2131231143;
        public static final int common_google_play_services_unknown_issue = 2131230780;
        public static final int create_calendar_message = 2131231152;
        public static final int create_calendar_title = 2131231153;
        public static final int decline = 2131231154;
        public static final int store_picture_message = 2131231182;
        public static final int store_picture_title = 2131231183;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131362102;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130772002, 2130772003, 2130772004};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = new int[]{2130772208, 2130772209, 2130772210};
    }

    public static final class attr {
        public static final int adSize = 2130772002;
        public static final int adSizes = 2130772003;
        public static final int adUnitId = 2130772004;
        public static final int circleCrop = 2130772210;
        public static final int imageAspectRatio = 2130772209;
        public static final int imageAspectRatioAdjust = 2130772208;
    }

    public static final class dimen {
    }

    public static final class color {
    }

    public static final class layout {
    }

    public static final class id {
        public static final int adjust_height = 2131689512;
        public static final int adjust_width = 2131689513;
        public static final int none = 2131689489;
        public static final int normal = 2131689485;
        public static final int standard = 2131689530;
        public static final int wrap_content = 2131689500;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492917;
    }

    public static final class drawable {
    }

    public static final class raw {
    }
}
