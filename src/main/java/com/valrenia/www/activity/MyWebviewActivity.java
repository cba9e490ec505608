/*
 * Shows a web page whose address comes in the WEBURL intent extra, in a CustomerWebView with a
 * title bar. Each page title the WebChromeClient receives is written into the title bar. The web
 * view's confirm callback closes the screen, and its tips callback copies the URL it gets to the
 * clipboard and shows a centred toast. The back button also finishes the activity.
 */
package com.valrenia.www.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.customerview.CustomerWebView;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;

public class MyWebviewActivity extends CheckLoginActivity {
	/**
	 * Intent extra key under which callers pass the URL to load.
	 */
	public static final String WEBURL = "weburl";
	private CustomerWebView webView ;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_webview);
		webView = (CustomerWebView) findViewById(R.id.myWebView);
		WebChromeClient chromeClient = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The title bar view is looked up each time a new page title arrives.
				TextView textView = (TextView) findViewById(R.id.ttgwm_title);
				textView.setText(title);
			}
		};
		webView.setWebChromeClient(chromeClient);
		webView.loadUrl(getIntent().getStringExtra(WEBURL));
		webView.setOnConfirmListener(new CustomerWebView.ConfirmListener() {
			@Override
			public void onConfirm() {
				MyWebviewActivity.this.finish();
			}

			@Override
			public void onTips(String url) {
				//复制下来的url到粘贴板
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(url);
				ToastUtil.showAtCenter(MyWebviewActivity.this,"apk下载链接已经复制到粘贴板了，请打开浏览器下载app");
			}
		});
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyWebviewActivity.this.finish();
			}
		});

		// Colours the status bar and switches it to light mode to match the header.
		StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
		StatusBarUtils.StatusBarLightMode(this);
	}
}
