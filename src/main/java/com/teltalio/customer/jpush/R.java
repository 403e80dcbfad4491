package com.teltalio.customer.jpush;

public final class R {
    public static final class layout {
        public static final int cutom_notification=0x7f0300b0;
    }
    public static final class string {
        public static final int error_alias_empty=0x7f0600a6;
        public static final int error_style_empty=0x7f0600ab;
        public static final int error_tag_empty=0x7f0600ac;
        public static final int error_tag_gs_empty=0x7f0600ad;
        public static final int error_network=0x7f0600a7;
        public static final int alias_hint=0x7f060060;
        public static final int style_hint=0x7f0601cb;
        public static final int tag_hint=0x7f0601e4;
        public static final int app_name=0x7f060062;
        public static final int setting_su=0x7f0601be;
        public static final int hello=0x7f0600c4;
        public static final int logining=0x7f0600ff;
    }

    public static final class style {
        public static final int MyDialogStyle=0x7f0800cc;
        public static final int push_alias = 0x7f0801ac;
        public static final int push_style = 0x7f0801ad;
        public static final int push_tag = 0x7f0801ae;
    }
}
