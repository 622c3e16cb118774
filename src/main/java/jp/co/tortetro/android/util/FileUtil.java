/*
 * Image file helpers that turn a string into an MD5 hex file name, decode local files, download
 * images into small scaled Bitmaps that are also saved as JPEG, and prune the cache img directory.
 * A download opens the URL twice. getDecodeOption first reads only the bounds to pick
 * inSampleSize, then getBitmpFromNetwork decodes the stream again with those options. Failures are
 * logged and turned into null or 0 rather than thrown.
 */
package jp.co.tortetro.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import jp.co.tortetro.android.commonfunction.Logging;

/**
 *
 * ファイル関連ヘルパー
 * 
 */
public class FileUtil {
	
	private static final String MD5_DEF_EXTENTION = ".jpg";
	// TimeOutなど
	private static final int CONNECTION_TIME_OUT = 5000;
	private static final int READ_TIME_OUT = 60000;
	/** ファイルバッファーサイズ */
	private static final int COPY_BUFFER_SIZE = 8 * 8192;
	
	/**
	 * 文字列→MD5変換.
	 *
	 * @param conver 変換したい文字列
	 * @param extention 拡張子
	 * @return md5に変換した拡張子つきの文字列
	 *
	 */
	public static String convert2Md5(String conver, String extention){
		
		// 文字があるか判断
		if(StringUtil.isEmpty(conver)){
			Logging.w("contever String is empty. return null.");
			return null;
		}
		
		if(!StringUtil.isExtention(extention)){
			// Whenever StringUtil.isExtention rejects the given extension, the name ends in
			// MD5_DEF_EXTENTION instead.
			extention = MD5_DEF_EXTENTION;
		}
		
		MessageDigest md5;
		
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logging.e(e.getMessage(), e);
			return null;
		}
		
		// getBytes() uses the platform default charset, so the same text can hash differently
		// where that charset differs.
		md5.update(conver.getBytes());
		byte[] digest = md5.digest();
	    StringBuilder builder = new StringBuilder();
	    for(int i=0; i<digest.length; i++){
	          // Integer.toHexString drops leading zeros, so bytes below 0x10 get a padding "0".
	          // Byte 0x0a becomes "0a", which keeps the hex part at 32 characters for the 16-byte
	          // digest.
	          if((digest[i] & 0xff) < 0x10) builder.append("0");
	          builder.append(Integer.toHexString(digest[i] & 0xff));
	    }
		
