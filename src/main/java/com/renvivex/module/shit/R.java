package com.renvivex.module.shit;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
  private R() {}

  public static final class string {
    public static final int cbs_shit=0x7f10003d;

    private string() {}
  }
}
