package com.hc.caninfo;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034153;

        public static int colorPrimary = 2131034154;

        public static int colorPrimaryDark = 2131034155;

        public static int ic_launcher_background = 2131034166;

        public static int icon_inactive = 2131034167;

        public static int warning_active = 2131034204;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131099729;

        public static int activity_vertical_margin = 2131099730;

        public static int text_size_192 = 2131099762;
    }

    public static final class drawable {
        private drawable() {}

        public static int _1 = 2131165184;

        public static int _10 = 2131165185;

        public static int _11 = 2131165186;

        public static int _2 = 2131165187;

        public static int _3 = 2131165188;

        public static int _4 = 2131165189;

        public static int _5 = 2131165190;

        public static int _6 = 2131165191;

        public static int _7 = 2131165192;

        public static int _8 = 2131165193;

        public static int _9 = 2131165194;

        public static int arrow_straight_up_l = 2131165274;

        public static int audi = 2131165275;

        public static int balance_handler_n1 = 2131165276;

        public static int brake_pad_l = 2131165277;

        public static int btn_bg_selector = 2131165278;

        public static int btn_delete_selector = 2131165283;

        public static int btn_n = 2131165284;

        public static int btn_p = 2131165285;

        public static int btn_select_n = 2131165290;

        public static int car = 2131165291;

        public static int gforce_bg = 2131165292;

        public static int guide_main_bg = 2131165293;

        public static int ic_launcher_background = 2131165294;

        public static int ic_launcher_foreground = 2131165295;

        public static int ic_needle = 2131165296;

        public static int ic_warn_engine = 2131165297;

        public static int ic_warn_generic = 2131165298;

        public static int main_bg = 2131165299;

        public static int phone_icon = 2131165312;

        public static int pointer = 2131165313;

        public static int spring_l = 2131165314;

        public static int text_bg = 2131165316;

        public static int text_bg_n = 2131165317;

        public static int text_bg_p = 2131165318;

        public static int traffic_sign_recognition_alert_l = 2131165321;

        public static int vector_4 = 2131165322;

        public static int vector__3_ = 2131165323;

        public static int vehicle_signal_l = 2131165324;

        public static int vehicle_signal_s = 2131165325;

        public static int yaw_rate_bg = 2131165326;

        public static int za_dashboard_pointer = 2131165327;
    }

    public static final class font {
        private font() {}

        public static int audi_family = 2131230720;
    }

    public static final class id {
        private id() {}

        public static int btn_exit_fullscreen = 2131296348;

        public static int btn_log = 2131296349;

        public static int btn_reset_view = 2131296350;

        public static int btn_settings = 2131296351;

        public static int btn_view_mode = 2131296352;

        public static int btntest1 = 2131296353;

        public static int center_panel = 2131296359;

        public static int filament_surface = 2131296407;

        public static int gforce_id = 2131296412;

        public static int iv_pitch_car = 2131296434;

        public static int iv_warn_abs = 2131296435;

        public static int iv_warn_airbag = 2131296436;

        public static int iv_warn_bulb = 2131296437;

        public static int iv_warn_esp = 2131296438;

        public static int iv_warn_fuel = 2131296439;

        public static int iv_warn_glow = 2131296440;

        public static int iv_warn_ldw = 2131296441;

        public static int iv_warn_obd = 2131296442;

        public static int iv_warn_oil = 2131296443;

        public static int iv_warn_oil_sw = 2131296444;

        public static int iv_warn_steer = 2131296445;

        public static int iv_yaw_needle = 2131296446;

        public static int iv_zhuansubar = 2131296447;

        public static int label_lat = 2131296450;

        public static int label_long = 2131296451;

        public static int left_panel = 2131296454;

        public static int loading_overlay = 2131296461;

        public static int panel_gps_info = 2131296483;

        public static int right_panel = 2131296500;

        public static int root_layout = 2131296502;

        public static int tv_avg_g = 2131296577;

        public static int tv_battery_val = 2131296578;

        public static int tv_boostPressure = 2131296579;

        public static int tv_center_title = 2131296580;

        public static int tv_collanttemp = 2131296581;

        public static int tv_config_status = 2131296582;

        public static int tv_engineOiltemp = 2131296583;

        public static int tv_fuel_val = 2131296584;

        public static int tv_gear = 2131296585;

        public static int tv_gps_coord = 2131296586;

        public static int tv_gps_heading = 2131296587;

        public static int tv_intakairtemp = 2131296588;

        public static int tv_km = 2131296589;

        public static int tv_longitudinal = 2131296590;

        public static int tv_mfh = 2131296591;

        public static int tv_mileage = 2131296592;

        public static int tv_mileage_unit = 2131296593;

        public static int tv_mlb = 2131296594;

        public static int tv_mqb = 2131296595;

        public static int tv_oilPressure = 2131296596;

        public static int tv_pitch = 2131296597;

        public static int tv_road_name = 2131296598;

        public static int tv_rpm = 2131296599;

        public static int tv_speed = 2131296600;

        public static int tv_speed_unit = 2131296601;

        public static int tv_time = 2131296602;

        public static int tv_transversal = 2131296603;

        public static int tv_yaw = 2131296604;

        public static int tv_zero100 = 2131296605;

        public static int tv_zhuanjiao = 2131296606;

        public static int warning_panel = 2131296619;
    }

    public static final class layout {
        private layout() {}

        public static int activity_digitalmeter_192 = 2131492892;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_foreground = 2131558401;

        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131623964;
    }

    public static final class style {
        private style() {}

        public static int ActionButton = 2131689472;

        public static int AppTheme = 2131689478;

        public static int CustomText = 2131689635;

        public static int CustomTextStyle = 2131689636;

        public static int LabelText = 2131689637;

        public static int LabelTextMicro = 2131689638;

        public static int LabelTextSmall = 2131689639;

        public static int Theme_App_Starting = 2131689723;

        public static int UnitText = 2131689755;

        public static int ValueTextInfo = 2131689756;

        public static int ValueTextLarge = 2131689757;

        public static int ValueTextMedium = 2131689758;

        public static int ValueTextSmall = 2131689759;

        public static int ValueTextTemp = 2131689760;

        public static int WarningIconImage = 2131689761;

        public static int WarningIconLayout = 2131689762;

        public static int WarningIconText = 2131689763;
    }
}
