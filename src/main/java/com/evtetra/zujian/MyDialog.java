/*
 * Builds a dialog with no window title from the app's dialog layout. Builder writes each title,
 * message and button straight into views of the already-inflated dialog, so create() only hands
 * back the same instance. Each setter marks its view visible. A button tap forwards the dialog and
 * the matching DialogInterface button constant to the caller's listener.
 */
package com.evtetra.zujian;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.evtetra.R;

/**
 * The app's dialog: a title, a message and the buttons that were set.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view is set in the constructor, so the Builder can find its views
		// immediately after creating the dialog.
		setContentView(R.layout.dialog);
	}

	public static class Builder {
		private MyDialog dialog;

		public Builder(Context context) {
			dialog = new MyDialog(context);
		}

		public Builder setTitle(String title) {
			show(R.id.title, title);
			return this;
		}

		public Builder setMessage(String message) {
			show(R.id.message, message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			button(R.id.positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			button(R.id.negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
			return this;
		}

		/**
		 * Calling the setters after create() still changes this same dialog.
		 */
		public MyDialog create() {
			return dialog;
		}

		private TextView show(int id, String text) {
			TextView view = dialog.findViewById(id);
			view.setText(text);
			view.setVisibility(View.VISIBLE);
			return view;
		}

		private void button(int id, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			show(id, text).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tap does not dismiss the dialog. The listener has to do that, and it
					// must not be null.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
