package com.evtetra.webclient;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the site's links inside the app's web view.
 */
public class DefaultWebViewClientClient extends WebViewClient {

	public DefaultWebViewClientClient(Activity activity, WebView webView) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
