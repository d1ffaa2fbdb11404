/*
 * Dialog holding a WebView for one URL, which loads only when startLoading is called; cancelling
 * reports failure 205 to the listener.
 */
package com.ralrotia.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrotia.core.SQResultListener;

/**
 * 充值页面：全屏对话框中的 WebView；返回键关闭页面时通知监听者
 */
public class PayWebDialog extends Dialog {
    private final String url;
    private final WebView webView;

    public PayWebDialog(Context context, int theme, String url, final SQResultListener listener) {
        super(context, theme);
        this.url = url;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Runs on cancel, as from the back key, but not on a plain dismiss, so closing the dialog
        // in code sends no result.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onFailture(205, "充值页面已关闭");
                }
            }
        });
    }

    public void startLoading() {
        webView.loadUrl(url);
    }
}
