// 店舗サーバの代役の PlayReady 向け API: Web Initiator (ライセンス取得の起動文書) とライセンス取得の通知。
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import standin.StoreServer.Response;

/**
 * webinitiator_dl_api (/api/webinitiator.php) は KEY を確かめ、DC_CD (曲コード) の曲のライセンス取得の
 * Initiator (XML: ヘッダとカスタムデータ) を返す (目録の INITIATOR があればその種類)。license_notify_api (/api/licensenotify.php) は KEY を確かめ、
 * 受けたパラメータを {@link #notices} に残す。
 */
public final class LicenseApi {

	/** 受けたライセンス取得の通知 (パラメータ) */
	public static final List<Map<String, String>> notices = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private LicenseApi() {
	}

	public static void install(StoreServer server) {
		server.on("/api/webinitiator.php", r -> {
			if (!r.keyOk) {
				return Response.text(403, "bad KEY");
			}
			JSONObject track = server.api.track(r.param("DC_CD"));
			if (track == null) {
				return Response.text(404, "unknown DC_CD " + r.param("DC_CD"));
			}
			String cd = track.getString("MUSIC_CD");
			// 目録の曲に INITIATOR があれば、その種類 (JoinDomain など) のイニシエータになる
			String type = track.optString("INITIATOR", "LicenseAcquisition");
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<PlayReadyInitiator>"
					+ "<" + type + "><Header><WRMHEADER version=\"4.0.0.0\"><DATA><KID>" + cd + "</KID></DATA></WRMHEADER></Header>"
					+ "<CustomData>" + cd + ":" + r.param("MT_TYPE") + "</CustomData>"
					+ "<Content>http://127.0.0.1:18080/api/download/" + cd + "_v1.php</Content>"
					+ "</" + type + "></PlayReadyInitiator>";
			return new Response(200, "application/vnd.ms-playready.initiator+xml", xml.getBytes(StandardCharsets.UTF_8));
		});
		server.on("/api/licensenotify.php", r -> {
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			notices.add(r.params);
			return Response.json("0", "", null);
		});
	}
}
