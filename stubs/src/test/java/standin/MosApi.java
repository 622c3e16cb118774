// 店舗サーバの代役の au 向け API: ダウンロード初期化 (mos-init)、アカウントの MAC 確認、ダウンロード開始。
package standin;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import standin.StoreServer.Response;

/**
 * mos_init_api (/api/mosinit.php) は KEY とワンタイムパスワードを確かめ、SID、TID と 2 つの URL を出す。
 * MAC の URL は出した SID だけを認め、開始 URL は TID の曲 (DC_CD の 1 曲目) を 1 度だけ返す。
 */
public final class MosApi {

	public static final String MAC_URL = "http://127.0.0.1:18080/mos/mac.php";
	public static final String START_URL = "http://127.0.0.1:18080/mos/start.php";

	private MosApi() {
	}

	/** 登録し直すと、出した SID と TID は忘れる */
	public static void install(StoreServer server) {
		Set<String> sessions = ConcurrentHashMap.newKeySet();
		Map<String, JSONObject> tickets = new ConcurrentHashMap<String, JSONObject>();
		server.on("/api/mosinit.php", r -> {
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			JSONObject entry = server.find("details", "DC_CD", r.param("DC_CD"));
			if (entry == null) {
				return Response.error("3", "unknown DC_CD " + r.param("DC_CD"));
			}
			if (!server.api.useOnetime(r.param("ONETIME"))) {
				return Response.error("4", "one-time password not accepted");
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			String tid = UUID.randomUUID().toString().replace("-", "");
			sessions.add(sid);
			tickets.put(tid, entry.getJSONArray("tracks").getJSONObject(0));
			return Response.json("0", "", new JSONObject().put("SID", sid).put("TID", tid)
					.put("DL_MAC_URL", MAC_URL).put("DL_START_URL", START_URL));
		});
		server.on("/mos/mac.php", r -> sessions.contains(r.param("SID"))
				? Response.text(200, "OK") : Response.text(403, "unknown session"));
		server.on("/mos/start.php", r -> {
			JSONObject track = tickets.remove(r.param("TID"));
			return track == null ? Response.text(403, "unknown ticket")
					: new Response(200, "application/octet-stream", StoreApi.content(track));
		});
	}
}
