/*
 * Shows a title bar over a WebView with JavaScript enabled. onCreate asks getPageTitle and
 * getPageUrl once; by default they read the intent extras "customerNam" and "adverUrl". Subclasses
 * override both methods to show fixed pages instead.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.share.R;

/**
 * 网页：标题为 customerNam，WebView 加载 adverUrl。
 * 服务器页面（帮助、协议等）继承本类，覆盖 getPageTitle 和 getPageUrl。
 */
public class WebActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		// These hooks run inside onCreate, so an override must not rely on state that a subclass
		// sets after super.onCreate returns.
		titleTxt.setText(getPageTitle());
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getPageUrl());
	}

	/** 标题 */
	protected String getPageTitle() {
		return getIntent().getStringExtra("customerNam");
	}

	/** 网址 */
	protected String getPageUrl() {
		return getIntent().getStringExtra("adverUrl");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the whole screen; it does not step back through pages visited inside the
		// WebView.
		case R.id.backImg:
			finish();
			break;
		}
	}
}
