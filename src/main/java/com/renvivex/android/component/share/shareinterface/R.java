package com.renvivex.android.component.share.shareinterface;

public final class R {
    private R() {

    }
}
