/*
 * Starts P001000 by explicit class name and checks that its WebView both targets the fixed page
 * and reports a 200 status for it on screen.
 */
package jp.co.tortetro.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;

/**
 * アプリのどの Intent も開かない画面: 開けば固定アドレスのページを、端末のプロキシ設定を通して読み込む
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = standin.DeviceApplication.class)
public class P001000Test {

	@Test
	public void opensAndLoadsItsPage() {
		Host host = new Host();
		host.start(new Intent().setClassName(host.app, P001000.class.getName()));
		assertTrue(host.top() instanceof P001000);
		assertEquals("http://203.0.113.10:10304/other/registInfoSample.html", host.webUrl());
		// webUrl shows only the requested URL; this screen line confirms the load actually
		// finished with status 200.
		assertTrue(host.screen().contains("page: 200 http://203.0.113.10:10304/other/registInfoSample.html"));
	}
}
