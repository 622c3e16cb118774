/*
 * Downloads a list of music tracks in the background, wraps each track and its two cover images as
 * forward-locked DRM files, and attaches metadata to the DRM provider's row for the track, while a
 * progress dialog shows status on the UI thread. doInBackground runs the steps for each track and
 * reports through publishProgress triples of (state, value, track number), which onProgressUpdate
 * turns into dialog text and a bar position. The field musicDetail holds the current track and is
 * read by the download, image, path and metadata helpers. A null result means success and enables
 * the player button; any other string is shown in an error dialog.
 */
package jp.co.tortetro.android.download.softbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.CookieManager;

import com.obteria.drm.DrmStore;
import com.obteria.drm.oma.DrmAccess;
import com.obteria.drm.oma.DrmException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.api.MusicDownloadApiManager;
import jp.co.tortetro.android.api.NetworkAccessException;
import jp.co.tortetro.android.api.UserApiManager;
import jp.co.tortetro.android.app.OriconAlertDialog;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInfo;
import jp.co.tortetro.android.entity.MusicDetail;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SoftbankDL処理
 *
 */
public class DownloadBySoftbank extends AsyncTask<String, Integer, String> {
    /** 大文字Download */
    private static final String CAPITAL_DOWNLOAD_FOLDER = "Download";

    /** 小文字Download */
    private static final String LOWER_CASE_DOWNLOAD_FOLDER = "download";

    /** ファイル保存中を示す進捗値 */
    private static final int FILE_SAVE_STATE = 210;

    /** コンテキスト */
    private Context context;

    /** ダウンロード対象の楽曲リスト */
    private List<MusicDetail> mMusicDetailList;

    /** ダウンロード情報 */
    private DownloadInfo downloadInfo;

    /** 対象のMTタイプ */
    private String mMtType;

    /** ダウンロード中の楽曲情報 */
    private MusicDetail musicDetail;

    /** dialog */
    private ProgressDialog downloadProgress;

    /** dialog表示制御 */
    private boolean dispFlg;

    /** ジャケットタイプ */
    private static final int JACKET_TYPE = 0;

    /** サムネイルタイプ */
    private static final int THUMB_TYPE = 1;

    /** DRMファイル拡張子 */
    private static final String DRM_FILE_EXTENSION = ".dm";

    /** DRMのスキャン場所 */
    private static final String DRM_SCAN_PATH = "/mnt/sdcard/download/";

    /** 接続タイムアウト */
    private static final int CONNECTION_TIME_OUT = 5000;

    /** 読み込みタイムアウト */
    private static final int READ_TIME_OUT = 60000;

    /** コピー用バッファサイズ */
    private static final int COPY_BUFFER_SIZE = 65536;

    /** 一時保存用 */
    private static final int TEMP_BUFFER_SIZE = 8192;

    /** 削除用のFjacket */
    private File deleteJacket;

    /** 削除用のFthumb */
    private File deleteThumb;

    /** 削除用のFmusic */
    private File deleteMusic;

    /**
     * クラス初期化
     *
     * @param context コンテキスト
     * @param musicDetailList ダウンロード対象
     * @param downloadInfo ダウンロード情報
     * @param mtType ダウンロードトリガーのmtType
     */
    public DownloadBySoftbank(final Context context, final List<MusicDetail> musicDetailList, final DownloadInfo downloadInfo, final String mtType) {
        // Fields are assigned before initProgress because it reads mMtType and mMusicDetailList to
        // build the first album message.
        this.context = context;
        mMusicDetailList = musicDetailList;
        this.downloadInfo = downloadInfo;
        mMtType = mtType;

        // Builds the progress dialog now so onPreExecute only has to show it; because the dialog
        // and its flag live in fields, each run needs a new task instance.
        initProgress();
    }

