package com.renvivex.share.umeng;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
