/*
 * Declares an empty final class with no fields or methods.
 */
package com.renvivex.share.umeng;

public final class Manifest {
}
