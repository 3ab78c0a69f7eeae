package com.teldelin.plugins;

/**
 * A Class containing references to various drawables, layouts and strings.
 */
public final class R {

    public static final class string {
        public static final int app_name_zapak_wrapper=2130968576;
    }

    public static final class layout {
        public static final int main_layout=2130903040;
        public static final int zapak_wrapper_button=2130903041;
    }

    public static final class id {
        public static final int button=2130837504;
        public static final int button2=2130837505;
        public static final int button3=2130837506;
    }

    public static final class drawable {
        public static final int ic_launcher=2130771968;
    }
}
