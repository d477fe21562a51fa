/*
 * Shows the user agreement page in a WebView, picking the Chinese or English page by locale, and
 * keeps navigation inside that WebView except for tel: links.
 */
package com.melrenia.yxdwatch.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

import app.util.AppManager;
import app.util.WatchUtils;

public class UserProtocolActivity extends Activity implements View.OnClickListener {
	WebView webView;
	private final String tag = "UserProtocolActivity";
	private Context context;
	private AppManager activityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		context = this;
		activityManager = AppManager.getInstance();
		activityManager.addActivity(this);
		initViews();
		loadProtocolPage();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		((TextView) findViewById(R.id.public_head_title)).setText(getText(R.string.user_protocol_title));
		findViewById(R.id.public_head_back).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.wv_privacy_protocol);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null)
					return false;
				try {
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return true;
				}
				// Any other URL is loaded into this same WebView, and returning true stops the
				// WebView from loading it a second time itself.
				webView.loadUrl(url);

				return true;
			}
		});
	}

	private void loadProtocolPage() {
		WebSettings settings = webView.getSettings();
		// JavaScript is enabled and text zoom is fixed at 100 percent, so the system font scale
		// does not resize the page.
		settings.setJavaScriptEnabled(true);
		settings.setTextZoom(100);
		if (WatchUtils.isChineseLocale(context))
			webView.loadUrl("http://www.watch-vendor.example/user_protocol_zh.html");
		else
			webView.loadUrl("http://www.watch-vendor.example/user_protocol_en.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			// Back calls finish directly instead of removing the screen through AppManager as the
			// other setting screens do.
			finish();
			break;
		}
	}
}
