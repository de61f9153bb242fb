/*
 * One gallery image: its content URI string, whether it is checked, and its selection-order stamp.
 */
package com.renvivex.ui.imagepick;

public class ImageEntity {
    public String path;
    public boolean isSeleted = false;
    public int index = 0;
}
