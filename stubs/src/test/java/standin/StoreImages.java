// 店舗サーバの代役の画像: 目録の IMG が指すジャケット画像 (standin/img/ のファイル) を返す。ないものは 404。
package standin;

import java.io.InputStream;

import standin.StoreServer.Response;

/**
 * /img/ の下。鍵はいらない (アプリは IMG の URL をそのまま取りにくる)。
 */
final class StoreImages {

	private StoreImages() {
	}

	static void install(StoreServer server) {
		server.on("/img/", r -> {
			InputStream in = StoreImages.class.getResourceAsStream(r.path.substring(1));
			if (in == null) {
				return Response.text(404, "no image " + r.path);
			}
			return new Response(200, "image/jpeg", StoreServer.readAll(in));
		});
	}
}
