// 店舗サーバの代役のトークン API: アプリが送るプッシュ用トークンを端末 ID ごとに持つ。
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StoreServer.Response;

/**
 * api_root_url + content_firebasetoken_api (/api/firebasetoken.php)。KEY の合わないリクエストは resstatus "9" で断る。
 */
public final class TokenApi {

	/** 端末 ID (TID) ごとに最後に受けたトークン (firebasetoken) */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	static TokenApi install(StoreServer server) {
		TokenApi api = new TokenApi();
		server.on("/api/firebasetoken.php", r -> {
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			api.tokens.put(r.param("TID"), r.param("firebasetoken"));
			return Response.json("0", "", null);
		});
		return api;
	}
}
