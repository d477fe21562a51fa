/*
 * Shows the privacy policy in a WebView and picks a Chinese or English page by locale. onCreate
 * registers with the activity stack, sets up the title, the back button and the WebView client,
 * and then loads the page. Links open inside the same WebView, except tel: links, which are handed
 * to the system.
 */
package com.melrenia.yxdwatch.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

import app.util.AppManager;
import app.util.WatchUtils;

/**
 * 隐私协议
 *
 */
public class PrivacyProtocolActivity extends Activity implements OnClickListener {
    private final String TAG = "PrivacyProtocolActivity";

    private Context context;

    private AppManager activityStack;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_protocol);
        context = this;
        activityStack = AppManager.getInstance();
        activityStack.addActivity(this);

        initTitleAndWebView();
        loadPolicyUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initTitleAndWebView() {
        TextView tvTitle = (TextView) findViewById(R.id.public_head_title);
        tvTitle.setText(getText(R.string.privacy_protocol_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.wv_privacy_protocol);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // For a null URL, returning false leaves the load to the WebView's default
                // handling.
                if (url == null) return false;
                try {
                    // A tel: link becomes an ACTION_VIEW intent; if starting it throws, returning
                    // true drops the link.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // Any other URL is loaded in this WebView, and returning true stops the default
                // handling from loading it a second time.
                webView.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 根据语系加载不同页面
     */
    private void loadPolicyUrl() {
        WebSettings settings = webView.getSettings();
        // JavaScript is turned on for the policy pages, and text zoom is fixed at 100 so the
        // system font size does not scale them.
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
        if (WatchUtils.isChineseLocale(context)) {
            webView.loadUrl("https://www.policyhost.example/yinsi_watch_zh_new.html");
        } else {
            webView.loadUrl("https://www.policyhost.example/yinsi_watch_en_new.html");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.public_head_back) {
            // Back calls finish() directly instead of going through an AppManager instance.
            finish();
        }
    }
}