    /**
     * Runs on the UI thread before doInBackground. show() comes first because an AlertDialog's
     * buttons only exist once the dialog has been created. The player button stays disabled until
     * onPostExecute sees success.
     */
    public void onPreExecute() {
        // 処理前の前処理
        downloadProgress.show();
        downloadProgress.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Expects exactly one argument, the value passed as the second argument of
     * setMusicDownloadParam for the first track; later tracks get a fresh one-time password
     * instead. Returns null when every track finished, otherwise a message for the error dialog.
     */
    public String doInBackground(final String... paramData) {
        // 入力値チェック
        if ((paramData == null) || (paramData.length != 1)) {
            Logging.w("param is empty or illegal. Error.");
            // A non-empty return value makes onPostExecute show the error dialog instead of the
            // completion state.
            return context.getString(R.string.system_error);
        }

        String param = paramData[0];

        String path = null;
        String fileName = null;

        int size = 0;

        // プログレスバー初期化
        publishProgress(context.getResources().getInteger(R.integer.state_album_progress), 0, 1);

        // Each failure inside the loop is mapped to a user-facing message below. The first failing
        // track stops the whole batch, and files from tracks finished before it stay on disk.
        try {
            // 1.Downloadapi呼び出し
            // 各値設定
            final MusicDownloadApiManager api = new MusicDownloadApiManager(context);
            // The size is read once; the loop index plus one is the track number shown as "n /
            // size" in album mode.
            size = mMusicDetailList.size();
            for (int i = 0; i < size; i++) {
                // Two updates go out for each track: the album state refreshes the "n / total"
                // text, and a file state with value 0 resets the bar to zero for the new file.
                publishProgress(context.getResources().getInteger(R.integer.state_album_progress), 0, i + 1);
                publishProgress(context.getResources().getInteger(R.integer.state_file_progress), 0, i + 1);

                // Must be assigned before getRealDLPath and getFile run, since both read this
                // field: the CD code for the folder and the declared file size for the percentage.
                musicDetail = mMusicDetailList.get(i);
                // The track's own mtType goes to the API, while the DRM MIME type and the metadata
                // genre below are chosen from the task-wide mMtType.
                api.setMusicDownloadParam(musicDetail.getMusicCd(), param, downloadInfo.getDrmDivision(), musicDetail.getMtType());

                // Webapi呼び出し
                String downloadUrl = api.getApiUrl();

                // 。楽曲ダウンロード
                fileName = getRealDLPath() + musicDetail.getMusicCd() + context.getString(R.string.download_file_ver) + DRM_FILE_EXTENSION;
                // The audio path is the download folder for the current CD code, followed by the
                // music code, the version suffix from resources and the .dm extension.
                Logging.i("downloadUrl is " + downloadUrl);
                Logging.i("writeFilePath is " + fileName);

                // Recorded before the download, so a failure in the download or the DRM conversion
                // removes this track's partial file.
                deleteMusic = new File(fileName);
                // Deletes any earlier file at this path and streams the response into it. It
                // throws on a missing response, a non-200 status or an empty result.
                getFile(downloadUrl, fileName, i + 1);
                // FILE_SAVE_STATE (210) only needs to exceed 100: onProgressUpdate treats any
                // file-state value above 100 as the saving phase, which switches the text and
                // fills the bar.
                publishProgress(context.getResources().getInteger(R.integer.state_file_progress), FILE_SAVE_STATE, i + 1);
                // DRM作成
                if (context.getString(R.string.drm_uta_mt).equals(mMtType)) {
                    // UtaMt
                    createDrm(fileName, context.getString(R.string.uta_mine));
                } else if (context.getString(R.string.highreso_music).equals(mMtType)) {
                    // ハイレゾ
                    createDrm(fileName, context.getString(R.string.highreso_mime));
                } else {
                    // Music全般
                    createDrm(fileName, context.getString(R.string.audio_mime));
                }

                // 画像のダウンロードURL
                String imgUri = musicDetail.getImgUri();

                // 保存先
                path = getRealDLPath();

                // imagename
                String imageName = imgUri + musicDetail.getMusicCd();

                // Image取得
                String jacketName = getImage(imgUri, path, imageName, JACKET_TYPE);
                // Both calls download the same imgUri and differ only in the "jacket" or "thumb"
                // suffix hashed into the file name. When imgUri is empty, both return an empty
                // string and the image DRM and delete steps are skipped.
                String thumbName = getImage(imgUri, path, imageName, THUMB_TYPE);

                // 削除用にファイルを決めておく
                if (!StringUtil.isEmpty(jacketName)) {
                    // A File to delete is recorded only when a path came back, so an empty name
                    // never becomes one.
                    deleteJacket = new File(jacketName);
                }
                if (!StringUtil.isEmpty(thumbName)) {
                    deleteThumb = new File(thumbName);
                }

                // DRM化
                createDrm(jacketName, context.getString(R.string.image_mime));
                // createDrm quietly skips an empty name or a file that does not exist, so a
                // missing image does not stop the track.
                createDrm(thumbName, context.getString(R.string.image_mime));

                // DRMスキャンの実施
                DrmStore.drmScan(DRM_SCAN_PATH, context);

                // 。メタ情報作成
                setMetaInfo(fileName, jacketName, thumbName);
                // この曲は完了したので、後の曲が失敗しても削除しない
                deleteMusic = null;
                // Clearing all three after the metadata step means a later failure deletes only
                // the next track's files.
                deleteJacket = null;
                deleteThumb = null;

                // param再設定
                if (i != (size - 1)) {
                    // Runs only between tracks: the download parameters are cleared, and a new
                    // user authentication obtains a fresh one-time password for the next track's
                    // request. The last track skips this step.
                    api.removeAllParam();
                    // 認証APIの実施処理
                    UserApiManager userApi = new UserApiManager(context);
                    userApi.setUserAuthParam(true);
                    param = userApi.getUserData().getOnetimePassword();
                }
            }
        } catch (NetworkAccessException e) {
            Logging.e(e.getMessage(), e);
            // 途中で失敗したファイルを削除
            deleteFileWhenFaile();
            // The exception's own message is shown to the user unchanged.
            return e.getMessage();
        } catch (IllegalResponseException e) {
            Logging.e(e.getMessage(), e);
            // 途中で失敗したファイルを削除
            deleteFileWhenFaile();
            // Appends the error code, formatted with the error_code_disp_format resource, to the
            // display message.
            return e.getDispErrorMessage() + String.format(context.getString(R.string.error_code_disp_format), e.getErrorCode());
        } catch (IOException e) {
            Logging.e(e.getMessage(), e);
            // 途中で失敗したファイルを削除
            deleteFileWhenFaile();
            // Any I/O failure, including one from getImage other than a missing resource, is
            // reported with the generic I/O error text.
            return context.getString(R.string.DLAPI_IO_ERR);
        } catch (DrmException e) {
            Logging.e(e.getMessage(), e);
            // 途中で失敗したファイルを削除
            deleteFileWhenFaile();
            // Thrown only by createDrm when the DRM library rejects a conversion.
            return context.getString(R.string.DLAPI_DRM_ERR);
        } catch (JSONException e) {
            Logging.e(e.getMessage(), e);
            return context.getString(R.string.DLAPI_DRM_ERR);
        } catch (Exception ex) {
            // getFile's plain Exceptions land here, and their messages, which are already resource
            // error strings, are returned as they are.
            Logging.e(ex.getMessage(), ex);
            // 途中で失敗したファイルを削除
            deleteFileWhenFaile();
            // メッセージの無い例外 (NullPointerException など) も失敗として返す
            return StringUtil.isEmpty(ex.getMessage()) ? context.getString(R.string.DLAPI_OTHER_ERR) : ex.getMessage();
        }
        // null tells onPostExecute that every track completed.
        return null;
    }

    /**
     * Runs on the UI thread. An empty or null error means success, and the completion state is
     * applied only while dispFlg is still true; the Close button turns it false.
     */
    public void onPostExecute(final String error) {
        // ダウンロード完了処理

        // エラーがないか
        if (StringUtil.isEmpty(error)) {
            // After Close the dialog has already been dismissed, so the success state is not
            // written to it.
            if (dispFlg) {
                downloadProgress.setProgress(100);
                String endMesse = context.getString(R.string.music_download_end);
                downloadProgress.setMessage(endMesse);
                // The player button is enabled only here, so it can be pressed only after every
                // track has finished.
                downloadProgress.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
            }
        } else {
            // showAlertDialog also dismisses the progress dialog.
            showAlertDialog(error);
        }

    }

    /**
     * Accepts only the three-value form produced in this class: a state id, a value whose meaning
     * depends on the state, and the 1-based track number.
     */
    public void onProgressUpdate(final Integer... progress) {
        // ダウンロード中

        if ((progress == null) || (progress.length == 0)) {
            Logging.w("progress data is empty. error.");
            return;
        }

        if (progress.length != 3) {
            Logging.w("progress data is illegal Argument. error.");
            return;
        }

        int type = progress[0];
        int fileSize = progress[1];
        int numbar = progress[2];

        StringBuilder messeBuild = null;

        // Album state: rebuilds the start message. The "n / total" part is added only when mMtType
        // is the album type, so single-track downloads show just the start text.
        if (context.getResources().getInteger(R.integer.state_album_progress) == type) {
            // アルバム毎のダウンロード開始
            messeBuild = new StringBuilder();
            messeBuild.append(context.getString(R.string.music_download_start));
            if (context.getString(R.string.album_mt).equals(mMtType)) {
                messeBuild.append(context.getString(R.string.album_donwload_progress_top));
                messeBuild.append(numbar);
                messeBuild.append(" / ");
                messeBuild.append(mMusicDetailList.size());
                messeBuild.append(context.getString(R.string.album_download_progress_end));
            }

            downloadProgress.setMessage(messeBuild.toString());
        } else if (context.getResources().getInteger(R.integer.state_file_progress) == type) {

            // ダウンロード中の処理
            if (fileSize < 0) {
                // Negative values come from getFile when the track's declared size is not
                // positive, so no percentage can be computed and the bar switches to
                // indeterminate.
                Logging.i("API Response's fileSize is 0byte.");
                downloadProgress.setIndeterminate(true);
            } else if ((fileSize >= 0) && (100 >= fileSize)) {
                // Values from 0 to 100 are a percentage of the declared size; 0 is also sent at
                // the start of each track to reset the bar.
                downloadProgress.setProgress(fileSize);
            } else if (fileSize > 100) {
                // Any value over 100 lands here, whether it is FILE_SAVE_STATE after a download or
                // a getFile percentage computed when more bytes arrived than the declared size.
                messeBuild = new StringBuilder();
                messeBuild.append(context.getString(R.string.music_file_saving));
                if (context.getString(R.string.album_mt).equals(mMtType)) {
                    messeBuild.append(context.getString(R.string.album_donwload_progress_top));
                    messeBuild.append(numbar);
                    messeBuild.append(" / ");
                    messeBuild.append(mMusicDetailList.size());
                    messeBuild.append(context.getString(R.string.album_download_progress_end));
                }
                downloadProgress.setMessage(messeBuild.toString());
                downloadProgress.setProgress(100);
            }
        }

    }

    /**
     * ダウンロードするファイルの処理
     *
     * @param dlUrl ダウンロードするURL
     * @param writeFileName saveするファイル
     * @param albumListcount ダウンロード中の曲番号
     */
    private void getFile(final String dlUrl, final String writeFileName, final int albumListcount) throws Exception {

        // 入力チェック
        if (StringUtil.isEmpty(dlUrl) || StringUtil.isEmpty(writeFileName)) {
            Logging.e("dlUrl or writeFileName is empty.");
            // This is thrown as a plain Exception, so doInBackground's generic catch returns the
            // message.
            throw new Exception(context.getString(R.string.DLAPI_OTHER_ERR));
        }

        // 保存する場所があるかチェック
        final File writeFile = new File(writeFileName);
        // The parent is the per-CD folder from getRealDLPath and may not exist yet on the first
        // track; mkdirs creates every missing level.
        if (!writeFile.getParentFile().exists()) {
            Logging.i("parent file is not exist.");
            writeFile.getParentFile().mkdirs();
        }

        // 既にダウンロードして保存するフォルダにファイルがあるか検索
        if (writeFile.exists()) {
            Logging.i(String.format("writeFile [ %s ] is already exists. the file is delete.", writeFileName));
            // The file is removed first so bytes left from an earlier attempt never mix with the
            // new download.
            writeFile.delete();
        }

        // Declared outside the try so the finally block can close whatever got opened.
        InputStream input = null;
        BufferedInputStream byteinput = null;
        FileOutputStream fileOutput = null;
        BufferedOutputStream byteoutput = null;

        // 取得用インタネットクライアント
        HttpClient client = new DefaultHttpClient();

        // HTTPのパラメーターの設定を行う
        HttpParams params = client.getParams();

        // クッキーの設定にて互換設定を行う
        params.setParameter("http.protocol.cookie-policy", "best-match");

        // タイムアウト設定
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIME_OUT);
        // The connect limit is 5 s and the socket read limit is 60 s. The read limit applies to
        // each wait for data, not to the whole transfer.
        HttpConnectionParams.setSoTimeout(params, READ_TIME_OUT);

        try {
            // URLからHttpGETオブジェクトを作成
            Logging.i("downloadUlr is " + dlUrl);
            HttpGet getRequest = new HttpGet(dlUrl);

            // クッキー設定
            OriconApplication app = (OriconApplication)((Activity)context).getApplication();
            // The cookie comes from the WebView cookie store for the page the app last showed, so
            // the request carries the same session as the web pages. context must be an Activity
            // whose application is the app's own Application subclass, or these casts throw.
            String cookiestring = CookieManager.getInstance().getCookie(app.getCurrentPageUrl());

            // クッキーをセットする
            getRequest.setHeader("Cookie", cookiestring);

            // HttpGETを実行しHttpResponseを作成
            HttpResponse httpResponse = client.execute(getRequest);
            Logging.i("httpClient execute, cookie set");
            if (httpResponse != null) {
                input = httpResponse.getEntity().getContent();
            } else {
                Logging.e("response is null");
                throw new NetworkAccessException(context.getString(R.string.DLAPI_NETWORK_ERR));
            }
            // エラーのステータスで返った本文 (エラーページ) は曲として保存しない
            int status = httpResponse.getStatusLine().getStatusCode();
            // The status is checked after the content stream has been taken; that stream is still
            // closed in the finally block.
            if (status != HttpStatus.SC_OK) {
                // The status code is passed as text together with the response-error message.
                throw new IllegalResponseException(String.valueOf(status), context.getString(R.string.DLAPI_RESPONSE_ERR));
            }

            // ファイルの読み込み
            byteinput = new BufferedInputStream(input, TEMP_BUFFER_SIZE);
            fileOutput = new FileOutputStream(writeFile);
            byteoutput = new BufferedOutputStream(fileOutput, TEMP_BUFFER_SIZE);
            // Reads in 8 KiB chunks, and progress is published after each chunk.
            byte[] data = new byte[TEMP_BUFFER_SIZE];
            long fileSize = musicDetail.getMusicFileSize();
            int bytesread;
            int percentage;
            while ((bytesread = byteinput.read(data, 0, data.length)) != -1) {
                byteoutput.write(data, 0, bytesread);

                // 進捗通知
                if (fileSize > 0) {
                    // Computed from the bytes already on disk, which can trail the bytes read by
                    // up to the 8 KiB output buffer. Example: a declared size of 4,000,000 with
                    // 1,000,000 bytes on disk gives 1,000,000 * 100 / 4,000,000 = 25. The long
                    // product keeps large files from overflowing int.
                    percentage = (int)((writeFile.length() * 100) / fileSize);
                    publishProgress(context.getResources().getInteger(R.integer.state_file_progress), percentage, albumListcount);
                } else {
                    // -1 tells onProgressUpdate to show an indeterminate bar when the declared
                    // size is zero or negative.
                    publishProgress(context.getResources().getInteger(R.integer.state_file_progress), -1, albumListcount);
                }

            }
            // バッファに残った分も書き出してから長さを見る
            byteoutput.flush();

            // Checked after the flush so buffered bytes are counted; an empty body is a failure
            // even with status 200.
            if (writeFile.length() <= 0) {
                // ファイルサイズが0以下の場合
                Logging.e("writeFile is length 0. It's error.");
                throw new Exception(context.getString(R.string.DLAPI_RESPONSE_ERR));
            }
        } finally {
            // closeの処理
            if (byteinput != null) {
                // Closing the buffered wrapper also closes the entity stream; input is closed
                // separately for the case where the wrapper was never created.
                try {
                    byteinput.close();
                } catch (IOException ex) {
                    // 無視します
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    // 無視します
                }
            }
            // Closing byteoutput flushes it and closes fileOutput; fileOutput is closed separately
            // for the case where the wrapper was never created.
            if (byteoutput != null) {
                try {
                    byteoutput.close();
                } catch (IOException ex) {
                    // 無視します
                }
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException ex) {
                    // 無視します
                }
            }
            // この曲の接続を解放する
            client.getConnectionManager().shutdown();
        }

    }

    /**
     * MetaInfoの設定
     *
     * @param musicFileName 楽曲ファイル名（フルパス）
     * @param imageName ジャケ画
     * @param thumbnailName サムネイル画
     */
    private void setMetaInfo(final String musicFileName, final String imageName, final String thumbnailName) throws Exception {

        // Builds a JSON object {"contents": {...}} whose keys are resource strings. It is written
        // as the "extra" column of the DRM provider row whose _data equals the music file path.
        Logging.i("imageName " + imageName + "thumbnailName " + thumbnailName);

        // JsonからString
        JSONObject keys = new JSONObject();
        try {
            JSONObject meta = new JSONObject();
            meta.put(context.getString(R.string.content_id_p), musicDetail.getCdCode());
            meta.put(context.getString(R.string.content_id_c), musicDetail.getContentId());
            meta.put(context.getString(R.string.content_name), musicDetail.getMusicTitle());
            meta.put(context.getString(R.string.content_name_ja), musicDetail.getMusicTitleKana());
            meta.put(context.getString(R.string.subtitle), musicDetail.getCdTitle());
            meta.put(context.getString(R.string.subtitle_ja), musicDetail.getCdTitleKana());
            meta.put(context.getString(R.string.part_info), musicDetail.getTrackNo());
            meta.put(context.getString(R.string.label), musicDetail.getCopyright());
            meta.put(context.getString(R.string.artist), musicDetail.getArtistName());
            meta.put(context.getString(R.string.artist_ja), musicDetail.getArtistNameKana());
            // The ringtone genre is used for the drm_uta_mt and drm_melo_mt types; every other
            // type, high-resolution included, gets the audio genre.
            if (context.getString(R.string.drm_uta_mt).equals(mMtType) || context.getString(R.string.drm_melo_mt).equals(mMtType)) {
                // UTAかMeloの場合
                meta.put(context.getString(R.string.genre_id), context.getString(R.string.genre_ringtone));
            } else {
                // 音楽（hiresでも）
                meta.put(context.getString(R.string.genre_id), context.getString(R.string.genre_audio));
            }
            meta.put(context.getString(R.string.note), musicDetail.getCopyrightNo());
            meta.put(context.getString(R.string.download_size), musicDetail.getMusicFileSize());
            meta.put(context.getString(R.string.play_time), musicDetail.getPlayTimeForMeta());
            // The image paths are the local .dm files from getImage, or an empty string when
            // imgUri was empty.
            meta.put(context.getString(R.string.thumbnail_url), thumbnailName);
            meta.put(context.getString(R.string.jacket_url), imageName);
            keys.put("contents", meta);
        } catch (JSONException ex) {
            throw ex;
        }

        ContentValues values = new ContentValues();
        values.put("extra", keys.toString());
        // update only changes rows that already exist, so this relies on the drmScan call in
        // doInBackground having registered the file. If no row matches, zero rows change and no
        // exception is raised.
        context.getContentResolver().update(DrmAccess.CONTENT_URI, values, "_data=?", new String[]{musicFileName});
    }

    /**
     * ダウンロード中に失敗した場合のファイル削除処理
     */
    private void deleteFileWhenFaile() {
        // music部分
        if (deleteMusic != null) {
            // Deletes whichever of the current track's files were recorded. A null field means
            // that file was never created or belongs to a finished track; the result of delete is
            // not checked.
            deleteMusic.delete();
        }

        if (deleteJacket != null) {
            deleteJacket.delete();
        }

        if (deleteThumb != null) {
            deleteThumb.delete();
        }
    }

    /**
     * 初期処理
     */
    private void initProgress() {
        // Called only from the constructor, where downloadProgress is still null. dispFlg starts
        // true so onPostExecute may update the dialog.
        if (downloadProgress != null) {
            downloadProgress = null;
        }
        dispFlg = true;

        StringBuilder messeBuild = new StringBuilder(context.getString(R.string.music_download_start));
        if (context.getString(R.string.album_mt).equals(mMtType)) {
            messeBuild.append(context.getString(R.string.album_donwload_progress_top));
            // The first message shows track 1 of the total, matching the first album update sent
            // from doInBackground.
            messeBuild.append(" 1 / ");
            messeBuild.append(mMusicDetailList.size());
            messeBuild.append(context.getString(R.string.album_download_progress_end));
        }

        downloadProgress = new ProgressDialog(context);
        downloadProgress.setTitle(context.getString(R.string.music_download));
        downloadProgress.setMessage(messeBuild.toString());
        // A determinate horizontal bar with the default maximum of 100 matches the percentages
        // sent by getFile.
        downloadProgress.setIndeterminate(false);
        downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // ボタン群
        // 閉じる
        downloadProgress.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_close_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Clicking a dialog button also dismisses the dialog, so this flag only tells
                // onPostExecute to leave it alone; the download itself keeps running.
                dispFlg = false;
            }

        });

        // プレイヤー起動
        downloadProgress.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.launch_player), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The player package name comes from downloadInfo; its launcher activity is looked
                // up and opened explicitly.
                String packageName = downloadInfo.getPlayerPackageName();
                String className = null;

                PackageManager pm = context.getPackageManager();

                final List<ResolveInfo> activities = pm
                        .queryIntentActivities(new Intent(Intent.ACTION_MAIN,
                                null).addCategory(Intent.CATEGORY_LAUNCHER), 0);
                // The first launcher activity of that package wins. If none matches, className
                // stays null and the not-found alert is shown.
                for (ResolveInfo info : activities) {
                    if (info.activityInfo.packageName.equals(packageName)) {
                        // パッケージ名をもとにクラス名を取得
                        className = info.activityInfo.name;
                        Logging.i("getActivityClassName packageName:"
                                + packageName + " className:" + className);
                        break;
                    }
                }

                if (!StringUtil.isEmpty(packageName) && !StringUtil.isEmpty(className)) {
                    // 起動
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // An ACTION_VIEW intent with no data is sent to the explicit class.
                    intent.setClassName(packageName, className);
                    context.startActivity(intent);
                } else {
                    // 起動エラー
                    OriconAlertDialog alert = new OriconAlertDialog(context);
                    alert.setTitle(context.getString(R.string.not_found_app_title));
                    alert.setMessage(context.getString(R.string.not_found_music_app_message));
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_ok_button));
                    alert.show();
                }
            }

        });
    }

    /**
     * エラーhandle
     *
     * @param error エラーメッセージ
     */
    private void showAlertDialog(final String error) {

        // Nothing is shown for an empty message, which matches onPostExecute's success test.
        if (StringUtil.isEmpty(error)) {
            return;
        }
        OriconAlertDialog errDialog = new OriconAlertDialog(context);
        errDialog.setTitle(context.getString(R.string.system_error_title));
        errDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_ok_button));
        // The inquiry button opens the P000000 screen. It passes the inquiry URL on the app's own
        // server, after StringUtil.getUrlAddKeyStr, under the send_url_key extra.
        errDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.toiawase), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Intent nextPage = new Intent(context, P000000.class);

                OriconApplication application = (OriconApplication)((Activity)context).getApplication();
                String ownUrl = StringUtil.getUrlAddKeyStr(application, StringUtil.makeUrlInOwnServer(context, R.string.toiawase_url));
                nextPage.putExtra(context.getString(R.string.send_url_key), ownUrl);
                context.startActivity(nextPage);
            }

        });

        // Not cancelable, so the user must choose OK or the inquiry button.
        errDialog.setCancelable(false);
        errDialog.setMessage(error);
        errDialog.show();

        // プログレスバーのほうはもう要らないので削除
        downloadProgress.dismiss();

    }

    /**
     * ForwardLockファイルを作成する
     *
     * @param fileName FileName
     * @param mineTypes MimeType
     * @throws DrmException DRM作成失敗時
     */
    private void createDrm(final String fileName, final String mineTypes) throws DrmException {
        // Returns without error when the name is empty, the file is missing or the MIME type is
        // empty. Only a failed conversion throws DrmException, which doInBackground maps to the
        // DRM error text.
        if (StringUtil.isEmpty(fileName)) {
            Logging.e("fileName is empty.");
            return;
        } else {
            File filePath = new File(fileName);
            if (!filePath.exists()) {
                Logging.e("fileName isn't exist");
                return;
            }
        }

        if (StringUtil.isEmpty(mineTypes)) {
            Logging.e("mimeType is empty.");
            return;
        }

        DrmStore.createForwardLockedFile(fileName, mineTypes, 0);
    }

    /**
     * DownLoadImage
     *
     * @param dlUrl downloadUrl
     * @param fileName 保存先パス
     * @param fileCename concentName
     * @param type JACKET_TYPE orTHUMB_TYPE
     * @return 保存したファイルのパス
     * @throws IOException IOException
     */
    private String getImage(final String dlUrl, final String fileName, final String fileCename, final int type) throws IOException, IllegalResponseException {
        // An empty URL returns "" and an unknown type returns null. Otherwise the download is
        // saved under the save path with an MD5-derived name, and the full path is returned.
        if (StringUtil.isEmpty(dlUrl)) {
            Logging.e("downloadUrl is empty. can't download image file.");
            return "";
        }

        if ((type != JACKET_TYPE) && (type != THUMB_TYPE)) {
            Logging.e("type number is illegal. [type:%d] error.");
            return null;
        }

        Logging.i("DL image Url" + dlUrl);
        StringBuilder imageName = new StringBuilder();
        // With an empty save name, the default is the URL plus the music code, the same string
        // doInBackground already passes.
        if (StringUtil.isEmpty(fileCename)) {
            Logging.w("saveName is empty. set default saveName.");
            imageName.append(dlUrl).append(musicDetail.getMusicCd());
        } else {
            imageName.append(fileCename);
        }

        if (JACKET_TYPE == type) {
            imageName.append("jacket");
        } else {
            imageName.append("thumb");
        }
        // The base string plus "jacket" or "thumb" is hashed to 32 hex digits plus ".dm", so the
        // name has a fixed length and holds no URL characters, however long the URL is.
        String filename = convertFileNm2Md5WithExtension(imageName.toString(), DRM_FILE_EXTENSION);

        String savePath;
        // An empty save path falls back to the current track's download folder.
        if (StringUtil.isEmpty(fileName)) {
            Logging.w("savePath is empty. set default savePath");
            savePath = getRealDLPath();
        } else {
            savePath = fileName;
        }

        // complete path
        File f = new File(savePath + filename);
        // An old file with the same name is replaced, and mkdirs covers a folder that does not
        // exist yet.
        if (f.exists()) {
            f.delete();
        }
        f.getParentFile().mkdirs();

        // One 64 KiB direct buffer is reused for every read.
        ByteBuffer buffer = ByteBuffer.allocateDirect(COPY_BUFFER_SIZE);
        InputStream is = null;
        ReadableByteChannel rbc = null;
        FileOutputStream fos = null;
        FileChannel foc = null;

        try {
            // download
            URLConnection connection = new URL(dlUrl).openConnection();
            // Uses the same 5 s connect and 60 s read limits as the audio download.
            connection.setConnectTimeout(CONNECTION_TIME_OUT);
            connection.setReadTimeout(READ_TIME_OUT);
            is = connection.getInputStream();

            // readbuffer
            rbc = Channels.newChannel(is);

            // savefile
            fos = new FileOutputStream(f);
            foc = fos.getChannel();

            // save
            while (rbc.read(buffer) != -1) {
                // flip switches the buffer from filling to draining, so write sends the bytes just
                // read; clear resets it for the next read.
                buffer.flip();
                foc.write(buffer);
                buffer.clear();
            }

        } catch (FileNotFoundException fe) {
            // For HTTP URLs, getInputStream raises FileNotFoundException on a 404. It becomes an
            // IllegalResponseException carrying the response-error text for the user; other
            // IOExceptions pass through to doInBackground.
            Logging.e("File not found.", fe);
            IllegalResponseException exception = new IllegalResponseException("can't get image file.");
            exception.setDispErrorMessage(context.getString(R.string.DLAPI_RESPONSE_ERR));
            throw exception;
        } finally {
            // Channels are closed before their streams, and each close is guarded so one failure
            // does not skip the others.
            if (foc != null) {
                try {
                    foc.close();
                } catch (IOException ie) {
                    Logging.e(ie.getMessage(), ie);
                }
            }

            if (rbc != null) {
                try {
                    rbc.close();
                } catch (IOException ie) {
                    Logging.e(ie.getMessage(), ie);
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ie) {
                    Logging.e(ie.getMessage(), ie);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException ie) {
                    Logging.e(ie.getMessage(), ie);
                }
            }

        }

        Logging.i("save imagePath " + savePath + filename);
        // doInBackground records this path for deletion, converts it to DRM and stores it in the
        // metadata.
        return savePath + filename;
    }

    /**
     * @param name : ファイル名を変換する。
     * @param fileExt : ファイル拡張子。 "\\.[a-z]+". ex: .dm 不正値・null入力でデフォルト値として.dmを設定。
     * @return 変換後のファイル名
     */
    private String convertFileNm2Md5WithExtension(final String name, final String fileExt) {
        // A null or empty name returns null. The extension must be a dot followed by lowercase
        // letters; anything else, such as ".MP3" or "dm", becomes ".dm".
        if (null == name || name.length() == 0) {
            return null;
        }
        String fileExt2 = fileExt;
        if (StringUtil.isEmpty(fileExt2) || !fileExt2.matches("\\.[a-z]+")) {
            fileExt2 = ".dm";
        }

        MessageDigest digest;

        try {
            // MD5 is used here only to derive a fixed-length file name.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logging.e(e.getMessage(), e);
            return null;
        }
        // getBytes uses the platform default charset, so the same name always hashes the same way
        // on one device.
        digest.update(name.getBytes());

        final byte[] messageDigest = digest.digest();
        final StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < messageDigest.length; i++) {
            // toHexString drops leading zeros, so bytes below 0x10 get a "0" first. For example,
            // 0x0a becomes "0a", which keeps two digits per byte and 32 in total.
            if ((messageDigest[i] & 0xFF) < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
        }

        Logging.i("convertFileNm2Md5 OK:" + hexString.toString() + fileExt2);
        return hexString.toString() + fileExt2;
    }

    /**
     * ダウンローダのリアルパスを確認して返す。　大文字のDownloadフォルダ　or　小文字のdownloadフォルダ
     * @return　絶対パス
     */
    private String getRealDLPath() {
        // /sdcardを取得
        File root = Environment.getExternalStorageDirectory();
        // rootからファイルリストを取得
        File[] dirList = root.listFiles();
        // フラグ
        boolean downloadUpper = false;
        // Looks for "Download" and "download" folders directly under external storage. The
        // uppercase name is chosen only if it is listed before any lowercase one; if lowercase
        // comes first, or neither exists, the lowercase name is used and later created by mkdirs.
        boolean downloadlower = false;
        for (File f : dirList) {
            if (f.isDirectory()) {
                // Trace: a listing of [Download, download] sets upper and then lower, giving
                // Download. A listing of [download, Download] sets lower first, so upper stays
                // false and download is used.
                if (CAPITAL_DOWNLOAD_FOLDER.equals(f.getName()) && !downloadlower) {
                    downloadUpper = true;
                }

                if (LOWER_CASE_DOWNLOAD_FOLDER.equals(f.getName())) {
                    downloadlower = true;
                }

            }
        }

        StringBuilder path = new StringBuilder();
        path.append(root.getPath());
        path.append("/");
        if (downloadUpper) {
            path.append("Download");
        } else {
            path.append("download");
        }

        // サブファイル
        path.append("/oricon/").append(musicDetail.getCdCode()).append("/");

        // The result is the storage root, then Download or download, then a fixed subfolder and
        // the current track's CD code, ending with a slash. It reads musicDetail, so it must run
        // after that field is set.
        return path.toString();

    }
}
