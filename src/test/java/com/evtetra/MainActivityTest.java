/*
 * Robolectric tests of the start screen, run through its real views and its "SP" preferences file.
 * JUnit builds a new instance for each test, so every test launches its own MainActivity from the
 * field initialisers. launch() is called again inside tests to check what a fresh start reads from
 * saved preferences. The scan test drives CameraTestActivity with hand-made frames and feeds its
 * result back to the start screen.
 */
package com.evtetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetra.utility.scanner.CameraTestActivity;
import com.example.evtetra.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Field order matters: input and sp use the activity launched here.
	 */
	private MainActivity main = launch();
	private EditText input = (EditText) main.findViewById(R.id.input);
	private SharedPreferences sp = main.getSharedPreferences("SP", Activity.MODE_PRIVATE);

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsSavedOrDefaultAddress() {
		// With nothing saved, the field shows the default address and the box starts unchecked.
		assertEquals("http://demo.example", text(main, R.id.input));
		assertFalse(((CheckBox) main.findViewById(R.id.tishi)).isChecked());
		assertEquals("访问", text(main, R.id.visit));
		assertEquals("扫一扫", text(main, R.id.scan2));
	}

	@Test
	public void visitSavesAndOpensAddressButNotAnEmptyOne() {
		// An empty address only shows a toast. It starts no screen and stores no "url".
		input.setText("");
		main.findViewById(R.id.visit).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(sp.contains("url"));

		input.setText("127.0.0.1:8000");
		main.findViewById(R.id.visit).performClick();
		assertEquals("127.0.0.1:8000", sp.getString("url", null));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("127.0.0.1:8000", intent.getStringExtra("url"));
		// A second, fresh launch shows the address that the visit click saved.
		assertEquals("127.0.0.1:8000", text(launch(), R.id.input));
	}

	@Test
	public void autoOpenFollowsTheBox() {
		// The address is typed but visit is never pressed. Ticking the box alone stores "true"
		// under "peizhi", and the next launch opens MyWebView with that address.
		input.setText("site.example");
		((CheckBox) main.findViewById(R.id.tishi)).setChecked(true);
		assertEquals("true", sp.getString("peizhi", null));
		Intent intent = shadowOf(launch()).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("site.example", intent.getStringExtra("url"));

		((CheckBox) main.findViewById(R.id.tishi)).setChecked(false);
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void scanFillsTheFieldWithTheCodeRead() throws Exception {
		main.findViewById(R.id.scan2).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		CameraTestActivity scanner = Robolectric.buildActivity(CameraTestActivity.class, scan)
				.setup().get();
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		// The buffer has YUV 4:2:0 size for a 640x480 preview: 640*480 luma bytes plus half as
		// many chroma bytes. An all-zero frame holds no code, so the scanner keeps running.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(scanner.isFinishing());

		BitMatrix code = new QRCodeWriter().encode("http://scan.example", BarcodeFormat.QR_CODE,
				300, 300);
		// Paints the Y plane white and copies the 300x300 QR matrix into its top-left corner as
		// black pixels. For example, i = 640*5+10 maps to matrix column 10, row 5.
		for (int i = 0; i < 640 * 480; i++) {
			frame[i] = i % 640 < 300 && i < 640 * 300 && code.get(i % 640, i / 640) ? 0 : (byte) 255;
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scanner.isFinishing());
		shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		assertEquals("http://scan.example", text(main, R.id.input));

		// A cancelled result with no data leaves the field unchanged.
		shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("http://scan.example", text(main, R.id.input));
	}

	@Test
	public void tappingTheFieldFocusesIt() {
		// The field is not focusable until it is tapped, and the tap also gives it focus.
		assertFalse(input.isFocusable());
		input.performClick();
		assertTrue(input.isFocusable());
		assertTrue(input.hasFocus());
	}
}
