/*
 * Taps trial-listening links and drives the player with Host clicks and simulated time. The tests
 * check the title, counter and list contents, and which audio and list requests reached the store
 * server. trial adds an extra trial list to the server's catalogue when one is missing. requests
 * counts logged requests by prefix and fragment. A player left running would keep its task going
 * into the next test, so tearDown presses stop when the player is still shown.
 */
package jp.co.tortetro.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.tortetro.android.CarrierSettlementWebView;
import jp.co.tortetro.android.R;
import jp.co.tortetro.android.topmenu.P000000;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DeviceApplication;
import standin.Host;
import standin.StoreServer;

/**
 * 試聴: ページの試聴リンクからプレイヤーが曲の情報と音源を店舗サーバから取り、再生し、ボタンで動く。
 * 音源の長さは届いたバイト数で決まる (M100 は 30 秒、M201 は 25 秒)。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class AuditionPlayerTest {

	private static final String ONE_TRACK = "http://127.0.0.1:18080/que/detail_audio.php?DC_CD=D100&MT_TYPE=1";
	/** M100, M201 と、サーバにない M999 */
	private static final String TRIAL_LIST = "http://127.0.0.1:18080/que/continuous_audio.php?CTRIAL_KEY=T100";

	private Host host;
	private StoreServer server;

	@Before
	public void setUp() {
		host = new Host();
		host.launch();
		server = StoreServer.get();
		server.requests.clear();
	}

	/** 再生中のまま終えると、試聴タスクが次のテストまで回り続ける */
	@After
	public void tearDown() {
		if (view("audio_player").isShown()) {
			host.click("playstopbutton");
		}
	}

	private View view(String name) {
		// Finds a view on the top activity by its resource name, so tests can refer to ids as
		// strings.
		return host.top().findViewById(host.app.getResources().getIdentifier(name, "id", host.app.getPackageName()));
	}

	/** 目録にない試聴リストを足す (サーバを起こし直すと目録は読み直される) */
	private String trial(String json) throws Exception {
		// The JSON may use unquoted keys and single quotes. It is added only when its CTRIAL_KEY
		// is not already in the catalogue, so running twice does not add it twice.
		JSONObject trial = new JSONObject(json);
		if (server.find("trials", "CTRIAL_KEY", trial.getString("CTRIAL_KEY")) == null) {
			server.catalogue.getJSONArray("trials").put(trial);
		}
		// Returns the trial list link with T100 replaced by the new key.
		return TRIAL_LIST.replace("T100", trial.getString("CTRIAL_KEY"));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private int requests(String start, String part) {
		// Counts logged requests that start with the given prefix and contain the given fragment
		// anywhere in their query.
		int n = 0;
		for (String request : server.requests) {
			if (request.startsWith(start) && request.contains(part)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void oneTrackPlaysToTheEndAndThePlayerHides() throws Exception {
		host.tap(ONE_TRACK);
		assertTrue(view("audio_player").isShown());
		assertEquals("はじまりの歌", text("title"));
		assertEquals("試験楽団", text("artist"));

		// 31 seconds passes the end of the 30-second M100, so the player should close by itself
		// without an error dialog.
		host.advance(31);
		assertFalse(view("audio_player").isShown());
		assertTrue(host.visibleDialogs().isEmpty());
		assertEquals(1, requests("/audio/audio.php?KEY=", "&DC_CD=M100&MT_TYPE=1&DRM_KBN=0&TRIAL_KBN=10&"));
	}

	@Test
	public void trialListShowsTheCounterAndNextAndPreviousMove() throws Exception {
		host.tap(TRIAL_LIST);
		// T100 lists three tracks, so the counter starts at 1 of 3 and the previous button is
		// hidden on the first track.
		assertEquals(" (1/3)", text("player_header_counter"));
		assertEquals("はじまりの歌", text("title"));
		assertFalse(view("prev_button").isShown());

		host.click("next_button");
		assertEquals(" (2/3)", text("player_header_counter"));
		assertEquals("一曲目", text("title"));

		host.click("prev_button");
		assertEquals(" (1/3)", text("player_header_counter"));
		assertEquals("はじまりの歌", text("title"));
		// リストは 1 度だけ取り、前後の移動では取り直さない
		assertEquals(1, requests("/api/ctrialinfo.php?KEY=", "&CTRIAL_KEY=T100"));
	}

	@Test
	public void aTrackTheServerLacksIsRemovedAndTheRestPlays() throws Exception {
		host.tap(TRIAL_LIST);
		// 30 seconds ends M100, so M201 is now playing.
		host.advance(30);
		assertEquals("一曲目", text("title"));

		// 26 more seconds ends the 25-second M201. M999 is then requested, found missing and
		// dropped, leaving nothing more to play.
		host.advance(26);
		assertEquals(1, requests("/audio/audio.php?KEY=", "&DC_CD=M999&"));
		assertFalse(view("audio_player").isShown());
		assertTrue(host.visibleDialogs().isEmpty());
		// The list shrinks from 3 to 2 once M999 is removed.
		assertEquals(2, ((ListView) view("audition_music_list")).getAdapter().getCount());
		// ジャケットは http://music.example:18080 (hosts ファイルでこのマシン) から
		assertTrue(server.requests.contains("/img/C999.jpg?"));
	}

	@Test
	public void aMissingTrackInTheMiddleDropsOutAndTheNextOnePlays() throws Exception {
		host.tap(trial("{CTRIAL_KEY:'T200',items:[{MUSIC_CD:'M201',MT_TYPE:'2',TITLE:'一曲目'},"
				+ "{MUSIC_CD:'M999',MT_TYPE:'1',TITLE:'消えた歌'},{MUSIC_CD:'M202',MT_TYPE:'2',TITLE:'二曲目'},"
				+ "{MUSIC_CD:'M100',MT_TYPE:'1',TITLE:'はじまりの歌'}]}"));
		// 25 seconds ends M201. M999 is skipped, so M202 plays, shown as 2 of 3 because the
		// counter leaves out the dropped track.
		host.advance(25);
		assertEquals("二曲目", text("title"));
		assertEquals(" (2/3)", text("player_header_counter"));
		assertEquals(3, ((ListView) view("audition_music_list")).getAdapter().getCount());

		// 28 more seconds is enough for M202 to end and M100, the last entry, to start.
		host.advance(28);
		assertEquals("はじまりの歌", text("title"));
		assertEquals(" (3/3)", text("player_header_counter"));
	}

	@Test
	public void anEmptyTrialListEndsWithTheResponseError() throws Exception {
		// An empty items array must end in the response error, with no player shown.
		host.tap(trial("{CTRIAL_KEY:'T000',items:[]}"));
		assertFalse(view("audio_player").isShown());
		String dialog = Host.describe(host.visibleDialogs().get(0));
		assertTrue(dialog, dialog.contains("試聴情報の応答が不正です。"));
	}

	/** ジャケットが一度取れなくても (サーバが止まっていた)、同じ曲をもう一度出すと取り直す */
	@Test
	public void aJacketThatFailedOnceIsFetchedAgain() throws Exception {
		host.tap(ONE_TRACK);
		// The server stops while the first track plays, so the jacket cannot be fetched. start
		// returns a new instance, which is why server is reassigned.
		StoreServer.stop();
		try {
			host.advance(31);
		} finally {
			server = StoreServer.start();
		}
		// Showing the same track again must request the jacket again instead of remembering the
		// failure.
		host.tap(ONE_TRACK);
		host.click("playstopbutton");
		assertTrue(server.requests.contains("/img/C100.jpg?"));
		assertTrue(((ImageView) ((ViewGroup) view("jacket_img")).getChildAt(0)).getDrawable() != null);
	}

	/** 最初の曲の情報が出る前に決済画面が開く: その画面の詳細ボタンは情報が出てから押せる */
	@Test
	public void toDetailOnAnotherScreenWaitsForTheFirstTrack() throws Exception {
		// Starts play directly with key T100 at index 0 and does not idle, so the first track's
		// information has not arrived when the settlement screen is created.
		AuditionPlayer.getInstance(host.top()).startPlay(null, null, "T100", 0);
		Intent intent = new Intent(host.app, CarrierSettlementWebView.class)
				.putExtra(host.app.getString(R.string.send_url_key), "http://127.0.0.1:18080/settle/start.php");
		Activity settlement = Robolectric.buildActivity(CarrierSettlementWebView.class, intent).create().get();
		View toDetail = settlement.findViewById(R.id.to_detail_button);
		assertFalse(toDetail.isEnabled());

		// Idling lets the first track's information load, which should enable the detail button.
		host.idle();
		assertTrue(toDetail.isEnabled());
	}

	@Test
	public void eachTrackSendsItsOwnMediaType() {
		host.tap(TRIAL_LIST);
		host.click("next_button");
		// After moving to the second track, its audio request must carry MT_TYPE=2, not the first
		// track's 1.
		assertEquals(server.requests.toString(), 1, requests("/audio/audio.php?KEY=", "&DC_CD=M201&MT_TYPE=2&"));
	}

	@Test
	public void stopHidesThePlayer() throws Exception {
		host.tap(ONE_TRACK);
		host.click("playstopbutton");
		assertFalse(view("audio_player").isShown());

		// Time passing after stop must not reopen the player or raise a dialog.
		host.advance(31);
		assertFalse(view("audio_player").isShown());
		assertTrue(host.visibleDialogs().isEmpty());
	}

	@Test
	public void toDetailOpensP000000WithTheDetailUrl() throws Exception {
		host.tap(TRIAL_LIST);
		host.click("next_button");
		host.click("to_detail_button");

		assertTrue(host.top() instanceof P000000);
		assertTrue(host.webUrl(), host.webUrl().startsWith("http://127.0.0.1:18080/music/detail.php?KEY="));
		// The detail URL names the second track's detail code MD201, because the player moved
		// there with next.
		assertTrue(host.webUrl(), host.webUrl().endsWith("&music=MD201"));
	}
}
