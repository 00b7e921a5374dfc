/*
 * Exposes one method to page JavaScript that finishes the activity hosting the page.
 */
package com.evtetra.jstoandroid;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class JavaScriptObject {
	Activity mContxt;

	public JavaScriptObject(Activity mContxt) {
		this.mContxt = mContxt;
	}
	@JavascriptInterface
	public void fun1FromAndroid() {
		mContxt.finish();
	}

}
