/*
 * Static bitmap helpers for rendering a view, overlaying, cropping and scaling, and above all for
 * shrinking and re-encoding images. The file-path and byte-array compressBitmap overloads follow
 * the same pipeline. They first decode only the bounds and pick an integer sample size from the
 * short side. They then decode the subsampled bitmap, read its EXIF rotation and compute the
 * remaining short-side factor with getScale. Finally they pass everything to the private
 * compressBitmap, which rotates and downscales with one Matrix and then encodes to bytes. The EXIF
 * helpers map orientation tags to degrees and copy the orientation between files, and the class
 * keeps no state besides its log tag.
 */
package com.renvivex.android.component.graphicsutils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.view.View;

import com.renvivex.android.component.log.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理工具集
 */
public final class GraphicsUtils {

    private static final String TAG = GraphicsUtils.class.getName();

    /**
     * view转bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap view2Bitmap(View view) {
        // The bitmap takes the view's current laid-out width and height, so the view must already
        // be measured and laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        view.draw(canvas);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * 在bitmap上绘制另一个bitmap
     *
     * @param originBitmap
     * @param newBitmap
     * @param left
     * @param top
     * @return
     */
    public static Bitmap drawBitmap(Bitmap originBitmap, Bitmap newBitmap, float left, float top) {
        // Draws straight into originBitmap, so that bitmap must be mutable and is changed in
        // place. The returned reference is the same object that was passed in.
        Canvas canvas = new Canvas(originBitmap);
        canvas.drawBitmap(newBitmap, left, top, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return originBitmap;
    }

    /**
     * bitmap裁剪
     *
     * @param bitmap
     * @param rect
     * @return
     */
    public static Bitmap clipBitmap(Bitmap bitmap, Rect rect) {
        // Right and bottom are exclusive edges. For example, Rect(10, 20, 110, 70) yields a 100 by
        // 50 crop that starts at (10, 20). The rectangle must lie inside the bitmap, or
        // createBitmap throws.
        return Bitmap.createBitmap(
                bitmap,
                rect.left,
                rect.top,
                rect.right - rect.left,
                rect.bottom - rect.top);
    }

    /**
     * bitmap缩放
     *
     * @param bitmap
     * @param scaleWidth
     * @param scaleHeight
     * @return
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
        // Both factors multiply the source size: 0.5 and 0.5 on a 400 by 300 bitmap give about 200
        // by 150. The true flag turns on filtering, and the source bitmap is left untouched.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, true);

        return resizeBmp;
    }

    /**
     * 压缩图片（内存绘图）
     *
     * @param filePath         图片路径
     * @param maxSideLength    图片短边的目标长度
     * @param quality          压缩质量：0-100
     * @param compressedFormat 压缩文件格式
     * @return 压缩后的byte数组数据
     */
    public static byte[] compressBitmap(
            String filePath,
            int maxSideLength,
            int quality,
            Bitmap.CompressFormat compressedFormat) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This is the bounds-only pass. decodeFile fills outWidth and outHeight without allocating
        // pixels, and calculateInSampleSize reads those values next.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize, Raw height and width of image
        options.inSampleSize = GraphicsUtils.calculateInSampleSize(options, maxSideLength);
        // This flag must be cleared before the second decode; otherwise that decode would again
        // return no pixels.
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        byte[] compressedData = null;
        // A null bitmap means the file could not be decoded, and the method then returns null.
        if (bmp == null) {
            compressedData = null;
        } else {
            int exifRotation = GraphicsUtils.getExifRotation(filePath);
            // The sample size is a whole number, so the decoded short side can still exceed the
            // target. getScale computes the remaining factor, and a factor of 1 or more leaves the
            // size unchanged.
            float scale = getScale(bmp, maxSideLength);
            compressedData =
                    GraphicsUtils.compressBitmap(bmp, exifRotation, scale,
                            quality, compressedFormat);
            // This method owns the decoded bitmap and recycles it once the bytes have been
            // produced.
            bmp.recycle();
        }
        return compressedData;
    }

