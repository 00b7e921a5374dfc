/*
 * Runs a camera preview and tries to read a barcode from each preview frame until one succeeds.
 * onCreate opens the camera, caches its preview size and registers this class for frames before
 * the preview surface exists. surfaceCreated then attaches the surface and starts the preview.
 * onPreviewFrame hands each frame to ZXing, and the first frame it reads ends the screen with the
 * text as its result. onDestroy releases the camera.
 */
package com.evtetra.utility.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the camera's preview and reads its frames until one holds a code. The code's text goes
 * back as the "Code" extra.
 */
public class CameraTestActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private Camera.Size size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
		camera = Camera.open();
		// The size is read once here and used for every frame, so it must match the size the
		// frames really have.
		size = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// Without a display the preview never starts, so the screen closes with no result set.
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		try {
			// The luminance source reads the first width*height bytes of the frame, which is the Y
			// plane of a YUV 4:2:0 buffer. For 640x480 that is 307200 of the 460800 bytes.
			String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false)))).getText();
			// Stops more frames from arriving, so a second read cannot set the result again while
			// finish is pending.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("Code", code));
			finish();
		} catch (NotFoundException e) {
			// No code in this frame: the next one is read.
		}
	}

	@Override
	protected void onDestroy() {
		// The callback is removed before the camera is released, so no frame is delivered to a
		// closing activity.
		camera.setPreviewCallback(null);
		camera.release();
		super.onDestroy();
	}
}
