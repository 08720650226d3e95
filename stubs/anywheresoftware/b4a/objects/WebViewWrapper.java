// Stand-in for the app's runtime, which no registry serves: written from the calls in this app's code.
package anywheresoftware.b4a.objects;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import anywheresoftware.b4a.BA;

/** A WebView whose client raises <event>_overrideurl (its answer decides) and <event>_pagefinished. */
public class WebViewWrapper extends ViewWrapper<WebView> {
    public void Initialize(final BA ba, String eventName) {
        final String event = eventName.toLowerCase(BA.cul);
        final WebView w = new WebView(ba.context);
        w.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return Boolean.TRUE.equals(ba.raiseEvent(w, event + "_overrideurl", url));
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                ba.raiseEvent(w, event + "_pagefinished", url);
            }
        });
        setObject(w);
    }
    public void LoadUrl(String url) {
        getObject().loadUrl(url);
    }
    public void Back() {
        getObject().goBack();
    }
}
