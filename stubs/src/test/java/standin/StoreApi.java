// 店舗サーバの代役の API: 機種ごとのモード、ワンタイムパスワード、楽曲詳細を目録から答える。
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StoreServer.Response;

/**
 * api_root_url (/api) の下: mode_api, user_api, detail_api。KEY の合わないリクエストは resstatus "9" で断る。
 */
public final class StoreApi {

	/** 発行したワンタイムパスワードと端末 ID (使われるまで持つ) */
	public final Map<String, String> onetimePasswords = new ConcurrentHashMap<String, String>();

	private final StoreServer server;

	StoreApi(StoreServer server) {
		this.server = server;
	}

	static StoreApi install(StoreServer server) {
		StoreApi api = new StoreApi(server);
		server.on("/api/mode.php", r -> {
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			JSONObject model = server.catalogue.getJSONObject("models").optJSONObject(r.param("TMODEL"));
			if (model == null) {
				return Response.error("2", "unknown model " + r.param("TMODEL"));
			}
			return Response.json("0", "", model);
		});
		server.on("/api/user.php", r -> {
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			String onetime = UUID.randomUUID().toString().replace("-", "");
			api.onetimePasswords.put(onetime, r.param("TID"));
			return Response.json("0", "", new JSONObject().put("onetime", onetime));
		});
		server.on("/api/detail.php", r -> {
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			JSONObject entry = server.find("details", "DC_CD", r.param("DC_CD"));
			if (entry == null) {
				return Response.error("3", "unknown DC_CD " + r.param("DC_CD"));
			}
			JSONArray tracks = entry.getJSONArray("tracks");
			// アルバムの種別なら一覧 (配列)、それ以外は 1 曲 (オブジェクト)
			boolean album = server.catalogue.getJSONArray("albumTypes").toString()
					.contains("\"" + r.param("MT_TYPE") + "\"");
			return Response.json("0", "", album ? tracks : tracks.getJSONObject(0));
		});
		// content_download_api + 曲コード + download_file_ver + ".php": ワンタイムパスワードは 1 度だけ
		server.on("/api/download/", r -> {
			String name = r.path.substring("/api/download/".length());
			JSONObject track = name.endsWith("_v1.php") ? api.track(name.substring(0, name.length() - "_v1.php".length())) : null;
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			if (track == null) {
				return Response.error("3", "unknown content " + name);
			}
			if (!api.useOnetime(r.param("ONETIME"))) {
				return Response.error("4", "one-time password not accepted");
			}
			Response response = new Response(200, "application/octet-stream", content(track));
			// OMA の端末のブラウザはこの名前で保存する (ARC の機種は .fl)
			JSONObject model = server.catalogue.getJSONObject("models").optJSONObject(r.param("TMODEL"));
			String ext = model != null && "arc".equals(model.optString("MODE")) ? ".fl" : ".dcf";
			response.headers.put("Content-Disposition", "attachment; filename=\"" + r.param("DC_CD") + "_v1" + ext + "\"");
			return response;
		});
		return api;
	}

	/**
	 * 曲のファイルの中身: 詳細 API が宣言する MUSIC_FILE_SIZE バイト (曲コードから決まる並び)。
	 * 目録に SERVED_SIZE があれば、サーバ上のファイルはその大きさ (壊れたファイル) になる。
	 */
	public static byte[] content(JSONObject track) {
		int size = Integer.parseInt(track.optString("SERVED_SIZE", track.optString("MUSIC_FILE_SIZE")));
		byte[] bytes = new byte[size];
		int seed = track.optString("MUSIC_CD").hashCode();
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (seed + i * 31);
		}
		return bytes;
	}

	/** ワンタイムパスワードを 1 度だけ受け付ける */
	public boolean useOnetime(String onetime) {
		return onetime != null && onetimePasswords.remove(onetime) != null;
	}

	/** 曲コードから目録の曲を探す */
	public JSONObject track(String musicCd) throws Exception {
		JSONArray details = server.catalogue.getJSONArray("details");
		for (int i = 0; i < details.length(); i++) {
			JSONArray tracks = details.getJSONObject(i).getJSONArray("tracks");
			for (int j = 0; j < tracks.length(); j++) {
				if (musicCd.equals(tracks.getJSONObject(j).optString("MUSIC_CD"))) {
					return tracks.getJSONObject(j);
				}
			}
		}
		return null;
	}
}
