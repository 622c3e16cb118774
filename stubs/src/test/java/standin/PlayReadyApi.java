// 店舗サーバの代役の PlayReady 向け API: 曲の Web イニシエータ (XML) と、ライセンス取得の通知。
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import standin.StoreServer.Response;

/**
 * webinitiator_dl_api (/api/webinitiator.php) は DC_CD (曲コード) の曲のイニシエータ文書を返す: ライセンス取得
 * (Header と CustomData) が 1 つ。目録の曲に INITIATOR があれば、その種類 (JoinDomain など) になる。
 * license_notify_api (/api/licensenotify.php) は通知された DC_CD を記録する。曲のファイルは content download が返す。
 */
public final class PlayReadyApi {

	/** ライセンス取得を通知された曲コード (DC_CD) */
	public final List<String> notified = Collections.synchronizedList(new ArrayList<String>());

	static PlayReadyApi install(StoreServer server) {
		PlayReadyApi api = new PlayReadyApi();
		server.on("/api/webinitiator.php", r -> {
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			JSONObject track = server.api.track(r.param("DC_CD"));
			if (track == null) {
				return Response.error("3", "unknown content " + r.param("DC_CD"));
			}
			String type = track.optString("INITIATOR", "LicenseAcquisition");
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Initiators>\n <" + type + ">\n  <Header>CID="
					+ r.param("DC_CD") + "</Header>\n  <CustomData>TID=" + r.param("TID") + "</CustomData>\n </" + type
					+ ">\n</Initiators>\n";
			return new Response(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		});
		server.on("/api/licensenotify.php", r -> {
			if (!r.keyOk) {
				return Response.error("9", "bad KEY");
			}
			api.notified.add(r.param("DC_CD"));
			return Response.json("0", "", null);
		});
		return api;
	}
}
