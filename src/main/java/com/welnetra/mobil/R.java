package com.welnetra.mobil;

public final class R {

    private R() {}

    public static final class color {

        public static int colorPrimary = 0x7f060032;

        public static int iconBackground = 0x7f060075;

        public static int notification_icon_color = 0x7f0603b1;

        public static int splashscreen_background = 0x7f0603c1;

        private color() {}
    }

    public static final class drawable {

        public static int ic_launcher_background = 0x7f0800fd;

        public static int notification_icon = 0x7f080199;

        public static int rn_edit_text_material = 0x7f0801a4;

        public static int splashscreen_logo = 0x7f0801a6;

        public static int uygulama_assets_assets_icon = 0x7f0801aa;

        public static int uygulama_assets_node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f0801ab;

        public static int uygulama_assets_node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f0801ac;

        public static int uygulama_assets_node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f0801ad;

        public static int uygulama_assets_node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f0801ae;

        public static int uygulama_assets_node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f0801af;

        private drawable() {}
    }

    public static final class integer {

        public static int react_native_dev_server_port = 0x7f0b0049;

        private integer() {}
    }

    public static final class mipmap {

        public static int ic_launcher = 0x7f0f0000;

        public static int ic_launcher_foreground = 0x7f0f0001;

        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {}
    }

    public static final class raw {

        public static int keep = 0x7f110000;

        public static int uygulama_assets_assets_ses_hata = 0x7f110001;

        public static int uygulama_assets_assets_ses_ok = 0x7f110002;

        public static int uygulama_assets_assets_ses_uyari = 0x7f110003;

        private raw() {}
    }

    public static final class string {

        public static int app_name = 0x7f12001d;

        public static int expo_runtime_version = 0x7f1200b3;

        public static int expo_splash_screen_resize_mode = 0x7f1200b4;

        public static int react_native_dev_server_ip = 0x7f120149;

        private string() {}
    }

    public static final class style {

        public static int AppTheme = 0x7f13000d;

        public static int Theme_App_SplashScreen = 0x7f130286;

        private style() {}
    }
}
