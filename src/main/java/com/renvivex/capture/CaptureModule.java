/*
 * Runs a one-at-a-time photo or video acquisition flow on behalf of a CBSActivity. Each public
 * static entry point sets the mode fields of the single shared instance and then calls _rawCapture
 * for images or _rawShoot for video. Those methods register CaptureResultHandler on the activity
 * and build timestamped file paths under the external cache's cbscapture folder. They then either
 * start the camera directly or show a two-item chooser whose choice starts the camera,
 * ImagePickActivity or a system content picker. When that activity returns, CaptureResultHandler
 * routes on the request code. It may crop, downsample or rescale the image into the result file,
 * then clears the held activity reference and reports to the caller's handler. A non-null,
 * still-live activity reference marks a flow as busy, so a request made while one is pending is
 * logged and dropped.
 */
package com.renvivex.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.log.L;
import com.renvivex.ui.imagepick.ImagePickActivity;
import com.renvivex.utils.Graphics;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CaptureModule
{
    
    private static final String TAG = CaptureModule.class.getName();
    
    /**
     * The one instance behind every static call, so all callers share its mode fields. Width,
     * height, maxBorder, multiCount and quality keep the last value set until an entry point
     * overwrites them, so a later call can inherit settings from an earlier one.
     */
    private static final CaptureModule instance = new CaptureModule();
    
    /**
     * Items for both the image and the video chooser. Both click listeners treat position 0 as the
     * camera and position 1 as a picker, so the order of this array decides which action each item
     * triggers.
     */
    private final String[] imageOrigins = new String[]{"拍摄", "图库"};
    
    /**
     * Shows the static toast again every 1000 ms by posting message 0 to itself, so a short toast
     * stays visible while the camera app is in front. The loop ends when a tick finds the toast
     * null, or when CaptureResultHandler removes pending message 0.
     */
    private static final class ToastHandler extends Handler
    {
        
        @Override
        public void handleMessage(final Message msg)
        {
            // Checked on each tick, so setting the toast to null also stops the repetition at the
            // next tick.
            if (CaptureModule.toast != null)
            {
                CaptureModule.toast.show();
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
    
    private ToastHandler toastHandler = new ToastHandler();
    
    /**
     * Camera output path, or in video mode the .mp4 target. Every path is rebuilt at the start of
     * each flow.
     */
    private File sourceFile;
    
    /**
     * Crop output path. It gets the same timestamped name as the source and result files, so one
     * flow's three files are easy to match.
     */
    private File cropFile;
    
    /**
     * Final image path, written by checkFile when it downsamples and by the crop branch after
     * rescaling.
     */
    private File resultFile;
    
    /**
     * One handler object reused for every flow and registered on the activity each time a flow
     * starts.
     */
    private CaptureResultHandler resultHandler = new CaptureResultHandler();
    
    /**
     * Weak reference to the launching activity. It doubles as the busy marker: _rawCapture and
     * _rawShoot refuse to start while it still resolves, and every reporting path clears it first.
     */
    private WeakReference<CBSActivity> context = null;
    
    /**
     * Caller's callback. It is replaced at the start of each flow and receives the outcome that
     * the result handler or a chooser cancel reports.
     */
    private CBSActivityResultHandler handler = null;
    
    /**
     * Static so that the static nested ToastHandler can reach it without a reference to the
     * instance.
     */
    private static Toast toast = null;
    
    private boolean cameraOnly = false;
    
    private boolean multiFlag = false;
    
    /**
     * Highest number of images the multi picker may return, passed to ImagePickActivity as its
     * "count" extra.
     */
    private int multiCount = 999;
    
    /**
     * Crop aspect and final scale size in crop mode. Both are passed to the crop library and to
     * Graphics.zoomImage.
     */
    private int width = 300;
    
    private int height = 300;
    
    /**
     * Longest side allowed in mode 1. checkFile downsamples any image whose larger dimension
     * exceeds it.
     */
    private int maxBorder = 2048;
    
    /**
     * Value passed as the video quality extra when the camera records video.
     */
    private float quality = 1.0f;
    
    /* 0: crop 1: max border 2: origin */
    private int captureType = 0;
    
    /**
     * Request codes used with startActivityForResult and reported back to the caller. The reported
     * code is not always the one that was launched: for example, a canceled camera capture is
     * reported under CaptureModuleCaptureCrop.
     */
    public static final int CaptureModuleShootGetContent = 65515;
    
    public static final int CaptureModuleShootShoot = 65516;
    
    public static final int CaptureModuleCaptureMulti = 65514;
    
    public static final int CaptureModuleCaptureCrop = 65517;
    
    public static final int CaptureModuleCaptureGetContent = 65518;
    
    public static final int CaptureModuleCaptureCapture = 65519;
    
    /**
     * Crop mode: the user picks camera or gallery, and the image is cropped to the width:height
     * aspect and then scaled to that size.
     */
    public static void capture(final CBSActivity context, final int width, final int height,
            final CBSActivityResultHandler handler)
    {
        instance._capture(context, width, height, handler);
    }
    
    /**
     * Also resets cameraOnly and multiFlag, so options left from an earlier multi or camera-only
     * call do not carry over.
     */
    private void _capture(final CBSActivity context, final int width, final int height,
            final CBSActivityResultHandler handler)
    {
        this.captureType = 0;
        this.cameraOnly = false;
        this.multiFlag = false;
        this.width = width;
        this.height = height;
        this._rawCapture(context, handler);
    }
    
    /**
     * Crop mode that skips the chooser and opens the camera at once.
     */
    public static void captureCamera(final CBSActivity context, final int width, final int height,
            final CBSActivityResultHandler handler)
    {
        instance._captureCamera(context, width, height, handler);
    }
    
    private void _captureCamera(final CBSActivity context, final int width, final int height,
            final CBSActivityResultHandler handler)
    {
        this.captureType = 0;
        this.cameraOnly = true;
        this.multiFlag = false;
        this.width = width;
        this.height = height;
        this._rawCapture(context, handler);
    }
    
    /**
     * Mode 1: the image is returned as is, or downsampled when its longer side exceeds maxBorder.
     */
    public static void capture(final CBSActivity context, final int maxBorder,
            final CBSActivityResultHandler handler)
    {
        instance._capture(context, maxBorder, handler);
    }
    
    private void _capture(final CBSActivity context, final int maxBorder,
            final CBSActivityResultHandler handler)
    {
        this.captureType = 1;
        this.cameraOnly = false;
        this.multiFlag = false;
        this.maxBorder = maxBorder;
        this._rawCapture(context, handler);
    }
    
    /**
     * Same as the maxBorder capture, but goes straight to the camera.
     */
    public static void captureCamera(final CBSActivity context, final int maxBorder,
            final CBSActivityResultHandler handler)
    {
        instance._captureCamera(context, maxBorder, handler);
    }
    
    private void _captureCamera(final CBSActivity context, final int maxBorder,
            final CBSActivityResultHandler handler)
    {
        this.captureType = 1;
        this.cameraOnly = true;
        this.multiFlag = false;
        this.maxBorder = maxBorder;
        this._rawCapture(context, handler);
    }
    
    /**
     * Mode 2: returns the camera file or the picked file untouched, with no cropping or resizing.
     */
    public static void capture(final CBSActivity context, final CBSActivityResultHandler handler)
    {
        instance._capture(context, handler);
    }
    
    private void _capture(final CBSActivity context, final CBSActivityResultHandler handler)
    {
        this.captureType = 2;
        this.cameraOnly = false;
        this.multiFlag = false;
        this._rawCapture(context, handler);
    }
    
    /**
     * Mode 2 that goes straight to the camera.
     */
    public static void captureCamera(final CBSActivity context, final CBSActivityResultHandler handler)
    {
        instance._captureCamera(context, handler);
    }
    
    private void _captureCamera(final CBSActivity context, final CBSActivityResultHandler handler)
    {
        this.captureType = 2;
        this.cameraOnly = true;
        this.multiFlag = false;
        this._rawCapture(context, handler);
    }
    
    /**
     * Lets the user pick up to count images from the gallery. If the camera is chosen instead, one
     * file comes back inside the same "result" list.
     */
    public static void captureMulti(final CBSActivity context, final int count,
            final CBSActivityResultHandler handler)
    {
        instance._rawCaptureMulti(context, count, handler);
    }
    
    private void _rawCaptureMulti(final CBSActivity context, final int count,
            final CBSActivityResultHandler handler)
    {
        this.captureType = 2;
        this.cameraOnly = false;
        this.multiFlag = true;
        this.multiCount = count;
        this._rawCapture(context, handler);
    }
    
    /**
     * Video shoot with the chooser, quality 1.0f and an empty message. The empty message means no
     * toast is shown.
     */
    public static void shoot(final CBSActivity context, final CBSActivityResultHandler handler)
    {
        instance._rawShoot(context, false, 1.0f, "", handler);
    }
    
    /**
     * Video shoot straight to the camera, quality 1.0f and no toast.
     */
    public static void shootCamera(final CBSActivity context, final CBSActivityResultHandler handler)
    {
        instance._rawShoot(context, true, 1.0f, "", handler);
    }
    
    /**
     * Chooser video shoot. A non-empty message is shown as a repeating centered toast while the
     * camera records.
     */
    public static void shoot(final CBSActivity context, final String message,
            final CBSActivityResultHandler handler)
    {
        instance._rawShoot(context, false, 1.0f, message, handler);
    }
    
    public static void shootCamera(final CBSActivity context, final String message,
            final CBSActivityResultHandler handler)
    {
        instance._rawShoot(context, true, 1.0f, message, handler);
    }
    
    /**
     * Chooser video shoot with a caller-given quality and no toast.
     */
    public static void shoot(final CBSActivity context, final float quality,
            final CBSActivityResultHandler handler)
    {
        instance._rawShoot(context, false, quality, "", handler);
    }
    
    public static void shootCamera(final CBSActivity context, final float quality,
            final CBSActivityResultHandler handler)
    {
        instance._rawShoot(context, true, quality, "", handler);
    }
    
    /**
     * The most general chooser variant; the other shoot overloads fill in defaults for the quality
     * and message arguments.
     */
    public static void shoot(final CBSActivity context, final float quality, final String message,
            final CBSActivityResultHandler handler)
    {
        instance._rawShoot(context, false, quality, message, handler);
    }
    
    public static void shootCamera(final CBSActivity context, final float quality,
            final String message, final CBSActivityResultHandler handler)
    {
        instance._rawShoot(context, true, quality, message, handler);
    }
    
    /**
     * Deletes the cached source, crop and result image folders. The video folder that _rawShoot
     * writes into is not touched.
     */
    public static void clearCache(final Context context)
    {
        instance._clearCache(context);
    }
    
    /**
     * Each folder is deleted only if it exists. The folders are created again by the next
     * _rawCapture.
     */
    private void _clearCache(final Context context)
    {
        final File cacheDir = context.getExternalCacheDir();
        File file = new File(cacheDir.getPath() + "/cbscapture/source");
        if (file.exists())
        {
            this.deleteFile(file);
        }
        file = new File(cacheDir.getPath() + "/cbscapture/crop");
        if (file.exists())
        {
            this.deleteFile(file);
        }
        file = new File(cacheDir.getPath() + "/cbscapture/result");
        if (file.exists())
        {
            this.deleteFile(file);
        }
    }
    
    /**
     * Depth-first recursive delete. Children are removed before their directory because
     * File.delete fails on a directory that is not empty.
     */
    private void deleteFile(final File f)
    {
        if (f.isFile())
        {
            f.delete();
            return;
        }
        if (f.isDirectory())
        {
            final File[] fs = f.listFiles();
            // listFiles returns null on an I/O error. In that case, and for an empty directory,
            // the code only tries a plain delete of the directory.
            if (fs != null && fs.length != 0)
            {
                for (final File tmp : fs)
                {
                    this.deleteFile(tmp);
                }
                f.delete();
                return;
            }
            f.delete();
            return;
        }
        // Reached for a path that is neither a file nor a directory, such as one that no longer
        // exists; delete then just returns false.
        f.delete();
    }
    
    /**
     * Starts an image flow from the mode fields already set by the caller. Nothing is reported to
     * the handler here; the outcome arrives through CaptureResultHandler or the chooser's cancel
     * listener.
     */
    private void _rawCapture(final CBSActivity context, final CBSActivityResultHandler handler)
    {
        // Busy check. A flow whose activity has been garbage-collected counts as finished, so a
        // new request may replace it.
        if (this.context != null && this.context.get() != null)
        {
            L.e(TAG, "capturing");
            return;
        }
        this.context = new WeakReference<CBSActivity>(context);
        this.handler = handler;
        // Must come before any activity is started, or that activity's result would not reach
        // resultHandler.
        context.addActivityResultHandler(this.resultHandler);
        // One timestamp names the source, crop and result files alike, so all three share a file
        // name in different folders.
        final long time = System.currentTimeMillis();
        final File cacheDir = context.getExternalCacheDir();
        final File sourceDir = new File(cacheDir.getPath() + "/cbscapture/source");
        // mkdirs also creates the missing cbscapture parent folders; the same applies to the next
        // two folders.
        if (!sourceDir.exists())
        {
            sourceDir.mkdirs();
        }
        final File cropDir = new File(cacheDir.getPath() + "/cbscapture/crop");
        if (!cropDir.exists())
        {
            cropDir.mkdirs();
        }
        final File resultDir = new File(cacheDir.getPath() + "/cbscapture/result");
        if (!resultDir.exists())
        {
            resultDir.mkdirs();
        }
        this.sourceFile = new File(sourceDir.getPath() + "/" + String.valueOf(time) + ".jpg");
        this.cropFile = new File(cropDir.getPath() + "/" + String.valueOf(time) + ".jpg");
        this.resultFile = new File(resultDir.getPath() + "/" + String.valueOf(time) + ".jpg");
        if (this.cameraOnly)
        {
            final CBSActivity c = this.context.get();
            if (c == null)
            {
                return;
            }
            // The camera writes the photo into sourceFile through EXTRA_OUTPUT. The content URI
            // comes from the FileProvider whose authority is the package name plus
            // ".fileProvider", which must match the provider declared in the app manifest.
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra("return-data", false);
            Uri uri = Uri.fromFile(this.sourceFile);
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider",
                    this.sourceFile);
            // Grants the camera app read access to the content URI it is handed.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            cameraIntent.putExtra("outputFormat", CompressFormat.JPEG.toString());
            // The result comes back to resultHandler under CaptureModuleCaptureCapture, which then
            // applies the crop, maxBorder or original rule.
            c.startActivityForResult(cameraIntent, CaptureModuleCaptureCapture);
        }
        else
        {
            // Runs when a chooser item is tapped. If the activity is gone by then, the launch is
            // skipped.
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    if (which == 0)
                    {
                        final CBSActivity c = CaptureModule.this.context.get();
                        if (c != null)
                        {
                            final Intent cameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra("return-data", false);
                            Uri uri = Uri.fromFile(CaptureModule.this.sourceFile);
                            // The captured parameter context supplies the FileProvider authority,
                            // while the activity c that is still referenced is the one that starts
                            // the camera.
                            uri = FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".fileProvider",
                                    CaptureModule.this.sourceFile);
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            cameraIntent.putExtra("outputFormat", CompressFormat.JPEG.toString());
                            c.startActivityForResult(cameraIntent, CaptureModuleCaptureCapture);
                        }
                    }
                    else if (which == 1)
                    {
                        final CBSActivity c = CaptureModule.this.context.get();
                        if (c != null)
                        {
                            // Both branches open ImagePickActivity. Multi mode allows up to
                            // multiCount images and uses the multi request code; single mode
                            // allows one and reports under CaptureModuleCaptureGetContent.
                            if (CaptureModule.this.multiFlag)
                            {
                                final Intent intent = new Intent(c, ImagePickActivity.class);
                                intent.putExtra("count", CaptureModule.this.multiCount);
                                c.startActivityForResult(intent, CaptureModuleCaptureMulti);
                            }
                            else
                            {
                                final Intent intent = new Intent(c, ImagePickActivity.class);
                                intent.putExtra("count", 1);
                                c.startActivityForResult(intent, CaptureModuleCaptureGetContent);
                            }
                        }
                    }
                }
                
            };
            // Tapping an item dismisses the dialog without calling onCancel. Only back or an
            // outside tap reaches the cancel listener.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("选择图片来源")
                    .setItems(imageOrigins, listener)
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        
                        @Override
                        public void onCancel(final DialogInterface dialog)
                        {
                            // The busy marker is cleared before the callback, so the handler can
                            // start a new capture from within it.
                            CaptureModule.this.context = null;
                            CaptureModule.this.handler.onActivityResult(
                                    CaptureModuleCaptureCrop,
                                    Activity.RESULT_CANCELED,
                                    new Intent());
                        }
                    })
                    .create()
                    .show();
        }
    }
    
    /**
     * Video counterpart of _rawCapture. Only sourceFile is assigned, as an .mp4 path, and the
     * toast and quality are set up before anything is launched.
     */
    private void _rawShoot(final CBSActivity context, final boolean cameraOnly, final float quality,
            final String message, final CBSActivityResultHandler handler)
    {
        if (this.context != null && this.context.get() != null)
        {
            L.e(TAG, "capturing");
            return;
        }
        this.context = new WeakReference<CBSActivity>(context);
        this.handler = handler;
        this.quality = quality;
        // A null or empty message clears the static toast, so no toast left from a previous shoot
        // is shown again.
        if (message != null && !message.equals(""))
        {
            CaptureModule.toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            CaptureModule.toast.setGravity(Gravity.CENTER, 0, 0);
        }
        else
        {
            CaptureModule.toast = null;
        }
        context.addActivityResultHandler(this.resultHandler);
        final long time = System.currentTimeMillis();
        final File cacheDir = context.getExternalCacheDir();
        // Videos go in their own folder, which clearCache does not delete.
        File dir = new File(cacheDir.getPath() + "/cbscapture/video");
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        this.sourceFile = new File(dir.getPath() + "/" + String.valueOf(time) + ".mp4");
        if (cameraOnly)
        {
            // The repeating toast starts just before the camera is launched. It keeps showing over
            // the camera until a result arrives and CaptureResultHandler stops it.
            if (CaptureModule.toast != null)
            {
                this.toastHandler.sendEmptyMessage(0);
            }
            final CBSActivity c = this.context.get();
            if (c == null)
            {
                return;
            }
            final Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            cameraIntent.putExtra("return-data", false);
            Uri uri = Uri.fromFile(this.sourceFile);
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider",
                    this.sourceFile);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The stored quality is sent as the video quality extra.
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, this.quality);
            c.startActivityForResult(cameraIntent, CaptureModuleShootShoot);
        }
        else
        {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    if (which == 0)
                    {
                        final CBSActivity c = CaptureModule.this.context.get();
                        if (c != null)
                        {
                            // In chooser mode the toast starts only when the camera item is
                            // chosen, not for the video picker.
                            if (CaptureModule.toast != null)
                            {
                                CaptureModule.this.toastHandler.sendEmptyMessage(0);
                            }
                            final Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            cameraIntent.putExtra("return-data", false);
                            Uri uri = Uri.fromFile(CaptureModule.this.sourceFile);
                            uri = FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".fileProvider",
                                    CaptureModule.this.sourceFile);
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
                                    CaptureModule.this.quality);
                            c.startActivityForResult(cameraIntent, CaptureModuleShootShoot);
                        }
                    }
                    else if (which == 1)
                    {
                        final CBSActivity c = CaptureModule.this.context.get();
                        if (c != null)
                        {
                            // System picker limited to video MIME types. The chosen content Uri is
                            // later passed through without being resolved to a path.
                            Intent intent = new Intent();
                            intent.setType("video/*");
                            intent.putExtra("return-data", false);
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            c.startActivityForResult(intent, CaptureModuleShootGetContent);
                        }
                    }
                }
                
            };
            // Uses the same two items as the image chooser. A cancel is also reported under
            // CaptureModuleCaptureCrop, just as the image chooser reports it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("选择视频来源")
                    .setItems(imageOrigins, listener)
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        
                        @Override
                        public void onCancel(final DialogInterface dialog)
                        {
                            CaptureModule.this.context = null;
                            CaptureModule.this.handler.onActivityResult(
                                    CaptureModuleCaptureCrop,
                                    Activity.RESULT_CANCELED,
                                    new Intent());
                        }
                    })
                    .create()
                    .show();
        }
    }
    
    /**
     * Mode 1 post-processing. It resolves the Uri to a path and reads only the image bounds. If
     * the longer side exceeds maxBorder, it decodes a subsampled copy, writes it as JPEG quality
     * 80 to resultFile and returns that file's Uri; otherwise it returns the input Uri. Example:
     * 4000x3000 with maxBorder 2048 gives a size of 4000, 4000/2048 ≈ 1.95, ceil gives 2, and the
     * result is 2000x1500.
     */
    private Uri checkFile(Uri uri)
    {
        final String path = this.getRealFilePath(this.context.get(), uri);
        // An unresolvable Uri or an empty path yields null, which callers report as a cancel.
        if (path != null && !path.equals(""))
        {
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds the decoder returns no bitmap and only fills outWidth
                // and outHeight. For an unreadable file these are -1, which stays under maxBorder,
                // so the original Uri is returned.
                Bitmap bm = BitmapFactory.decodeFile(path, options);
                int size = options.outWidth;
                if (options.outHeight > size)
                {
                    size = options.outHeight;
                }
                if (size > this.maxBorder)
                {
                    options = new BitmapFactory.Options();
                    // The float division keeps the fraction, so ceil rounds up: a ratio of 1.95
                    // becomes 2 rather than truncating to 1.
                    options.inSampleSize = (int) Math.ceil(size / (float) this.maxBorder);
                    bm = BitmapFactory.decodeFile(path, options);
                    final FileOutputStream fos = new FileOutputStream(this.resultFile);
                    bm.compress(CompressFormat.JPEG, 80, fos);
                    fos.flush();
                    fos.close();
                    uri = Uri.fromFile(this.resultFile);
                }
            }
            catch (final Exception e)
            {
                // Any decode or write failure gives null, so the caller reports RESULT_CANCELED
                // instead of a result that is partly written.
                return null;
            }
            return uri;
        }
        return null;
    }
    
    /**
     * Maps a Uri to a file path. A missing scheme or a file scheme gives the Uri's path. A content
     * scheme reads the DATA column of the first row. Any other scheme, a null Uri or an empty
     * cursor gives null.
     */
    private String getRealFilePath(final Context context, final Uri uri)
    {
        if (null == uri)
        {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
        {
            data = uri.getPath();
        }
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
        {
            data = uri.getPath();
        }
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme))
        {
            final Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    null,
                    null,
                    null);
            if (null != cursor)
            {
                if (cursor.moveToFirst())
                {
                    // The provider may not supply the DATA column, in which case the index is -1
                    // and the result stays null.
                    final int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1)
                    {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }
    
    /**
     * Single entry point for results of activities launched by this module. It stops the toast
     * loop, ignores calls when no flow is active, and dispatches on the request code to finish the
     * current flow.
     */
    private class CaptureResultHandler implements CBSActivityResultHandler
    {
        
        @Override
        public void onActivityResult(final int requestCode, final int resultCode,
                final Intent data)
        {
            // Done first, for any request code, so the repeating toast never outlives the camera
            // screen.
            CaptureModule.this.toastHandler.removeMessages(0);
            if (CaptureModule.toast != null)
            {
                CaptureModule.toast.cancel();
            }
            // When no flow is active or the activity is gone, the result is dropped without a
            // report, and the leftover reference is cleared so the next request is not seen as
            // busy.
            if (CaptureModule.this.context == null || CaptureModule.this.context.get() == null)
            {
                CaptureModule.this.context = null;
                return;
            }
            if (requestCode == CaptureModuleCaptureCapture)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // Crop mode hands sourceFile to the crop library, which writes into cropFile
                    // at the width:height aspect. The context is not cleared here, so the flow
                    // stays busy until the crop result is handled.
                    if (CaptureModule.this.captureType == 0)
                    {
                        Crop.of(Uri.fromFile(CaptureModule.this.sourceFile),
                                Uri.fromFile(CaptureModule.this.cropFile))
                                .withAspect(CaptureModule.this.width, CaptureModule.this.height)
                                .start(CaptureModule.this.context.get());
                    }
                    else if (CaptureModule.this.captureType == 1)
                    {
                        // maxBorder mode: the photo goes through checkFile, and resultFile is used
                        // only if it had to be downsampled.
                        Uri uri = Uri.fromFile(CaptureModule.this.sourceFile);
                        uri = CaptureModule.this.checkFile(uri);
                        if (uri == null)
                        {
                            CaptureModule.this.context = null;
                            CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCapture,
                                    Activity.RESULT_CANCELED,
                                    new Intent());
                        }
                        else
                        {
                            final Intent intent = new Intent();
                            // In multi mode every success is wrapped in a "result" Uri list, so a
                            // multi caller always reads one shape; otherwise the Uri goes in the
                            // intent's data.
                            if (CaptureModule.this.multiFlag)
                            {
                                final ArrayList<Uri> uris = new ArrayList<Uri>();
                                uris.add(uri);
                                intent.putParcelableArrayListExtra("result", uris);
                            }
                            else
                            {
                                intent.setData(uri);
                            }
                            CaptureModule.this.context = null;
                            CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCapture,
                                    Activity.RESULT_OK,
                                    intent);
                        }
                    }
                    else
                    {
                        // Original mode returns the camera file Uri as written, with no decoding
                        // or re-encoding.
                        final Intent intent = new Intent();
                        if (CaptureModule.this.multiFlag)
                        {
                            final ArrayList<Uri> uris = new ArrayList<Uri>();
                            uris.add(Uri.fromFile(CaptureModule.this.sourceFile));
                            intent.putParcelableArrayListExtra("result", uris);
                        }
                        else
                        {
                            intent.setData(Uri.fromFile(CaptureModule.this.sourceFile));
                        }
                        CaptureModule.this.context = null;
                        CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCapture,
                                Activity.RESULT_OK,
                                intent);
                    }
                }
                else
                {
                    // A camera cancel or failure is reported under CaptureModuleCaptureCrop, the
                    // same code the chooser's cancel uses.
                    CaptureModule.this.context = null;
                    CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCrop,
                            Activity.RESULT_CANCELED,
                            new Intent());
                }
            }
            else
                if (requestCode == CaptureModuleCaptureGetContent)
                {
                    if (resultCode == Activity.RESULT_OK)
                    {
                        // ImagePickActivity returns its selection as a "path" string array; single
                        // mode uses its first element.
                        final String path = data.getStringArrayExtra("path")[0];
                        Uri uri = Uri.fromFile(new File(path));
                        // Follows the same three modes as the camera branch above, but with the
                        // picked file in place of sourceFile. In crop mode the picked image is the
                        // crop input and cropFile is the output.
                        if (CaptureModule.this.captureType == 0)
                        {
                            Crop.of(uri,
                                    Uri.fromFile(CaptureModule.this.cropFile))
                                    .withAspect(CaptureModule.this.width, CaptureModule.this.height)
                                    .start(CaptureModule.this.context.get());
                        }
                        else if (CaptureModule.this.captureType == 1)
                        {
                            uri = CaptureModule.this.checkFile(uri);
                            if (uri == null)
                            {
                                CaptureModule.this.context = null;
                                CaptureModule.this.handler.onActivityResult(
                                        CaptureModuleCaptureCapture,
                                        Activity.RESULT_CANCELED,
                                        new Intent());
                            }
                            else
                            {
                                final Intent intent = new Intent();
                                if (CaptureModule.this.multiFlag)
                                {
                                    final ArrayList<Uri> uris = new ArrayList<Uri>();
                                    uris.add(uri);
                                    intent.putParcelableArrayListExtra("result", uris);
                                }
                                else
                                {
                                    intent.setData(uri);
                                }
                                CaptureModule.this.context = null;
                                CaptureModule.this.handler.onActivityResult(
                                        CaptureModuleCaptureCapture,
                                        Activity.RESULT_OK,
                                        intent);
                            }
                        }
                        else
                        {
                            final Intent intent = new Intent();
                            if (CaptureModule.this.multiFlag)
                            {
                                final ArrayList<Uri> uris = new ArrayList<Uri>();
                                uris.add(uri);
                                intent.putParcelableArrayListExtra("result", uris);
                            }
                            else
                            {
                                intent.setData(uri);
                            }
                            CaptureModule.this.context = null;
                            CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCapture,
                                    Activity.RESULT_OK,
                                    intent);
                        }
                    }
                    else
                    {
                        CaptureModule.this.context = null;
                        CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCrop,
                                Activity.RESULT_CANCELED,
                                new Intent());
                    }
                }
                else
                    if (requestCode == CaptureModuleCaptureMulti)
                    {
                        if (resultCode == Activity.RESULT_OK)
                        {
                            // Each returned path becomes a file Uri, and the list goes back under
                            // the "result" extra in the order the picker returned it.
                            final String[] paths = data.getStringArrayExtra("path");
                            final ArrayList<Uri> uris = new ArrayList<Uri>();
                            for (final String path : paths)
                            {
                                final Uri uri = Uri.fromFile(new File(path));
                                uris.add(uri);
                            }
                            final Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("result", uris);
                            CaptureModule.this.context = null;
                            CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureMulti,
                                    Activity.RESULT_OK,
                                    intent);
                        }
                        else
                        {
                            CaptureModule.this.context = null;
                            // A multi-pick cancel is reported under CaptureModuleCaptureCapture
                            // rather than under the multi code.
                            CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCapture,
                                    Activity.RESULT_CANCELED,
                                    new Intent());
                        }
                    }
                    else
                        if (requestCode == CaptureModuleCaptureCrop)
                        {
                            if (resultCode == Activity.RESULT_OK)
                            {
                                // A successful crop that left no file is treated as a cancel.
                                if (CaptureModule.this.cropFile.exists())
                                {
                                    Bitmap bitmap = BitmapFactory.decodeFile(CaptureModule.this.cropFile
                                            .getAbsolutePath());
                                    // The cropped bitmap is rescaled with the configured width and
                                    // height, for example 300 and 300 by default, before it is
                                    // saved.
                                    bitmap = Graphics.zoomImage(bitmap,
                                            CaptureModule.this.width,
                                            CaptureModule.this.height);
                                    try
                                    {
                                        final BufferedOutputStream stream = new BufferedOutputStream(
                                                new FileOutputStream(
                                                        CaptureModule.this.resultFile));
                                        // Re-encoded as JPEG quality 80 into resultFile, so the
                                        // caller gets a file separate from the crop output.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                        stream.flush();
                                        stream.close();
                                        // Cleared before the callback, so the handler may start
                                        // another capture straight away.
                                        CaptureModule.this.context = null;
                                        final Intent resultIntent = new Intent();
                                        if (CaptureModule.this.multiFlag)
                                        {
                                            final ArrayList<Uri> uris = new ArrayList<Uri>();
                                            uris.add(Uri.fromFile(CaptureModule.this.resultFile));
                                            resultIntent.putParcelableArrayListExtra("result",
                                                    uris);
                                        }
                                        else
                                        {
                                            resultIntent.setData(Uri.fromFile(CaptureModule.this.resultFile));
                                        }
                                        CaptureModule.this.handler.onActivityResult(
                                                CaptureModuleCaptureCrop,
                                                Activity.RESULT_OK,
                                                resultIntent);
                                    }
                                    catch (final Exception e)
                                    {
                                        // Any error while writing or compressing is logged, and
                                        // the flow ends with RESULT_CANCELED.
                                        L.e(TAG, "", e);
                                        CaptureModule.this.context = null;
                                        CaptureModule.this.handler.onActivityResult(
                                                CaptureModuleCaptureCrop,
                                                Activity.RESULT_CANCELED,
                                                new Intent());
                                    }
                                }
                                else
                                {
                                    CaptureModule.this.context = null;
                                    CaptureModule.this.handler.onActivityResult(
                                            CaptureModuleCaptureCrop,
                                            Activity.RESULT_CANCELED,
                                            new Intent());
                                }
                            }
                            else
                            {
                                CaptureModule.this.context = null;
                                CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCrop,
                                        Activity.RESULT_CANCELED,
                                        new Intent());
                            }
                        }
                        else
                            if (requestCode == CaptureModuleShootShoot)
                            {
                                if (resultCode == Activity.RESULT_OK)
                                {
                                    // The recorded video is returned as the file Uri of the .mp4
                                    // target in the cache video folder.
                                    final Uri uri = Uri.fromFile(CaptureModule.this.sourceFile);
                                    final Intent intent = new Intent();
                                    intent.setData(uri);
                                    CaptureModule.this.context = null;
                                    CaptureModule.this.handler.onActivityResult(
                                            CaptureModuleShootShoot,
                                            Activity.RESULT_OK,
                                            intent);
                                }
                                else
                                {
                                    CaptureModule.this.context = null;
                                    CaptureModule.this.handler.onActivityResult(
                                            CaptureModuleShootShoot,
                                            Activity.RESULT_CANCELED,
                                            new Intent());
                                }
                            }
                            else
                                if (requestCode == CaptureModuleShootGetContent)
                                {
                                    if (resultCode == Activity.RESULT_OK)
                                    {
                                        final Intent intent = new Intent();
                                        // The picker's content Uri is forwarded unchanged, with no
                                        // path lookup or copy.
                                        intent.setData(data.getData());
                                        CaptureModule.this.context = null;
                                        CaptureModule.this.handler.onActivityResult(
                                                CaptureModuleShootGetContent,
                                                Activity.RESULT_OK,
                                                intent);
                                    }
                                    else
                                    {
                                        CaptureModule.this.context = null;
                                        CaptureModule.this.handler.onActivityResult(
                                                CaptureModuleShootGetContent,
                                                Activity.RESULT_CANCELED,
                                                new Intent());
                                    }
                                }
                                else
                                    if (requestCode == CaptureModuleCaptureMulti)
                                    {
                                        if (resultCode == Activity.RESULT_OK)
                                        {
                                            CaptureModule.this.context = null;
                                            CaptureModule.this.handler.onActivityResult(
                                                    CaptureModuleCaptureMulti,
                                                    Activity.RESULT_OK,
                                                    data);
                                        }
                                        else
                                        {
                                            CaptureModule.this.context = null;
                                            CaptureModule.this.handler.onActivityResult(
                                                    CaptureModuleCaptureMulti,
                                                    Activity.RESULT_CANCELED,
                                                    new Intent());
                                        }
                                    }
                                    else
                                    {
                                        // Any other request code that arrives while a flow is
                                        // active ends that flow and is reported as a cancel under
                                        // CaptureModuleCaptureCapture.
                                        CaptureModule.this.context = null;
                                        CaptureModule.this.handler.onActivityResult(
                                                CaptureModuleCaptureCapture,
                                                Activity.RESULT_CANCELED,
                                                new Intent());
                                    }
        }
    }
}
