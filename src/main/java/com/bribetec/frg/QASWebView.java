/*
 * A WebViewClient with default behaviour; its constructor ignores the activity passed in.
 */
package com.bribetec.frg;

import android.webkit.WebViewClient;

public class QASWebView extends WebViewClient {

	public QASWebView(MainActivity mainActivity) {
	}
}
