package com.dorbevia.tv;

public final class R {
    public static final class color {
        public static final int ic_launcher_background = 0x7f060077;
        private color() {}
    }
    public static final class drawable {
        public static final int logo_naijastreams = 0x7f0800d7;
        private drawable() {}
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;
        private mipmap() {}
    }
    public static final class string {
        public static final int app_name = 0x7f11001c;
        public static final int default_web_client_id = 0x7f110043;
        public static final int firebase_database_url = 0x7f110081;
        public static final int gcm_defaultSenderId = 0x7f110082;
        public static final int google_api_key = 0x7f110083;
        public static final int google_app_id = 0x7f110084;
        public static final int google_crash_reporting_api_key = 0x7f110085;
        public static final int google_storage_bucket = 0x7f110086;
        public static final int project_id = 0x7f11011e;
        private string() {}
    }
    public static final class style {
        public static final int Theme_DorbeViaTV = 0x7f120265;
        private style() {}
    }
    private R() {}
}
