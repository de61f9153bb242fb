/*
 * Marker type with no members, so share accepts text, image and link messages alike.
 */
package com.renvivex.android.component.share.shareinterface.entity;

public interface ShareMessage {
}
