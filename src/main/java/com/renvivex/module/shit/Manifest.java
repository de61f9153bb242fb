/*
 * Declares an empty final class, with no members, in the shit package.
 */
package com.renvivex.module.shit;

public final class Manifest {
}
