package com.brisato.x_engine_lib;

public final class R {

    public static final class color {
        public static final int black = 2130968608;
        public static final int white = 2130968687;
    }

    public static final class string {
        public static final int dialog_on_deviceconnect_first = 2131427397;
        public static final int dialog_on_deviceconnect_nolo_cv1 = 2131427398;
        public static final int dialog_on_deviceconnect_nolo_pro = 2131427399;
        public static final int dialog_on_gamepad_lowbattery = 2131427400;
        public static final int dialog_on_lowbattery = 2131427401;
        public static final int dialog_power_off = 2131427402;
        public static final int dialog_reboot = 2131427403;
        public static final int ns_commit = 2131427453;
        public static final int ns_repos_tip = 2131427454;
    }
}
