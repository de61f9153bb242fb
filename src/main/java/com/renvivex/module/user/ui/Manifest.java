/*
 * Declares an empty final class that has no fields or methods.
 */
package com.renvivex.module.user.ui;

public final class Manifest {
}
