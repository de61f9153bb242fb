package com.renvivex.module.user.ui;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
