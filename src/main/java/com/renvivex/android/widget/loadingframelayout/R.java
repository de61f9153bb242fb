package com.renvivex.android.widget.loadingframelayout;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int cbs_loadingframelayout_maskcolor = 2131034231;

        private color() {
        }
    }

    public static final class drawable {
        public static final int cbs_loadingframelayout_loading = 2131165492;

        private drawable() {
        }
    }

    public static final class anim {
        public static final int cbs_loadingframelayout_loading = 2130771997;

        private anim() {
        }
    }

    public static final class attr {
        public static final int loadingIcon = 2130903757;
        public static final int maskColor = 2130903767;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] LoadingFrameLayout = {2130903757, 2130903767};
        public static final int LoadingFrameLayout_loadingIcon = 0;
        public static final int LoadingFrameLayout_maskColor = 1;

        private styleable() {
        }
    }
}
