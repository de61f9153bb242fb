/*
 * Renders text as a QR code bitmap through the bingoogolapple QRCodeEncoder. Each encodeQRCode
 * overload passes its arguments and the caller's delegate straight to the encoder. Each fillQRCode
 * overload instead waits, sizes the code to the ImageView's shorter side, and gives MyDelegate the
 * view so the finished bitmap is shown there. Overloads differ only by adding a foreground color
 * and then a logo.
 */
package com.renvivex.ui.qrcodegen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import java.lang.ref.WeakReference;

public class QRCodeGenerator {

    public static void encodeQRCode(String content, int size, QRCodeEncoder.Delegate delegate) {
        QRCodeEncoder.encodeQRCode(content, size, delegate);
    }

    /**
     * Call this on a thread with a Looper, since the no-argument Handler binds to the calling
     * thread's looper and runs handleMessage there.
     */
    public static void fillQRCode(final String content, final ImageView imageView) {
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int height_width = imageView.getWidth();
                int height_height = imageView.getHeight();
                // The square side is the smaller dimension: a 400x300 view gives 300, and equal
                // sides give that same value.
                int size = height_width >= height_height ? height_height : height_width;
                QRCodeEncoder.encodeQRCode(content, size, new MyDelegate(imageView));
            }
        };
        // The size is read 300 ms later, not now, because a view that has not been laid out yet
        // reports 0 for both dimensions.
        handler.sendEmptyMessageDelayed(0, 300);
    }

    public static void encodeQRCode(String content, int size, int foregroundColor, QRCodeEncoder.Delegate delegate) {
        QRCodeEncoder.encodeQRCode(content, size, foregroundColor, delegate);
    }

    public static void fillQRCode(final String content, final int foregroundColor, final ImageView imageView) {
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int height_width = imageView.getWidth();
                int height_height = imageView.getHeight();
                int size = height_width >= height_height ? height_height : height_width;
                QRCodeEncoder.encodeQRCode(content, size, foregroundColor, new MyDelegate(imageView));
            }
        };
        handler.sendEmptyMessageDelayed(0, 300);
    }

    public static void encodeQRCode(String content, int size, int foregroundColor, Bitmap logo, QRCodeEncoder.Delegate delegate) {
        QRCodeEncoder.encodeQRCode(content, size, foregroundColor, logo, delegate);
    }

    public static void fillQRCode(final String content, final int foregroundColor, final Bitmap logo, final ImageView imageView) {
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int height_width = imageView.getWidth();
                int height_height = imageView.getHeight();
                int size = height_width >= height_height ? height_height : height_width;
                QRCodeEncoder.encodeQRCode(content, size, foregroundColor, logo,
                        new MyDelegate(imageView));
            }
        };
        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Holds the view only weakly, so a pending encode does not keep a discarded ImageView alive;
     * if the view has been collected, the bitmap is dropped.
     */
    static class MyDelegate implements QRCodeEncoder.Delegate {

        private WeakReference<ImageView> imageViewWeakReference;

        public MyDelegate(ImageView imageView) {
            this.imageViewWeakReference = new WeakReference<>(imageView);
        }

        @Override
        public void onEncodeQRCodeSuccess(Bitmap bitmap) {
            if (imageViewWeakReference.get() != null) {
                imageViewWeakReference.get().setImageBitmap(bitmap);
            }
        }

        /**
         * On failure the ImageView is left as it was.
         */
        @Override
        public void onEncodeQRCodeFailure() {

        }
    }

}
