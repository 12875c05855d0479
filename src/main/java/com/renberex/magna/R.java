package com.renberex.magna;

public final class R {
    private R() {}
    public static final class mipmap {
        private mipmap() {}
        public static int app_icon=0x7f0b0000;
        public static int app_icon_round=0x7f0b0001;
        public static int collab1_app_icon=0x7f0b0002;
        public static int collab1_app_icon_round=0x7f0b0003;
        public static int collab1_ic_launcher_background=0x7f0b0004;
        public static int collab1_ic_launcher_foreground=0x7f0b0005;
        public static int ic_launcher_background=0x7f0b0006;
        public static int ic_launcher_foreground=0x7f0b0007;
        public static int school_ic_launcher_background=0x7f0b0008;
        public static int school_icon_kai=0x7f0b0009;
        public static int school_icon_kai_round=0x7f0b000a;
        public static int school_icon_nadi=0x7f0b000b;
        public static int school_icon_nadi_round=0x7f0b000c;
        public static int school_icon_quo=0x7f0b000d;
        public static int school_icon_quo_round=0x7f0b000e;
        public static int school_icon_ray=0x7f0b000f;
        public static int school_icon_ray_round=0x7f0b0010;
        public static int school_icon_toto=0x7f0b0011;
        public static int school_icon_toto_round=0x7f0b0012;
        public static int school_kai_ic_launcher_foreground=0x7f0b0013;
        public static int school_nadi_ic_launcher_foreground=0x7f0b0014;
        public static int school_quo_ic_launcher_foreground=0x7f0b0015;
        public static int school_ray_ic_launcher_foreground=0x7f0b0016;
        public static int school_toto_ic_launcher_foreground=0x7f0b0017;
    }
    public static final class string {
        private string() {}
        public static int app_name=0x7f0d0007;
    }
    public static final class style {
        private style() {}
        public static int BaseUnityTheme=0x7f0e0000;
        public static int UnityThemeSelector=0x7f0e0008;
        public static int UnityThemeSelector_Translucent=0x7f0e0009;
    }
}
