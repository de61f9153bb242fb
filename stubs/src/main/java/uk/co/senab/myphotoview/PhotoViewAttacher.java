// Stand-in for the PhotoView attacher (not served): holds only the photo-tap callback type that
// MyPhotoView reports to.
package uk.co.senab.myphotoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /**
         * x and y are the tap position as fractions (0 to 1) of the shown photo's width and height.
         */
        void onPhotoTap(View view, float x, float y);
    }
}
