/*
 * Checks ApiManager's parameter building against the device profile fixed in setUp: common
 * parameters before the caller's own, URL encoding, repeated keys, and a KEY hash made from AID,
 * the pairs, APW and the current hour.
 */
package jp.co.tortetro.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.entity.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * KEY のハッシュ入力順と共通パラメータの規則
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

	private OriconApplication app;

	@Before
	public void setUp() {
		app = (OriconApplication) RuntimeEnvironment.getApplication();
		DeviceInfo info = app.getDeviceInfo();
		// The space tests encoding: it must appear as dev+1 in every parameter string.
		info.setDeviceId("dev 1");
		// A null subscribe id must still yield an empty SUBID= pair.
		info.setSubscribeId(null);
		info.setSimId("sim1");
		info.setDeviceModel("SO-01B");
		info.setDeviceOsVersion("15");
	}

	static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
			// Masking to 0..255 gives two lowercase hex digits per byte, e.g. byte -1 becomes ff
			// rather than ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Test
	public void keyHashesAidCommonAndOwnParametersInOrderThenApwAndHour() throws Exception {
		ApiManager manager = new ApiManager();
		manager.setCommonParam(app);
		manager.setParam("DC_CD", "A1");
		// TID is a common key, so this value is dropped and pairs keeps only TID=dev+1.
		manager.setParam("TID", "other");
		// 同じキーの値はそれぞれ組になり、空のリストは何も足さない
		manager.setParam("A", "x");
		manager.setParam("A", "y");
		manager.setParam("B", new ArrayList<String>());
		String hour = new SimpleDateFormat("yyMMddHH").format(new Date());

		// Hash input is AID + pairs (which already begin with &) + "&" + APW + "&" + the hour as
		// yyMMddHH at test time.
		String pairs = "&TID=dev+1&SUBID=&SIMID=sim1&TMODEL=SO-01B&TOS=15&VERSION=1&DC_CD=A1&A=x&A=y";
		String expected = sha1(ApiManager.AID + pairs + "&" + ApiManager.APW + "&" + hour);
		assertEquals(expected, manager.makeApiKey());
		assertEquals("KEY=" + expected + pairs, manager.getParamStr());
		assertTrue(manager.isCommonParam("SUBID"));
	}

	@Test
	public void makeParamStartsWithCommonKeysAndListsEveryValue() {
		ApiManager manager = new ApiManager();
		manager.setCommonParam(app);
		manager.setParam("A", "x y");
		manager.setParam("A", "z");
		String param = manager.makeParam();
		// makeParam places KEY after the common keys, whereas getParamStr puts it first.
		assertTrue(param, param.startsWith("?TID=dev+1&SUBID=&SIMID=sim1&TMODEL=SO-01B&TOS=15&VERSION=1&KEY="));
		assertTrue(param, param.endsWith("&A=x+y&A=z"));
	}
}
