// 店舗サーバの代役: アプリが文字列リソースから組み立てる URL に、このマシンのループバック上で答える。
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.tortetro.android.api.ApiManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 127.0.0.1 から 127.0.0.7 (host_general ... host_ringtone) のポート {@link #PORT} で待ち受ける。
 * 各 API は {@link #on(String, Handler)} で登録し、目録は standin/catalogue.json から読む。
 */
public final class StoreServer {

	public static final int PORT = 18080;
	private static final int HOSTS = 7;

	/** 1 つのリクエスト */
	public static final class Request {
		public final String host;
		public final String path;
		public final String query;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, List<String>> headers;
		/** KEY がアプリと同じ規則で作られていれば true */
		public final boolean keyOk;

		Request(HttpExchange ex) {
			host = ex.getLocalAddress().getAddress().getHostAddress();
			path = ex.getRequestURI().getRawPath();
			query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
			headers = ex.getRequestHeaders();
			keyOk = checkKey(query);
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** 1 つの応答 */
	public static final class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		/** パスを示す簡単な HTML の店舗ページ */
		public static Response page(String path) {
			return new Response(200, "text/html; charset=UTF-8",
					("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}

		public static Response text(int status, String text) {
			return new Response(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		/** {"result":{"resstatus":..,"errors":..,"items":..}} */
		public static Response json(String resstatus, String errors, Object items) {
			try {
				JSONObject result = new JSONObject();
				result.put("resstatus", resstatus);
				result.put("errors", errors);
				if (items != null) {
					result.put("items", items);
				}
				return new Response(200, "application/json; charset=UTF-8",
						new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public static Response error(String resstatus, String errors) {
			return json(resstatus, errors, null);
		}
	}

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	private static StoreServer instance;

	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	/** 目録 (standin/catalogue.json) */
	public final JSONObject catalogue;
	/** mode, user, detail の API */
	public final StoreApi api;
	/** プッシュ用トークンの API */
	public final TokenApi tokenApi;
	/** 受けたリクエスト (パス?クエリ) の記録 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** アプリ更新のバージョンファイルが返すバージョン */
	public volatile String appVersion;

	private StoreServer() throws Exception {
		catalogue = new JSONObject(new String(readAll(StoreServer.class.getResourceAsStream("catalogue.json")),
				StandardCharsets.UTF_8));
		appVersion = System.getProperty("server.version", catalogue.getString("appVersion"));
		api = StoreApi.install(this);
		tokenApi = TokenApi.install(this);
		MosApi.install(this);
		StoreImages.install(this);
		AuditionApi.install(this);
		LicenseApi.install(this);
		// P001000 の固定アドレスのページ: 端末のプロキシ設定を通って来る (KEY はつかない)
		on("/other/registInfoSample.html", r -> Response.page(r.path));
		on("/app/common/", new Handler() {
			public Response handle(Request r) {
				return Response.text(200, appVersion + "\n" + catalogue.optString("appNotice"));
			}
		});
	}

	/** 起動済みならそれを返す (ホストごとに 1 度だけ起動する) */
	public static synchronized StoreServer start() {
		if (instance == null) {
			try {
				instance = new StoreServer();
				for (int i = 1; i <= HOSTS; i++) {
					HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0." + i, PORT), 0);
					server.createContext("/", instance::serve);
					server.start();
					instance.servers.add(server);
				}
			} catch (Exception e) {
				throw new IllegalStateException("stand-in store server could not start", e);
			}
		}
		return instance;
	}

	/** 起動中のサーバ (なければ null) */
	public static synchronized StoreServer get() {
		return instance;
	}

	/** 止めると、アプリからはサーバに届かなくなる */
	public static synchronized void stop() {
		if (instance != null) {
			for (HttpServer server : instance.servers) {
				server.stop(0);
			}
			instance = null;
		}
	}

	/** パスの前方一致で API を登録する (長い方が優先) */
	public synchronized void on(String pathPrefix, Handler handler) {
		handlers.put(pathPrefix, handler);
	}

	private synchronized Handler find(String path) {
		Handler found = null;
		int length = -1;
		for (Map.Entry<String, Handler> e : handlers.entrySet()) {
			if (path.startsWith(e.getKey()) && e.getKey().length() > length) {
				found = e.getValue();
				length = e.getKey().length();
			}
		}
		return found;
	}

	private void serve(HttpExchange ex) throws IOException {
		Response response;
		try {
			Request request = new Request(ex);
			requests.add(request.path + "?" + request.query);
			Handler handler = find(request.path);
			if (handler != null) {
				response = handler.handle(request);
			} else if (request.keyOk) {
				// 店舗のページ: 鍵つきで来たものは、パスを示す簡単な HTML で返す
				response = Response.page(request.path);
			} else {
				response = Response.text(403, "bad KEY");
			}
		} catch (Exception e) {
			response = Response.text(500, String.valueOf(e));
		}
		for (Map.Entry<String, String> h : response.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		ex.getResponseHeaders().add("Content-Type", response.contentType);
		ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(response.body);
		}
	}

	/** AID と APW はアプリの定数をそのまま使う */
	private static final class Secret extends ApiManager {
		static final String AID_VALUE = AID;
		static final String APW_VALUE = APW;
	}

	/**
	 * ApiManager.makeApiKey と同じ規則: SHA-1(AID + "&k=v"... + "&" + APW + "&" + yyMMddHH)。
	 * KEY は先頭にあり、後ろにアプリが鍵の外で足したパラメータが続くことがあるので、
	 * 先頭から何組までをハッシュしたかを順に試す。時刻はこの時間か 1 時間前まで認める。
	 */
	static boolean checkKey(String rawQuery) {
		if (!rawQuery.startsWith("KEY=")) {
			return false;
		}
		String[] pairs = rawQuery.split("&", -1);
		String key = pairs[0].substring("KEY=".length());
		SimpleDateFormat hourFormat = new SimpleDateFormat("yyMMddHH");
		long now = System.currentTimeMillis();
		String[] hours = { hourFormat.format(new Date(now)), hourFormat.format(new Date(now - 3600_000L)) };
		StringBuilder joined = new StringBuilder();
		for (int n = 1; n <= pairs.length; n++) {
			for (String hour : hours) {
				if (key.equals(sha1(Secret.AID_VALUE + joined + "&" + Secret.APW_VALUE + "&" + hour))) {
					return true;
				}
			}
			if (n < pairs.length) {
				joined.append('&').append(pairs[n]);
			}
		}
		return false;
	}

	static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** 目録の配列から、キーの値が一致する項目を探す */
	public JSONObject find(String arrayName, String key, String value) {
		JSONArray array = catalogue.optJSONArray(arrayName);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null && value.equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}
}
