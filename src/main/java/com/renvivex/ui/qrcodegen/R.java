package com.renvivex.ui.qrcodegen;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int cbs_qrcodegen_main = 0x7f0b00cc;

        private layout() {
        }
    }
}
