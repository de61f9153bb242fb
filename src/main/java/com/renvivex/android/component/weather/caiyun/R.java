package com.renvivex.android.component.weather.caiyun;

public final class R {

    private R() {

    }
}
