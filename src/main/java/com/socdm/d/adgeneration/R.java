package com.socdm.d.adgeneration;

public final class R {
    public static final class drawable {
        public static final int adg_native_ad_template_rect_cta = 2130837587;
    }
    public static final class id {
        public static final int adg_native_ad_template_rect_view = 2131427423;
        public static final int adg_native_ad_template_rect_view_ad_mark = 2131427427;
        public static final int adg_native_ad_template_rect_view_cta_text = 2131427428;
        public static final int adg_native_ad_template_rect_view_media_container = 2131427424;
        public static final int adg_native_ad_template_rect_view_sponsored = 2131427426;
        public static final int adg_native_ad_template_rect_view_title = 2131427425;
    }
    public static final class layout {
        public static final int adg_native_ad_template_rect_view = 2130903068;
    }
    public static final class string {
        public static final int app_name = 2131099698;
    }
}
