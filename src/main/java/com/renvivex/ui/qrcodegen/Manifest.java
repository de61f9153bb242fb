/*
 * Empty class for this package, declaring no fields or methods.
 */
package com.renvivex.ui.qrcodegen;

public final class Manifest {
}
