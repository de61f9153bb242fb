/*
 * Declares an empty final class, with no members, in the discussion package.
 */
package com.renvivex.module.social.ui.discussion;

public final class Manifest {
}
