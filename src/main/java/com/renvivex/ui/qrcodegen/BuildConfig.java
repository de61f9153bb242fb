package com.renvivex.ui.qrcodegen;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
