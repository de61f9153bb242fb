/*
 * Declares an empty final class that has no members or behavior.
 */
package com.renvivex.analyticsservice.umeng;

public final class Manifest {}
