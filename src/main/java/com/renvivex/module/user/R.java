package com.renvivex.module.user;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}
}
