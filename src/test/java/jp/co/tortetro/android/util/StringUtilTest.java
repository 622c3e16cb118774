/*
 * Checks StringUtil's URL keying and its version comparison. The expected common-key query is
 * taken from ApiManager.getParamStr after setCommonParam, with device id dev1 set first. The tests
 * therefore follow whatever parameters ApiManager builds and do not hard-code them.
 */
package jp.co.tortetro.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.co.tortetro.android.api.ApiManager;
import jp.co.tortetro.android.app.OriconApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * URL への共通キー付与とバージョン比較の規則
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	private OriconApplication app;
	private String keyed;

	@Before
	public void setUp() {
		app = (OriconApplication) RuntimeEnvironment.getApplication();
		app.getDeviceInfo().setDeviceId("dev1");
		ApiManager manager = new ApiManager();
		manager.setCommonParam(app);
		keyed = manager.getParamStr();
	}

	@Test
	public void urlWithoutQueryGetsCommonKeysAsItsQuery() {
		assertEquals("http://h/p?" + keyed, StringUtil.getUrlAddKeyStr(app, "http://h/p"));
	}

	@Test
	public void queryKeepsOwnPairsAndDropsCommonOnesAndBareWords() {
		// TID and KEY count as common keys and are replaced, and the bare word flag is dropped;
		// only DC_CD=1 is kept, placed after the common keys.
		assertEquals("http://h/p?" + keyed + "&DC_CD=1",
				StringUtil.getUrlAddKeyStr(app, "http://h/p?TID=old&DC_CD=1&KEY=x&flag"));
	}

	@Test
	public void twoQuestionMarksOrNoUrlGiveNull() {
		// More than one '?' in the URL, or an empty string, gives null rather than a URL.
		assertNull(StringUtil.getUrlAddKeyStr(app, "http://h/p?a=1?b=2"));
		assertNull(StringUtil.getUrlAddKeyStr(app, ""));
	}

	@Test
	public void versionsCompareAsDigitsOnlyWhenBothMatchThePattern() {
		assertTrue(StringUtil.checkVersionPattern("1.2.3"));
		assertTrue(StringUtil.checkVersionPattern("1.2.3.6"));
		assertTrue(StringUtil.checkVersionPattern("15"));
		assertFalse(StringUtil.checkVersionPattern("1.2"));
		assertFalse(StringUtil.checkVersionPattern("1.2.3.7"));
		// A newer second argument gives UPPER_VESION and an older one gives UNDER_VERSION.
		assertEquals(StringUtil.UPPER_VESION, StringUtil.compareVersion("1.2.3", "1.2.4"));
		assertEquals(StringUtil.UPPER_VESION, StringUtil.compareVersion("1.2.10", "1.3.0"));
		assertEquals(StringUtil.UNDER_VERSION, StringUtil.compareVersion("2", "1"));
		assertEquals(StringUtil.EQUAL_VERSION, StringUtil.compareVersion("3", "3"));
		// A version that fails the pattern, such as 1.x, gives NOT_DETERMIND whatever the other
		// one is.
		assertEquals(StringUtil.NOT_DETERMIND, StringUtil.compareVersion("1.x", "1"));
	}
}
