/*
 * Robolectric tests of the web screen against a real local HTTP server that serves the site's
 * check file. open() starts MyWebView the way MainActivity does, then polls until the screen
 * either loads a page or shows a dialog. The tests cover the check outcomes, the quit dialog, key
 * handling, the settings button, the script interface and in-view link loading. server is started
 * before each test and stopped after it.
 */
package com.evtetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtetra.jstoandroid.JavaScriptObject;
import com.example.evtetra.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

	/**
	 * The body served as the check file. Tests change it before calling open() to make the check
	 * fail.
	 */
	private String checkFile = "evtetra\n";
	private HttpServer server;
	private String site;
	private MyWebView activity;
	private WebView webView;
	private ShadowWebView web;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port. site is host:port with no scheme, which is
		// the form the start screen passes.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobile/data/evtetra.txt", exchange -> {
			// The length is a character count, which equals the byte count only because the text
			// is ASCII.
			exchange.sendResponseHeaders(200, checkFile.length());
			exchange.getResponseBody().write(checkFile.getBytes());
			exchange.close();
		});
		server.start();
		site = "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Opens the screen as MainActivity does and waits for the site check's answer. */
	private void open() {
		activity = Robolectric.buildActivity(MyWebView.class, new Intent(
				RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("url", site))
				.setup().get();
		webView = activity.findViewById(R.id.webview);
		web = shadowOf(webView);
		// Polls at most 500 times, 10 ms apart, so about 5 seconds in all. Idling the main looper
		// on each pass lets queued main-thread work run.
		for (int i = 0; i < 500 && web.getLastLoadedUrl() == null
				&& ShadowDialog.getLatestDialog() == null; i++) {
			LockSupport.parkNanos(10000000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static Dialog dialog(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		return dialog;
	}

	@Test
	public void siteLoadsWhenItsCheckFileSaysEvtetra() {
		open();
		assertEquals("http://" + site + "/mobile/", web.getLastLoadedUrl());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void secureAddressKeepsItsScheme() {
		site = "https://" + site;
		open();
		assertEquals(site + "/mobile/", ReflectionHelpers.getField(activity, "url"));
	}

	@Test
	public void wrongCheckFileOrNoAnswerShowsErrorThatReturnsToMainScreen() {
		checkFile = "other";
		// The first pass gets the wrong file content. The server is then stopped, so the second
		// pass gets no answer at all. Both passes must show the same error, and its button closes
		// the screen.
		for (int i = 0; i < 2; i++) {
			open();
			assertNull(web.getLastLoadedUrl());
			dialog("亲，您的登录地址设置有误!\n请重新设置!").findViewById(R.id.positiveButton)
					.performClick();
			assertTrue(activity.isFinishing());
			// Clears the recorded dialog so the next open() waits for a new one instead of seeing
			// this one.
			ShadowDialog.reset();
			server.stop(0);
		}
	}

	@Test
	public void quitClosesEveryScreenOrOnlyTheDialog() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		open();
		activity.findViewById(R.id.finish).performClick();
		Dialog dialog = dialog("是否退出应用");
		// The negative button closes only the dialog. The positive one finishes both this screen
		// and the earlier MainActivity.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.finish).performClick();
		dialog("是否退出应用").findViewById(R.id.positiveButton).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(main.isFinishing());
	}

	private void key(int code) {
		// Sends a full press, down then up, in case the screen acts on only one of the two events.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void backGoesBackAPageElseAsksToQuit() {
		open();
		web.setCanGoBack(true);
		// The volume key must cause neither a goBack nor a dialog. Back with history goes back
		// exactly one page.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, web.getGoBackInvocations());
		assertNull(ShadowDialog.getLatestDialog());

		web.setCanGoBack(false);
		// With no history, back asks to quit but does not finish the screen on its own.
		key(KeyEvent.KEYCODE_BACK);
		dialog("是否退出应用");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void settingsClosesTheScreen() {
		open();
		activity.findViewById(R.id.peizhi).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageScriptClosesTheScreen() {
		open();
		((JavaScriptObject) web.getJavascriptInterface("myObj")).fun1FromAndroid();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksOpenInsideTheWebView() {
		open();
		String page = "http://" + site + "/mobile/page.html";
		// Returning true with the URL loaded in the same view means the link stays inside the app.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, page));
		assertEquals(page, web.getLastLoadedUrl());
	}
}
