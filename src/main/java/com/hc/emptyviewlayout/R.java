package com.hc.emptyviewlayout;

public final class R {
    public static final class anim {
        public static final int loading_anim = 2130968583;
    }

    public static final class color {
        public static final int background_color = 2131230720;
        public static final int title_back = 2131230747;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034124;
        public static final int activity_vertical_margin = 2131034125;
        public static final int loading_image_height = 2131034118;
        public static final int loading_image_width = 2131034119;
        public static final int text_size_medium = 2131034149;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837568;
        public static final int loading1 = 2130837596;
        public static final int loading2 = 2130837597;
        public static final int loading_empty = 2130837598;
        public static final int loading_empty_button = 2130837599;
        public static final int loading_fail = 2130837600;
        public static final int loading_fail_button = 2130837601;
        public static final int shape_empty_button = 2130837665;
    }

    public static final class id {
        public static final int action_settings = 2131296719;
        public static final int but_action = 2131296477;
        public static final int lab_image = 2131296476;
        public static final int lab_message = 2131296513;
        public static final int progressbar = 2131296512;
    }

    public static final class layout {
        public static final int empty_view_layout = 2130903062;
        public static final int empty_view_with_button_layout = 2130903063;
        public static final int error_view_layout = 2130903064;
        public static final int loading_view_layout = 2130903075;
    }

    public static final class menu {
        public static final int main = 2131361792;
    }

    public static final class string {
        public static final int action_settings = 2131099652;
        public static final int app_name = 2131099655;
        public static final int but_goto_add = 2131099656;
        public static final int loading_msg = 2131099706;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
