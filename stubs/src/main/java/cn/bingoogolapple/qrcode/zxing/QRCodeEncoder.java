// Stand-in for BGA QRCode's QRCodeEncoder (not served): encodes the text with the served zxing
// core on a worker thread, draws the QR bitmap (optionally with a centred logo) and hands it to
// the delegate on the main thread.
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {
    private static final String TAG = "QRCodeEncoder";

    public interface Delegate {
        void onEncodeQRCodeSuccess(Bitmap bitmap);

        void onEncodeQRCodeFailure();
    }

    public static void encodeQRCode(String content, int size, Delegate delegate) {
        encodeQRCode(content, size, Color.BLACK, null, delegate);
    }

    public static void encodeQRCode(String content, int size, int foregroundColor, Delegate delegate) {
        encodeQRCode(content, size, foregroundColor, null, delegate);
    }

    public static void encodeQRCode(final String content, final int size, final int foregroundColor,
                                    final Bitmap logo, final Delegate delegate) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    result = encode(content, size, foregroundColor, logo);
                } catch (Exception e) {
                    Log.e(TAG, "encode failed", e);
                }
                final Bitmap bitmap = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate == null) {
                            return;
                        }
                        if (bitmap != null) {
                            delegate.onEncodeQRCodeSuccess(bitmap);
                        } else {
                            delegate.onEncodeQRCodeFailure();
                        }
                    }
                });
            }
        }, "QRCodeEncoder").start();
    }

    /**
     * Draws the code as size x size pixels (foreground on white). A logo asks for the highest
     * error correction, so the fifth of the code it covers still reads.
     */
    private static Bitmap encode(String content, int size, int foregroundColor, Bitmap logo) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? foregroundColor : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int logoSize = Math.min(width, height) / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
