/*
 * Lets the user type or scan a server address, keeps it and an auto-open flag in the "SP" shared
 * preferences, and opens MyWebView with the address as the "url" extra. On create, init loads the
 * saved address and flag into the field and checkbox, and if the flag is on it starts MyWebView at
 * once. The scan button starts CameraTestActivity with request code 12, and the returned "Code"
 * extra replaces the field text. Checking the box saves the flag and the current address, and
 * visit saves the address before opening the web view.
 */
package com.evtetra;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.evtetra.R;
import com.evtetra.utility.scanner.CameraTestActivity;

public class MainActivity extends ActionBarActivity {

	private TextView visit;
	private EditText edittext;
	private TextView saomiao;
	private CheckBox tishi;

	/**
	 * Turns focus back on, because onCreate leaves the field unfocusable, then requests focus and
	 * forces the soft keyboard open for the field.
	 */
	public void selectedGetFocus(EditText field) {

		Log.e("///", "click");
		field.setEnabled(true);
		field.setFocusable(true);
		field.setFocusableInTouchMode(true);
		field.requestFocus();
		field.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(field, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.getSupportActionBar().hide();
		// Registers with the shared SysApplication instance, whose exit() is what MyWebView's quit
		// dialog calls.
		SysApplication.getInstance().addActivity(this);
		init();
		setEvent();
		// Runs after init and setEvent, so the field starts unable to take focus until
		// selectedGetFocus turns it back on.
		edittext.setFocusable(false);
	}

	private void init() {
		visit = (TextView) findViewById(R.id.visit);
		saomiao = (TextView) findViewById(R.id.scan2);
		tishi = (CheckBox) findViewById(R.id.tishi);
		edittext = (EditText) findViewById(R.id.input);
		// Falls back to the demo address when nothing has been saved yet.
		String url = savedUrl();
		// saveAutoOpen stores the flag as the text "true" or "false". Any other stored value
		// counts as off.
		boolean ischecked = autoOpen().equals("true");
		edittext.setText(url);
		tishi.setChecked(ischecked);
		// With auto-open on, the web view starts straight from onCreate, so this screen sits
		// beneath it and is shown again when that screen finishes.
		if (ischecked) {
			Intent intent = new Intent(MainActivity.this, MyWebView.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setEvent() {
		visit.setOnClickListener(new MyClickListen());
		edittext.setOnClickListener(new MyClickListen());
		saomiao.setOnClickListener(new MyClickListen());
		tishi.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			// Unchecking stores only the flag and leaves the saved address as it was.
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				saveAutoOpen(isChecked);
				if (isChecked) {
					saveUrl();
				}
			}
		});
		findViewById(R.id.llbai).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedGetFocus(edittext);
			}
		});
		// Taps on the field are passed to the llbai container's click, so both end in
		// selectedGetFocus.
		edittext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				findViewById(R.id.llbai).performClick();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A scan that returns no intent leaves the field unchanged.
		if (null != intent) {
			switch (requestCode) {
			// The 12 here matches the request code passed when the scanner is started.
			case 12: {
				edittext.setText(intent.getStringExtra("Code"));
				break;
			}
			}
		}
	}

	private class MyClickListen implements OnClickListener {

		public void onClick(View view) {
			if (view == visit) {
				// Blank input shows a toast and stops, so neither the address is saved nor the web
				// view opened.
				if (TextUtils.isEmpty(edittext.getText().toString())) {
					Toast.makeText(MainActivity.this, "请输入地址",
							Toast.LENGTH_SHORT).show();
					return;
				}
				saveUrl();
				Intent intent = new Intent(MainActivity.this, MyWebView.class);
				intent.putExtra("url", edittext.getText().toString());
				startActivity(intent);
			}
			if (view == saomiao) {
				startActivityForResult(
						new Intent(MainActivity.this, CameraTestActivity.class)
								.setFlags(12), 12);
			}
			if (view == edittext) {
				edittext.requestFocus();
				edittext.requestFocusFromTouch();
				InputMethodManager inputManager = (InputMethodManager) edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext, 0);
			}
		}

	}

	/**
	 * Stores whatever the field holds at that moment; commit writes synchronously before the web
	 * view is started.
	 */
	private void saveUrl() {
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("url", edittext.getText().toString());
		editor.commit();
	}

	private String savedUrl() {
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		return sp.getString("url", "http://demo.example");
	}

	/**
	 * The boolean becomes the text "true" or "false", which autoOpen reads back with "false" as
	 * the default.
	 */
	private void saveAutoOpen(boolean autoOpen) {
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("peizhi", autoOpen + "");
		editor.commit();
	}

	private String autoOpen() {
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		return sp.getString("peizhi", "false");
	}
}
