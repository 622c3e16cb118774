// 店舗サーバの代役の試聴 API: 連続試聴リストと試聴の音源を目録から答える (ジャケット画像は StoreImages)。
package standin;

import org.json.JSONObject;

import standin.StoreServer.Response;

/**
 * api_root_url + continuous_trial_info_api (/api/ctrialinfo.php)、api_audio_root_url + audio_api
 * (/audio/audio.php)。
 */
final class AuditionApi {

	private AuditionApi() {
	}

	static void install(StoreServer server) {
		// CTRIAL_KEY の連続試聴リスト (目録の trials): items は配列
		server.on("/api/ctrialinfo.php", r -> {
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			JSONObject trial = server.find("trials", "CTRIAL_KEY", r.param("CTRIAL_KEY"));
			if (trial == null) {
				return Response.error("3", "unknown CTRIAL_KEY " + r.param("CTRIAL_KEY"));
			}
			return Response.json("0", "", trial.getJSONArray("items"));
		});
		// 試聴の音源: DC_CD は曲コード。中身は曲のファイル (StoreApi.content)、目録にない曲は 404
		server.on("/audio/audio.php", r -> {
			if (!r.keyOk) {
				return Response.text(403, "bad KEY");
			}
			JSONObject track = server.api.track(r.param("DC_CD"));
			if (track == null) {
				return Response.text(404, "unknown track " + r.param("DC_CD"));
			}
			return new Response(200, "audio/mp4", StoreApi.content(track));
		});
	}
}
