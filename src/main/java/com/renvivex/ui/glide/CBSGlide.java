/*
 * Wraps a Glide RequestManager in a fluent builder that gathers a URL, placeholder and error
 * drawables, bitmap transformations and a URL rewriter, then loads into an ImageView. The setters
 * only store state, and into() starts the work. If the view reports zero width and height, into()
 * defers once by posting the instance to a Handler for 300 ms. startLoad() then reads the real
 * size, lets the PreProcessType rewrite the URL for that size, and builds the Glide request from
 * whichever options were set.
 */
package com.renvivex.ui.glide;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renvivex.log.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CBSGlide {
    private static final String TAG = CBSGlide.class.getName();

    /**
     * Process-wide switch shared by every instance; when it is on, startLoad passes each final URL
     * to L.e.
     */
    private static boolean debug = false;
    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /**
     * Each with(...) returns a fresh builder, so options never carry over between loads; the
     * argument picks which Glide RequestManager, and so which lifecycle, the request follows.
     */
    public static CBSGlide with(Context context) {
        return new CBSGlide(context);
    }

    public static CBSGlide with(Activity activity) {
        return new CBSGlide(activity);
    }

    public static CBSGlide with(Fragment fragment) {
        return new CBSGlide(fragment);
    }

    public static CBSGlide with(FragmentActivity activity) {
        return new CBSGlide(activity);
    }

    public static CBSGlide with(androidx.fragment.app.Fragment fragment) {
        return new CBSGlide(fragment);
    }



    /**
     * Used only to resolve resource ids in placeholder(int) and error(int); the fragment
     * constructors store the fragment's host activity.
     */
    private Context context = null;
    private RequestManager requestManager = null;
    private CBSGlide(Activity context) {
        this.requestManager = Glide.with(context);
        this.context = context;
    }
    private CBSGlide(Fragment fragment) {
        this.requestManager = Glide.with(fragment);
        this.context = fragment.getActivity();
    }
    private CBSGlide(Context context) {
        this.requestManager = Glide.with(context);
        this.context = context;
    }
    private CBSGlide(androidx.fragment.app.Fragment fragment) {
        this.requestManager = Glide.with(fragment);
        this.context = fragment.getActivity();
    }
    private CBSGlide(FragmentActivity context) {
        this.requestManager = Glide.with(context);
        this.context = context;
    }

    private String url = null;
    private Drawable placeHolderDrawable = null;
    private Drawable errorDrawable = null;
    /**
     * Grows with each transform(...) call and is handed to Glide in insertion order.
     */
    private final List<BitmapTransformation> transformations = new ArrayList<>();
    /**
     * Rewrites the URL using the view's pixel size; passing null to preProcessType(...) loads the
     * URL unchanged.
     */
    private PreProcessType preProcessType = new PreProcessTypeDefaultQiniu();

    /**
     * Held weakly so a pending delayed retry does not keep the view alive; into() sets it and
     * startLoad() reads it.
     */
    private WeakReference<ImageView> imageViewWeakReference = null;
    /**
     * Runs the deferred load posted by into(); msg.obj carries the CBSGlide, and the load is
     * dropped if the view was collected in the meantime.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            CBSGlide instance = (CBSGlide)msg.obj;
            ImageView imageView = instance.imageViewWeakReference.get();
            if (imageView == null) {
                return;
            }

            instance.startLoad();
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * CBSGlide, so the retry runs on that thread.
     */
    private final MyHandler handler = new MyHandler();

    public CBSGlide preProcessType(PreProcessType value) {
        this.preProcessType = value;
        return this;
    }

    public CBSGlide load(String value) {
        this.url = value;
        return this;
    }

    public CBSGlide placeholder(int res) {
        context.obtainStyledAttributes(res, new int[]{});
        placeHolderDrawable = context.getResources().getDrawable(res);
        return this;
    }

    public CBSGlide placeholder(Drawable drawable) {
        this.placeHolderDrawable = drawable;
        return this;
    }

    public CBSGlide error(int res) {
        errorDrawable = context.getResources().getDrawable(res);
        return this;
    }

    public CBSGlide error(Drawable drawable) {
        this.errorDrawable = drawable;
        return this;
    }

    /**
     * Appends rather than replaces, so transform(a) followed by transform(b) applies both, a
     * first.
     */
    public CBSGlide transform(BitmapTransformation... values) {
        Collections.addAll(transformations, values);
        return this;
    }

    public void into(ImageView imageView) {
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        // Set before either path below, because both the handler and startLoad read it.
        this.imageViewWeakReference = new WeakReference<>(imageView);

        // view not laid out yet: retry after a short delay
        if (viewWidth == 0 && viewHeight == 0) {
            // Only a view with both sides zero is deferred; a view with one zero side loads at
            // once without rewriting, since startLoad needs both sides positive. The retry happens
            // only once, so a view still unmeasured after 300 ms loads the original URL.
            Message msg = handler.obtainMessage(0, this);
            handler.sendMessageDelayed(msg, 300);
            return;
        }

        startLoad();
    }

    private void startLoad() {
        ImageView imageView = this.imageViewWeakReference.get();
        if (imageView == null) {
            return;
        }

        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        String processedUrl = this.url;
        // Example: a 200x100 view with the default rewriter gives url +
        // "?imageMogr2/auto-orient/thumbnail/!200x100r"; if either side is zero or there is no
        // rewriter, the URL is used as it is.
        if (viewWidth > 0 && viewHeight > 0 && this.preProcessType != null) {
            processedUrl = this.preProcessType.processUrl(this.url, viewWidth, viewHeight);
        }

        if (debug) {
            L.e(TAG, "final url: " + processedUrl);
        }

        // The first option that is set is applied to the type request, and later ones chain on the
        // returned builder, so placeholder, error and transform stay in that order for any subset.
        DrawableTypeRequest<String> drawableTypeRequest = requestManager.load(processedUrl);
        DrawableRequestBuilder drawableRequestBuilder = null;
        if (placeHolderDrawable != null) {
            drawableRequestBuilder = drawableTypeRequest.placeholder(placeHolderDrawable);
        }

        if (errorDrawable != null) {
            if (drawableRequestBuilder == null) {
                drawableRequestBuilder = drawableTypeRequest.error(errorDrawable);
            } else {
                drawableRequestBuilder = drawableRequestBuilder.error(errorDrawable);
            }
        }

        if (transformations.size() > 0) {
            BitmapTransformation[] transformationsArr = new BitmapTransformation[transformations.size()];
            for (int i=0; i<transformationsArr.length; i++) {
                transformationsArr[i] = transformations.get(i);
            }

            if (drawableRequestBuilder == null) {
                drawableRequestBuilder = drawableTypeRequest.transform(transformationsArr);
            } else {
                drawableRequestBuilder = drawableRequestBuilder.transform(transformationsArr);
            }
        }

        // If no option is set there is no builder, so the bare type request loads the URL.
        if (drawableRequestBuilder == null) {
            drawableTypeRequest.into(imageView);
        } else {
            drawableRequestBuilder.into(imageView);
        }
    }

}
