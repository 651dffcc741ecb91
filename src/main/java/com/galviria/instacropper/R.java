package com.galviria.instacropper;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int instacropper_crop_color = 2130968644;
        public static final int instacropper_cropper_background = 2130968645;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_instacropper_crop = 2131099771;
    }

    public static final class id {
        private id() {}

        public static final int instacropper = 2131230852;
        public static final int menu_crop = 2131230869;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_instacropper = 2131361820;
    }

    public static final class menu {
        private menu() {}

        public static final int menu_instacropper = 2131427329;
    }

    public static final class string {
        private string() {}

        public static final int instacropper_crop = 2131558516;
        public static final int instacropper_title = 2131558517;
    }

    public static final class style {
        private style() {}

        public static final int InstaCropper = 2131624101;
    }
}
