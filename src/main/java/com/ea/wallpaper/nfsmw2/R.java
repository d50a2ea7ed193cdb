package com.ea.wallpaper.nfsmw2;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int building_fast_1=0x7f020001;
        public static final int building_slow_1=0x7f020002;
        public static final int car_front=0x7f020003;
        public static final int car_rear=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int line=0x7f020006;
        public static final int logo=0x7f020007;
        public static final int logo_icon=0x7f020008;
        public static final int logo_small=0x7f020009;
        public static final int motion_grit_1=0x7f02000a;
        public static final int motion_grit_2=0x7f02000b;
        public static final int motion_grit_3=0x7f02000c;
        public static final int sheen=0x7f02000d;
        public static final int sheen_mask=0x7f02000e;
    }
    public static final class string {
        public static final int wallpaper_description=0x7f040002;
        public static final int wallpaper_nfsmw2=0x7f040001;
        public static final int wallpapers=0x7f040000;
    }
    public static final class xml {
        public static final int nfsmw2=0x7f030000;
    }
}