    /**
     * 压缩图片（内存绘图）
     *
     * @param rawData          图片原始数据
     * @param maxSideLength    图片短边的目标长度
     * @param quality          压缩质量：0-100
     * @param compressedFormat 压缩文件格式
     * @return 压缩后的byte数组数据
     */
    public static byte[] compressBitmap(
            byte[] rawData,
            int maxSideLength,
            int quality,
            Bitmap.CompressFormat compressedFormat) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Uses the same two-pass decode as the file overload, over the whole array. rawData must
        // not be null, because its length is read.
        BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);

        // Calculate inSampleSize, Raw height and width of image
        options.inSampleSize = GraphicsUtils.calculateInSampleSize(options, maxSideLength);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);

        byte[] compressedData = null;
        if (bmp == null) {
            compressedData = null;
        } else {
            int exifRotation = 0;
            // Reading EXIF from a stream needs the InputStream ExifInterface constructor from API
            // 24, so on older releases the rotation stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exifRotation =
                        GraphicsUtils.getExifRotation(new ByteArrayInputStream(rawData));
            }
            float scale = getScale(bmp, maxSideLength);
            compressedData =
                    GraphicsUtils.compressBitmap(bmp, exifRotation, scale,
                            quality, compressedFormat);
            bmp.recycle();
        }
        return compressedData;
    }

    /**
     * 压缩图片（内存绘图）
     *
     * @param bitmap           图片原始数据bitmap
     * @param maxLongSideLen   图片短边的目标长度
     * @param quality          压缩质量：0-100
     * @param compressedFormat 压缩文件格式
     * @return 压缩后的byte数组数据
     */
    public static byte[] compressBitmap(
            Bitmap bitmap,
            int maxLongSideLen,
            int quality,
            Bitmap.CompressFormat compressedFormat) {

        // A Bitmap carries no EXIF data, so only scaling and encoding happen here. The caller
        // keeps the bitmap, and this method does not recycle it.
        int exifRotation = 0;

        float scale = getScale(bitmap, maxLongSideLen);
        byte[] compressedData =
                GraphicsUtils.compressBitmap(bitmap, exifRotation, scale,
                        quality, compressedFormat);
        return compressedData;
    }

    /**
     * 根据特定参数压缩Bitmap
     *
     * @param bmp              bitmap
     * @param rotateDegree     旋转角度
     * @param scaleFactor      缩放比例，只支持小于等于1的缩放
     * @param quality          压缩质量，0-100
     * @param compressedFormat 压缩格式
     * @return 压缩后的byte数组数据
     */
    private static byte[] compressBitmap(
            Bitmap bmp,
            int rotateDegree,
            float scaleFactor,
            int quality,
            Bitmap.CompressFormat compressedFormat) {

        byte[] compressedData = null;
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // A transformed copy is built only when there is work to do. With no rotation and a factor
        // of 1 or more, the source is encoded as it is, so images are never enlarged.
        if (rotateDegree != 0 || scaleFactor < 1) {
            Matrix matrix = new Matrix();
            if (rotateDegree != 0) {
                matrix.postRotate((float) rotateDegree);
            }
            if (scaleFactor < 1) {
                // The scale is applied after the rotation. For example, 4000 by 3000 rotated 90
                // degrees at 0.25 comes out as 750 by 1000.
                matrix.postScale(scaleFactor, scaleFactor);
            }
            // 旋转bitmap
            Bitmap rotatedBitmap =
                    Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Bitmap.compress expects a quality from 0 to 100 and ignores it for lossless formats
            // such as PNG.
            rotatedBitmap.compress(compressedFormat, quality, baos);
            compressedData = baos.toByteArray();
            try {
                // Closing a ByteArrayOutputStream has no effect, so this catch only logs.
                baos.close();
            } catch (IOException e) {
                L.e(TAG, "", e);
            }

            // Only the transformed copy is recycled here; bmp stays with the caller.
            rotatedBitmap.recycle();
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(compressedFormat, quality, baos);
            compressedData = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                L.e(TAG, "", e);
            }
        }
        return compressedData;
    }

    /**
     * 解码时，根据短边计算采样率
     *
     * @param options       图片options
     * @param maxSideLength 短边的目标长度
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSideLength) {
        // Raw height and width of image
        final int shortSide;
        // Picks the smaller decoded dimension. When both sides are equal, outWidth is used, which
        // holds the same value.
        if (options.outHeight < options.outWidth) {
            shortSide = options.outHeight;
        } else {
            shortSide = options.outWidth;
        }
        int inSampleSize = 1;

        if (shortSide > maxSideLength) {
            // Ratio of the short side to the requested length
            inSampleSize = Math.round((float) shortSide / (float) maxSideLength);
        }
        return inSampleSize;
    }

    /**
     * 获取图片旋转角度
     *
     * @param filePath
     * @return
     */
    public static int getExifRotation(String filePath) {

        // Returns 0 when the file's EXIF data cannot be read; the IOException is logged, not
        // rethrown.
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            rotation = getExifRotation(exif);
        } catch (IOException e) {
            L.e(TAG, "Error getting Exif data", e);
        }
        return rotation;
    }

    /**
     * 获取图片旋转角度
     *
     * @param inputStream 图片输入流数据
     * @return 旋转角度
     */
    @TargetApi(24)
    public static int getExifRotation(InputStream inputStream) {

        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(inputStream);
            rotation = getExifRotation(exif);
        } catch (IOException e) {
            L.e(TAG, "Error getting Exif data", e);
        }
        return rotation;
    }

    /**
     * 根据ExifInterface获得图片旋转角度
     *
     * @param exif
     * @return
     */
    public static int getExifRotation(ExifInterface exif) {
        int rotation = 0;
        // A missing orientation tag defaults to 1. Only the three pure rotation values map to
        // degrees, so mirrored or unknown orientations give 0.
        int orientation =
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                break;
        }
        return rotation;
    }


    /**
     * 复制图片的旋转信息
     *
     * @param fromFile
     * @param toFile
     * @return
     */
    @TargetApi(5)
    public static boolean copyExifRotation(File fromFile, File toFile) {
        // Returns true only when both files are given and the tag was written and saved. Null
        // arguments return false without logging.
        boolean result = false;
        if (fromFile != null && toFile != null) {
            try {
                ExifInterface oldExif =
                        new ExifInterface(fromFile.getAbsolutePath());
                ExifInterface newExif =
                        new ExifInterface(toFile.getAbsolutePath());
                // Only the orientation tag is copied, and saveAttributes rewrites toFile on disk.
                newExif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        oldExif.getAttribute(ExifInterface.TAG_ORIENTATION));
                newExif.saveAttributes();
                result = true;
            } catch (IOException e) {
                L.e(TAG, "Error copying Exif data", e);
            }
        }
        return result;
    }


    /**
     * 获得短边缩放比率，大于等于1则不缩放
     *
     * @param maxLongSideLen 期望的短边长度
     * @param bitmap         原始bitmap
     * @return 短边缩放比率
     */
    private static float getScale(Bitmap bitmap, int maxLongSideLen) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float tmpFloat = maxLongSideLen * 1f;
        // Divides the target by the short side. A target of 1080 on a 1500 by 2000 bitmap gives
        // 0.72. On a 900 by 1200 bitmap it gives 1.2, which the private compressBitmap treats as
        // no scaling.
        float scale = tmpFloat / (width >= height ? height : width);
        return scale;
    }
}
