/*
 * Shows a URL in a WebView placed in TitledActivity's titled screen, with JavaScript on and
 * navigation kept inside the view. The intent's title is shown, and when it is empty the page
 * title reported by the chrome client fills the bar instead. Back walks the page history before
 * leaving, and the WebView is destroyed with the activity.
 */
package com.veldania.souyue.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veldania.souyue.live.R;

/**
 * A web page under a title bar; with no title given, the page's own title is shown.
 */
public class CommonWebActivity extends TitledActivity {
    private WebView webView;

    public static void invoke(Context ctx, String url, String title) {
        start(ctx, new Intent(ctx, CommonWebActivity.class).putExtra("url", url).putExtra("title", title));
    }

    /** From an Activity the page is started for a result with requestCode. */
    public static void invoke(Context ctx, String url, String title, int requestCode) {
        // Only an Activity can receive a result, so other contexts fall back to a plain start and
        // requestCode is dropped.
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(new Intent(ctx, CommonWebActivity.class)
                    .putExtra("url", url).putExtra("title", title), requestCode);
        } else {
            invoke(ctx, url, title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String title = getIntent().getStringExtra("title");
        webView = new WebView(this);
        setScreen(title).addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title is read once from the intent, so a given title is never replaced by later
                // page titles.
                if (TextUtils.isEmpty(title)) {
                    ((TextView) findViewById(R.id.live_screen_title)).setText(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView. It must not be touched after this.
        webView.destroy();
        super.onDestroy();
    }
}