		return builder.toString() + extention;
	}
	
	/**
	 * ローカルに存在しているパスからBitmapを取得する.
	 * 
	 * @param filePath ファイルが置いてある場所 + fileの名前
	 * @return 取得したファイルに対するBitmap
	 */
	public static Bitmap getBitmapFromLocal(String filePath){
		if( StringUtil.isEmpty(filePath)){
			Logging.w("filePath or fileName is empty.");
			return null;
		}
		
		return BitmapFactory.decodeFile(filePath);
	}
	
	/**
	 * ネットワークからBitmapを取得し、端末にファイルとして保存処理.
	 * 
	 * @param url 画像登録しているurl先。
	 * @param savePath 画像を張りたい先のパス
	 * @param layoutWidth 画像のwidth、サイズ調整と一緒に渡す
	 * @param layoutHeight 画像のheight、サイズ調整と一緒に渡す
	 * @return Bitmap画像。取得できなかった場合はnull
	 */
	public static Bitmap getBitmpFromNetwork(String url, String savePath,int layoutWidth, int layoutHeight){
		InputStream is = null; // ストリーム
		BufferedOutputStream bos = null; // 追記用
		Bitmap bitmap = null;
		// バイト配列出力ストリーム入れ
		ByteArrayOutputStream bout = null;
		
		if(StringUtil.isEmpty(url) || StringUtil.isEmpty(savePath)){
			Logging.w("url or savePath is empty.");
			return null;
		}
		// ファイル
		File file = new File(savePath);
		File dir = file.getParentFile();
		// 親ディレクトリが存在しない場合,、親ディレクトリを合わせて作成
		dir.mkdirs();
		
		FileUtil cp = new FileUtil();
        // 画像サイズの取得。(サイズ変更)
		BitmapFactory.Options options = cp.getDecodeOption(url, layoutWidth, layoutHeight);
		
		try {
			// ネット→ファイル
			URL linkUrl = new URL(url);
			URLConnection conn = linkUrl.openConnection();
			conn.setConnectTimeout(CONNECTION_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			is = conn.getInputStream();
			// サイズ変更をしたッピットマップを取得
			bitmap = BitmapFactory.decodeStream(is, new Rect(), options);
			if (bitmap == null) {
				Logging.w("response is not an image.");
				return null;
			}
			
			// 元サイズの取得
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			
			// 画像Webview調整
			float scale = Math.min(45f / bmpWidth, 45f/bmpHeight);
			// ビットマップの作成
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

			// bitmap→bos
			bout = new ByteArrayOutputStream();
			// 圧縮しながら書き込み
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bout);
			// The JPEG bytes are built in memory first and then written to savePath in one call.
			final byte[] dw = bout.toByteArray();
			FileOutputStream out = new FileOutputStream(file);
			bos = new BufferedOutputStream(out);
			bos.write(dw, 0, dw.length);
		} catch (FileNotFoundException e) {
			Logging.e("File not found.", e);
		} catch (IOException e) {
			// Failures after decoding are only logged, so the scaled bitmap can still be returned
			// even when writing the file failed.
			Logging.e("IOException is occured.", e);
		} finally {
			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
					// 苑にもキャッチできなかった部分ログ表示のみ
					Logging.e(e.getMessage(), e);
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					Logging.e(e.getMessage(), e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logging.e(e.getMessage(), e);
				}
			}
		}
        return bitmap;
	}
	
	/**
	 * 画像のキャッシュ保存の削除処理。
	 * 
	 * @param context キャッシュディレクトに関連するcontext 
	 */
	public static int deleteCacheImageFile(Context context){
		String imagePath = context.getCacheDir().getAbsolutePath() + "/img/";
		File dir = new File(imagePath);
		// listFiles returns null when the img directory does not exist or is not a directory,
		// which the check below handles.
		File[] files = dir.listFiles();
		
		Calendar calendar = Calendar.getInstance();
		// The cutoff is exactly one day before now, so a file last modified 25 hours ago is
		// deleted and one modified 23 hours ago is kept.
		calendar.add(Calendar.DATE, -1);
		long calTimeInMillis = calendar.getTimeInMillis();

		if (files == null) {
			Logging.i("no cache image.");
			return 0;
		}

		int count = 0;
		for (File file : files) {
			//1日より前から更新されていなければ強制削除
			if (file.lastModified() < calTimeInMillis ) {
				file.delete();
				// count grows whenever a deletion is attempted, without checking the result of
				// delete().
				count++;
			}
		}
		return count;
	}
	
	/**
	 * ビットマップを調整オプションの取得.
	 * <p>
	 * メモリー消費を抑えるためにインターネット経由のピットマップはサイズ変更が必要となっております。
	 * </p>
	 * @param url 画像のurl
	 * @param layoutWidth 画像を設定したい場所のwidth（今の所）
	 * @param layoutHeight 画像を設定したい場所のheight (今の所)
	 * @return サイズ変更時の情報
	 */
	private BitmapFactory.Options getDecodeOption(String url, int layoutWidth, int layoutHeight){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 外部から画像の読み込み(Bitmapは生成しない)
		// 最初のはオプション情報だけの取得
		options.inJustDecodeBounds = true;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(CONNECTION_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			InputStream is = conn.getInputStream();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
			// are allocated.
			BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
			// サイズが取れなければ縮小しない
			Logging.e("IOException is occured.", e);
		}
		// 画像の取得
		int widthScale = options.outWidth / layoutWidth;
		int heightScale = options.outHeight / layoutHeight;
		int scale = Math.max(widthScale, heightScale);
		// 画面調整
		if (scale > 2) {
			// Ratios of 3 or more are reduced by one, and anything up to 2 decodes at full size. A
			// 400x300 image in a 100x100 layout gives max(4, 3) = 4, so inSampleSize becomes 3.
			scale--;
		} else {
			scale = 1;
		}
		// 2回目の読み込み用の設定
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return options;
	}
	

}
