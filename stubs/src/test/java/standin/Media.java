// 端末のメディアプロバイダ (authority media) と、モード API が名前を返すプレイヤーアプリの代役。
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * {@link #install(Host)} で端末に入れる (ダウンロードの各経路が使う)。
 * 起きたこと (スキャン、メタデータ更新) はホストの画面の出来事に書く。
 */
public final class Media {

	private Media() {
	}

	/**
	 * メディアプロバイダ: call("scan_file", パス) でファイルごとに 1 行作って Intent.EXTRA_STREAM に URI を返し、
	 * Audio/Video の EXTERNAL_CONTENT_URI への update (_data=?) をその行に書く。
	 */
	public static final class Provider extends ContentProvider {
		/** スキャンしたファイルの行 (_id, _data と update された列) */
		public final List<ContentValues> rows = new ArrayList<ContentValues>();
		private Host host;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Bundle call(String method, String path, Bundle extras) {
			ContentValues row = find(path);
			if (row == null) {
				row = new ContentValues();
				row.put("_id", rows.size() + 1);
				row.put("_data", path);
				rows.add(row);
			}
			Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), row.getAsLong("_id"));
			report("media: " + method + " " + path + " -> " + uri);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// A row matches only when the selection is exactly _data=?, and it is found by the
			// first argument while the URI is ignored. The platform media provider accepts any SQL
			// selection within the given URI.
			ContentValues row = "_data=?".equals(selection) ? find(selectionArgs[0]) : null;
			if (row != null) {
				row.putAll(values);
			}
			report("media: update " + uri + " " + values + " -> " + (row == null ? 0 : 1));
			return row == null ? 0 : 1;
		}

		/** _data がパスの行 (なければ null) */
		public synchronized ContentValues find(String path) {
			for (ContentValues row : rows) {
				if (row.getAsString("_data").equals(path)) {
					return row;
				}
			}
			return null;
		}

		/** スキャンはアプリの外のスレッドで来るので、メインスレッドで書く */
		private void report(String text) {
			new Handler(Looper.getMainLooper()).post(() -> host.event(text));
		}

		/**
		 * query and insert return null, and delete returns 0, in this stub. The platform media
		 * provider answers with a cursor, a new row URI and the count of rows it deleted.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * メディアプロバイダを登録し、今の機種のプレイヤー (目録 models の PLAYER_PAKCEGE_NAME) を
	 * ランチャーに出るアクティビティ 1 つのアプリとして入れる。プレイヤーへの Intent はホストが外のアプリとして受ける。
	 * au の機種ではプレイヤーが音楽アプリそのもので、それは {@link EmdService#install} が入れる (入れないこともある)。
	 */
	public static Provider install(Host host) throws Exception {
		Provider provider = Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
		provider.host = host;
		JSONObject model = StoreServer.get().catalogue.getJSONObject("models").optJSONObject(Build.MODEL);
		// 目録にない機種にはプレイヤーを入れない
		String player = model == null ? null : model.getString("PLAYER_PAKCEGE_NAME");
		if (player == null || EmdService.PACKAGE.equals(player)) {
			return provider;
		}
		ComponentName main = new ComponentName(player, player + ".Player");
		ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
		host.otherApps.add((h, intent) -> intent.getComponent() != null
				&& player.equals(intent.getComponent().getPackageName()));
		return provider;
	}
}
