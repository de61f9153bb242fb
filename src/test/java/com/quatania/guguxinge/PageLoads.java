package com.quatania.guguxinge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records what each web view is asked to load (pages and bridge scripts), in order. Installed for all
 * tests (robolectric.properties), so that every test class runs in the same sandbox.
 */
@Implements(android.webkit.WebView.class)
public class PageLoads extends ShadowWebView {
    static final List<String> LOADS = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        LOADS.add(url);
        super.loadUrl(url, headers);
    }
}
