/*
 * Shows the server's mobile site after first checking that the address answers like the expected
 * server. onCreate turns the "url" extra into an address ending in "/mobile/", then a background
 * thread reads data/evtetra.txt below it and posts 1 or -1 to handler on the main thread. On 1 the
 * page is loaded; on -1 an error dialog appears whose button finishes this screen so the address
 * can be changed. Back walks page history first, then offers a quit dialog that calls
 * SysApplication's exit().
 */
package com.evtetra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.evtetra.R;
import com.evtetra.jstoandroid.JavaScriptObject;
import com.evtetra.webclient.DefaultWebViewClientClient;
import com.evtetra.zujian.MyDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyWebView extends Activity {

	private WebView webView;
	private String url;
	private TextView close;
	private TextView peizhi;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().hide();
		setContentView(R.layout.secondview);
		SysApplication.getInstance().addActivity(this);
		webView = findViewById(R.id.webview);
		close = findViewById(R.id.finish);
		peizhi = findViewById(R.id.peizhi);
		findViewById(R.id.linebar).setVisibility(View.GONE);
		url = getIntent().getStringExtra("url");
		if (url.startsWith("http://") || url.startsWith("https://")) {
			url = url + "/mobile/";
		} else {
			url = "http://" + url + "/mobile/";
		}
		
		// The network read runs off the main thread and reports only through handler, which
		// touches the views.
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							url + "data/evtetra.txt").openConnection();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					String line;
					StringBuffer sb = new StringBuffer();
					// Lines are joined without separators, so "evtetra" followed by a newline still
					// matches. Empty or any other content fails.
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					conn.disconnect();
					if (!"evtetra".equals(sb.toString())) {
						handler.sendEmptyMessage(-1);
						return;
					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			};
		}.start();
		// The thread starts first, but its message can only be handled on the main thread after
		// onCreate returns, so these settings are in place before loadUrl.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.addJavascriptInterface(new JavaScriptObject(MyWebView.this),
				"myObj");

		webView.setWebViewClient(new DefaultWebViewClientClient(MyWebView.this,
				webView));
		setclick();
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * use the WebView and dialogs.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
			{
				MyDialog.Builder builder = new MyDialog.Builder(MyWebView.this);
				builder.setMessage("亲，您的登录地址设置有误!\n请重新设置!");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Dismissing the dialog also finishes this screen through the
								// peizhi button.
								peizhi.performClick();
							}
						});
				builder.create().show();
				break;
			}
			case 1:
				webView.loadUrl(url);
				break;
			default:
				break;
			}
		};
	};

	private void setclick() {
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showdialog();
			}
		});
		peizhi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing returns to the screen that started this one, where the address can be
				// edited.
				MyWebView.this.finish();
			}
		});
	}

	private void showdialog() {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setMessage("是否退出应用");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SysApplication.getInstance().exit();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first. Otherwise the quit dialog is shown, and back is
		// kept from super so that this screen stays behind the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showdialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
  
}
