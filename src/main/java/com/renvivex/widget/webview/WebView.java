/*
 * Extends the platform WebView so that JavaScript is on and an internal WebViewClient is installed
 * at construction. A client passed to setWebViewClient is only stored, and each callback the
 * internal client overrides hands the event to it when present. Page starts are also used to add
 * the view's pixel width and display density to the URL as query parameters, reloading the page
 * when they are missing.
 */
package com.renvivex.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

public class WebView extends android.webkit.WebView {
    /**
     * Read in init, so setDebug must be called before a view is constructed to affect it; shared
     * by all instances.
     */
    private static boolean debug = false;
    /**
     * Lets the body of init run only once per instance.
     */
    private boolean inited = false;
    private WebViewClient webViewClient = null;

    public WebView(Context context) {
        super(context);
        init();
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Deprecated
    public WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    public static void setDebug(boolean b) {
        debug = b;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The platform keeps MyClient; the given client, or null to stop forwarding, is only
        // stored and then called from MyClient's callbacks.
        this.webViewClient = client;
    }

    private void init() {
        if (!inited) {
            getSettings().setJavaScriptEnabled(true);
            // Calls super so the override above, which only stores its argument, is bypassed.
            super.setWebViewClient(new MyClient());
            if (debug) {
                // This static switch applies to every WebView in the process, not just this one.
                setWebContentsDebuggingEnabled(debug);
            }
            inited = true;
        }
    }

    /**
     * Callbacks that return a value give back the stored client's result and skip the default; the
     * others call the stored client first and then the default.
     */
    private class MyClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            if (webViewClient != null) {
                return webViewClient.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            // getWidth is in pixels and is 0 if the view has not been laid out yet; density is the
            // display scale factor, such as 2.0.
            int width = view.getWidth();
            float radio = getResources().getDisplayMetrics().density;

            if (webViewClient != null) {
                // The stored client is told of this start before any reload, so it sees a start
                // for both the original and the rewritten URL.
                webViewClient.onPageStarted(view, url, favicon);
            }
            // The check matches the text anywhere in the URL. With width 720 and density 2.0,
            // "page?a=1" becomes "page?a=1&cbswidth=720&cbsratio=2.000000" and "page" becomes
            // "page?cbswidth=720&cbsratio=2.000000"; %f uses the default locale, so the decimal
            // separator follows it.
            if (!url.contains("cbswidth")) {
                view.loadUrl(url.contains("?") ? String.format("%s&cbswidth=%s&cbsratio=%f", url, width, radio) : String.format("%s?cbswidth=%s&cbsratio=%f", url, width, radio));
            } else {
                // Only a URL that already carries the parameter reaches the default onPageStarted.
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            if (webViewClient != null) {
                webViewClient.onPageFinished(view, url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            if (webViewClient != null) {
                webViewClient.onLoadResource(view, url);
            }
            super.onLoadResource(view, url);
        }

        @Deprecated
        @Override
        public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
            if (webViewClient != null) {
                // Covers only this URL-based overload; when a client is set, its response is
                // returned and the default is not consulted.
                return webViewClient.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }


        @Deprecated
        @Override
        public void onTooManyRedirects(android.webkit.WebView view, Message cancelMsg, Message continueMsg) {
            if (webViewClient != null) {
                webViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
            }
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            if (webViewClient != null) {
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
            if (webViewClient != null) {
                webViewClient.onFormResubmission(view, dontResend, resend);
            }
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
            if (webViewClient != null) {
                webViewClient.doUpdateVisitedHistory(view, url, isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
            if (webViewClient != null) {
                webViewClient.onReceivedSslError(view, handler, error);
            }
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedClientCertRequest(android.webkit.WebView view, ClientCertRequest request) {
            if (webViewClient != null) {
                webViewClient.onReceivedClientCertRequest(view, request);
            }
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedHttpAuthRequest(android.webkit.WebView view, HttpAuthHandler handler, String host, String realm) {
            if (webViewClient != null) {
                webViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
            if (webViewClient != null) {
                // When a client is set, its answer alone decides whether the host takes the key
                // event instead of the page.
                return webViewClient.shouldOverrideKeyEvent(view, event);
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Deprecated
        @Override
        public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
            if (webViewClient != null) {
                webViewClient.onUnhandledKeyEvent(view, event);
            }
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public void onUnhandledInputEvent(android.webkit.WebView view, InputEvent event) {
            if (webViewClient != null) {
                webViewClient.onUnhandledInputEvent(view, event);
            }
            super.onUnhandledInputEvent(view, event);
        }

        @Override
        public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
            if (webViewClient != null) {
                webViewClient.onScaleChanged(view, oldScale, newScale);
            }
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedLoginRequest(android.webkit.WebView view, String realm, String account, String args) {
            if (webViewClient != null) {
                webViewClient.onReceivedLoginRequest(view, realm, account, args);
            }
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }
}
