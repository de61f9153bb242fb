/*
 * An empty final class in this package; it holds no members.
 */
package com.renvivex.cloudstorage.qiniu;

public final class Manifest {
}
