// 端末の OMA DRM エージェントのプロバイダ (content://drm.oma/contents) の代役: DRM コンテンツの行をメモリに持つ。
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.obteria.drm.oma.DrmAccess;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * 行は _id, _data, mime_type, extra を持つ。選択は null (すべての行) か "_data=?" だけを読む。
 */
public final class OmaDrmProvider extends ContentProvider {

	private static final String[] COLUMNS = { DrmAccess.Columns.ID, DrmAccess.Columns.DATA,
			DrmAccess.Columns.MIME_TYPE, DrmAccess.Columns.EXTRA };

	private final List<ContentValues> rows = new ArrayList<ContentValues>();
	private long nextId = 1;

	/** 端末に登録する (空の表から) */
	public static OmaDrmProvider install() {
		return Robolectric.setupContentProvider(OmaDrmProvider.class, DrmAccess.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : rows) {
			if (matches(row, selection, selectionArgs)) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = row.get(columns[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(DrmAccess.Columns.ID, nextId);
		rows.add(row);
		return ContentUris.withAppendedId(uri, nextId++);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		for (ContentValues row : rows) {
			if (matches(row, selection, selectionArgs)) {
				row.putAll(values);
				count++;
			}
		}
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int before = rows.size();
		rows.removeIf(row -> matches(row, selection, selectionArgs));
		return before - rows.size();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static boolean matches(ContentValues row, String selection, String[] selectionArgs) {
		return selection == null || selectionArgs[0].equals(row.getAsString(DrmAccess.Columns.DATA));
	}
}
