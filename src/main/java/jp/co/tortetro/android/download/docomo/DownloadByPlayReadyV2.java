/*
 * Downloads one or more protected music tracks as a background task: for each track it binds a DRM
 * license service, asks it to process a web-initiator URL, waits for the license outcome, then
 * sends a license notification and fetches the content file over HTTP. The service callback and
 * the service-connection handler write a shared volatile state that the background loop polls, so
 * the track being processed must be stored in mMusicDetail before each bind. Progress is reported
 * as (kind, value) pairs that either fill the bar or rewrite the album "n / total" message. An
 * empty result string means success, and any other string is an error message that onPostExecute
 * shows in an alert dialog.
 */
package jp.co.tortetro.android.download.docomo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.webkit.CookieManager;

import com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService;
import com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.api.LicenseNotifyApiManager;
import jp.co.tortetro.android.api.MusicDownloadApiManager;
import jp.co.tortetro.android.api.UserApiManager;
import jp.co.tortetro.android.api.WebInitatorDownloadApiManager;
import jp.co.tortetro.android.app.OriconAlertDialog;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInfo;
import jp.co.tortetro.android.entity.MusicDetail;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.ApplicationUtil;
import jp.co.tortetro.android.util.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Takes one parameter, the one-time password. Progress values are two-item arrays of kind and
 * value. The result is an error message, which is empty when every track succeeded.
 */
public class DownloadByPlayReadyV2 extends AsyncTask<String, Integer, String> {
    /*
     * [処理概要] PlayReadyDRMの処理をAsyncTaskの中で行う。
     */

    // 進捗表示系
    private ProgressDialog mProgress;
    // ダウンロードファイルの保存先
    private static final String DL_FILE_PATH_ROOT = Environment
            .getExternalStorageDirectory().getPath() + "/download/oricon/";

    // エラーコード (限界リトライ数)
    private static final int LIMIT_RETRY = -1;
    // エラーコード (ジョブがタイムアウト)
    private static final int JOB_TIME_OUT = -2;
    // エラーコード (リダイレクト上限数)
    private static final int LIMIT_REDIRECT = -3;
    // エラーコード (無効なインターフェースのコールを実行)
    private static final int ILLEGAL_INTERFACE = -4;
    // エラーコード(パース失敗)
    private static final int PARSE_FAILED = -5;
    // エラーコード(DRMフレームワークでの処理中にエラーが発生)
    private static final int DRM_FRAME_ERROR = -6;
    // 進捗情報のHTTPエラーコードのキー
    private static final String HTTP_ERROR_KEY = "HTTP_ERROR";

    // Web Initiatorから取得するURLのキー
    private static final String WEB_INITIATOR_URL_KEY = "WEB_INITIATOR";
    // 進捗サービスの処理状態 (コールバックのスレッドが書き、doInBackground の待ちループが読む)
    private volatile PROGRESS_SERVICE progressService = PROGRESS_SERVICE.STATUS_IDLING;
    /**
     * Set true when the dialog is built and cleared by the close button. onPostExecute keeps the
     * dialog open with a completion message only while it is still true.
     */
    private boolean dispFlg;
    /**
     * Filled on the first connection and reset to null on unbind, so the next track's connection
     * converts the binder again.
     */
    private IDrmLicenseService mService;
    private Context mContext;
    private List<MusicDetail> mMusicDetailList;
    private DownloadInfo mDownloadInfo;
    /**
     * The track currently being processed. onServiceConnected and notifyGetLicense read it from
     * other call paths, so it must be assigned before binding.
     */
    private MusicDetail mMusicDetail;
    private String mMimeType; // アルバムの場合、プログレス表示を変えるために保持
    /**
     * Points at the output file while a download is in progress. The catch blocks in
     * doInBackground delete it, and it is cleared once a track has been saved and scanned.
     */
    private File deleteFile; // ダウンロードファイル
    /**
     * Shared between scanDownloadFile and its client callbacks, which need the instance to scan
     * and to disconnect. Each track replaces it.
     */
    private MediaScannerConnection mMediaScannerConnection;

    // ダイアログリスナ(進捗の表示のみ)
    private DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only records the choice. The button also closes the dialog, and onPostExecute then
            // dismisses it instead of showing the completion text.
            dispFlg = false;
        }
    };

    // ダイアログリスナ(問い合わせ)
    private DialogInterface.OnClickListener toiawaseListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 問い合わせページへ
            final Intent intent = new Intent(mContext, P000000.class);
            // Casting requires that the constructor was given an Activity context.
            OriconApplication oriconApplication = (OriconApplication) ((Activity)mContext).getApplication();
            String siteStr = StringUtil.getUrlAddKeyStr(oriconApplication, StringUtil.makeUrlInOwnServer(mContext, R.string.toiawase_url));
            intent.putExtra(mContext.getString(R.string.send_url_key), siteStr);
            mContext.startActivity(intent);
        }
    };

    // ダイアログリスナ(プレイヤー起動)
    private DialogInterface.OnClickListener launchPlayerListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens the player package named by the download info if it is installed, and
            // otherwise shows a not-found alert.
            String playerAppPackage = mDownloadInfo.getPlayerPackageName();

            if(ApplicationUtil.isInstalledApp(mContext, playerAppPackage)) {
                PackageManager packageManager = mContext.getPackageManager();
                String className = null;
                Intent playerStartIntent = null;

                // Finds the package's launcher activity and keeps the first match whose package
                // name equals the requested package.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(playerAppPackage);
                final List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(intent, 0);

                for (ResolveInfo info : pkgAppsList) {
                    if (info.activityInfo.packageName.equals(playerAppPackage)) {
                        className = info.activityInfo.name;
                        Logging.i("getActivityClassName packageName:" + playerAppPackage + " className:" + className);
                        break;
                    }
                }

                // Starts that activity explicitly by package and class name with ACTION_VIEW.
                playerStartIntent = new Intent();
                playerStartIntent.setAction(android.content.Intent.ACTION_VIEW);
                playerStartIntent.setClassName(playerAppPackage, className);
                mContext.startActivity(playerStartIntent);
            } else {
                OriconAlertDialog alertDialog = new OriconAlertDialog(mContext);

                alertDialog.setTitle(mContext.getString(R.string.not_found_app_title));
                alertDialog.setMessage(mContext.getString(R.string.not_found_music_app_message));
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.dialog_ok_button));
                alertDialog.show();
            }
        }
    };

    /**
     * Outcome of the license job for the current track. Only STATUS_RUNNING keeps doInBackground
     * waiting, and getErrorMessage maps every other value to a message. SUCCESS and IDLING map to
     * an empty message.
     */
    private enum PROGRESS_SERVICE
    {
            STATUS_SUCCESS,
            STATUS_RUNNING,
            NETWORK_ERROR,
            TIMEOUT,
            PARSE_FAILED,
            GET_LICENSE_FAILED,
            WRONG_LISENCE_URL,
            STATUS_IDLING,
            STATUS_FAILED,
            STATUS_CANCEL,
    }

    /**
     * Builds the dialog right away, which reads the track list size for the album message, so the
     * list must not be null.
     */
    public DownloadByPlayReadyV2(Context mContext, List<MusicDetail> musicDetailList, DownloadInfo downloadInfo, String mimeType) {
        this.mContext = mContext;
        this.mMusicDetailList = musicDetailList;
        this.mDownloadInfo = downloadInfo;
        this.mMimeType = mimeType;
        this.progressService = PROGRESS_SERVICE.STATUS_IDLING;
        initProgressDialog();
    }

    @Override
    public void onPreExecute() {
        // The launch-player button stays disabled until onPostExecute reports success, and the
        // inquiry button is hidden during the download.
        mProgress.show();
        mProgress.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        mProgress.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }

    @Override
    public String doInBackground(String... params) {
        // Stays empty while every step succeeds. The first non-empty value ends the loop and
        // becomes the task result.
        String errMessage = "";

        // paramsは必ず1つもつ想定
        if (params.length != 1) {
            Logging.e("url.length not equal 1. error.");
            // Returned as an error result so that the alert dialog shows it.
            return mContext.getString(R.string.system_error);
        }

        // Replaced with a refreshed password after each album track except the last.
        String oneTimePassword = params[0];

        // downloadファイル数でループ
        for (int i = 0, musicDetailSize = mMusicDetailList.size(); i < musicDetailSize; i++) {
            // Must precede binding, because onServiceConnected builds its request from this track.
            mMusicDetail = mMusicDetailList.get(i);
            // バインドの前に処理中とする (サービスの報告がこれより先に届いても上書きしない)
            progressService = PROGRESS_SERVICE.STATUS_RUNNING;
            // サービスをバインド
            if (!bindDrmLicenseService()) {
                // bindService returned false, so no connection callback will arrive and waiting
                // would never end.
                Logging.e("Cant't bind DRM License Service. It's error.");
                return mContext.getString(R.string.PLV2_BINDSERVICE_ERR);
            }

            Logging.i("bind the Service.");
            // Sends the 1-based track number, for example the second of ten tracks shows "2 / 10",
            // and then resets the bar to 0 for the new file.
            publishProgress(mContext.getResources().getInteger(R.integer.state_album_progress), i + 1);
            publishProgress(mContext.getResources().getInteger(R.integer.state_file_progress), 0);

            // Used only to log the first pass and to wrap before overflow. It does not limit the
            // wait.
            int requestStatusCount = 0;

            // ここで処理が終了するのを待機。
            // サービス側で進捗報告がコールバックされた際に変更する。
            while (true) {
                // Exits once the callback or the connection handler writes any state other than
                // RUNNING. The field is volatile, so those writes from other threads are seen
                // here.
                if (progressService != PROGRESS_SERVICE.STATUS_RUNNING) {
                    break;
                }

                if (requestStatusCount == 0) {
                    Logging.i("now, doInBackGround is waiting.");
                }

                requestStatusCount++;

                if (requestStatusCount == Integer.MAX_VALUE) {
                    Logging.w("wait counter is max. clear..");
                    requestStatusCount = 0;
                }
            }

            Logging.i("now, DRM License Service is finish.");

            // SUCCESS gives an empty message, so the download goes ahead. Any failure state gives
            // a message and stops the whole batch.
            errMessage = getErrorMessage();

            // ライセンスファイルでエラーがあるので、後処理出来ないためファイルをダウンロードせずにエラー通知する
            if (!StringUtil.isEmpty(errMessage)) {
                return errMessage;
            }

            // ライセンスファイルは有効であるので、APIを使用してファイルをダウンロードする
            try {
                // ライセンス通知を送信
                notifyGetLicense();

                // ファイルダウンロード処理
                // ダウンロードファイルのパス
                String filePath;
                // http通信のURL
                String downloadUrl;

                // Builds the download API URL from the track code, the one-time password, the DRM
                // division and the track type.
                MusicDownloadApiManager musicDownloadApiManager = new MusicDownloadApiManager(mContext);

                musicDownloadApiManager.setMusicDownloadParam(mMusicDetail.getMusicCd(), oneTimePassword,
                        mDownloadInfo.getDrmDivision(), mMusicDetail.getMtType());

                downloadUrl = musicDownloadApiManager.getApiUrl();
                // アルバムダウンロードの場合に上書き処理とならないようにパスを作成
                filePath = DL_FILE_PATH_ROOT+ mMusicDetail.getCdCode()+ "/"
                        + mMusicDetail.getMusicCd() + mContext.getString(R.string.download_file_ver) + ".isma";

                // Throws IllegalResponseException when the saved size differs from the expected
                // size, and IOException on transfer errors.
                getContentFile(downloadUrl, filePath, mMusicDetail.getMusicFileSize());

                // Runs only after a complete, size-checked file, so the media scanner sees
                // finished content.
                scanDownloadFile(filePath);
                // 保存を終えた曲のファイルは、このあとの失敗でも消さない
                deleteFile = null;

                // アルバム一括ダウンロードの場合は、ワンタイムパスワード更新処理を実行
                // 最終回を除く
                if(i != mMusicDetailList.size() - 1) {
                    // With three tracks the password is refreshed after the first and the second.
                    // The last track needs none.
                    UserApiManager userApiManager = new UserApiManager(mContext);
                    userApiManager.setUserAuthParam(true); // ワンタイムパスワード更新区分は「更新」
                    oneTimePassword = userApiManager.getUserData().getOnetimePassword();
                }
            } catch (IllegalResponseException e) {
                Logging.e(e.getMessage(), e);
                // Uses the exception's display message, such as the response-error text set by
                // getContentFile.
                errMessage = e.getDispErrorMessage();

                // ダウンロードに失敗するとファイルが壊れている可能性があるので削除
                if(deleteFile!=null) deleteFile.delete();
            } catch (IOException e) {
                Logging.e("IOException is occured during Downloading", e);
                errMessage = mContext.getString(R.string.DLAPI_IO_ERR);

                // ネットワークエラーフラグ
                boolean isCheckNetwork = !(e instanceof ClientProtocolException);
                // A ClientProtocolException switches to the network-error message. Any other
                // IOException keeps the I/O error message.
                if (!isCheckNetwork) {
                    Logging.e("Network error!");
                    errMessage = mContext.getString(R.string.DLAPI_NETWORK_ERR);
                }
                // ダウンロードに失敗するとファイルが壊れている可能性があるので削除
                if(deleteFile!=null) deleteFile.delete();

            } catch (Exception e) {
                Logging.e("exception is occured.", e);

                // 詳細のない例外 (NullPointerException など) も失敗として返す
                errMessage = StringUtil.isEmpty(e.getMessage()) ? mContext.getString(R.string.DLAPI_OTHER_ERR) : e.getMessage();

                // ダウンロードに失敗するとファイルが壊れている可能性があるので削除
                if(deleteFile!=null) deleteFile.delete();
            }

            // エラーがあれば戻す
            if (!StringUtil.isEmpty(errMessage)) {
                // The first failing track ends the task, and later tracks are not attempted.
                return errMessage;
            }
        }

        // Reached only after all tracks succeed, so this is the empty string. An empty track list
        // also returns it.
        return errMessage;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // Each report must be a pair of kind and value. Other lengths are ignored.
        if(progress.length != 2) {
            Logging.w("progress length is not 2. return!");
            return;
        }

        // progress の第1項は状態管理用
        // progress の第2項は処理状態を表すデータ
        if(progress[0] == mContext.getResources().getInteger(R.integer.state_file_progress)) {
            // The value is a percent from 0 to 100 for the current file.
            mProgress.setProgress(progress[1]);
        } else if(progress[0] == mContext.getResources().getInteger(R.integer.state_album_progress)) {
            // Rebuilds the message. The "n / total" suffix is added only when the MIME type equals
            // the album type.
            StringBuilder infoMsg = new StringBuilder();
            infoMsg.append(mContext.getString(R.string.music_download_running));

            if(mContext.getString(R.string.album_mt).equals(this.mMimeType)) {
                infoMsg.append(mContext.getString(R.string.album_donwload_progress_top));
                infoMsg.append(progress[1]);
                infoMsg.append(" / ");
                infoMsg.append(mMusicDetailList.size());
                infoMsg.append(mContext.getString(R.string.album_download_progress_end));
            }
            mProgress.setMessage(infoMsg.toString());
        }
    }

    @Override
    public void onPostExecute(String result) {

        // An empty result is success. It shows the end message and enables the launch-player
        // button unless the user pressed close, in which case the dialog is dismissed.
        if(StringUtil.isEmpty(result)) {
            Logging.i("finish!");
            if(dispFlg) {
                mProgress.setMessage(mContext.getString(R.string.music_download_end));
                mProgress.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            } else {
                mProgress.dismiss();
            }
        }else {
            // エラーメッセージ表示
            showAlertDialog(result);
            // The alert is shown first, and then the progress dialog is removed.
            mProgress.dismiss();
        }
    }

    private void initProgressDialog() {

        // Any earlier dialog reference is simply dropped before a new one is built.
        if(mProgress!=null){
            mProgress = null;
        }

        StringBuilder infoMsg = new StringBuilder();
        infoMsg.append(mContext.getString(R.string.music_download_running));


        // Starts at track 1 because onProgressUpdate has not run yet.
        if(mContext.getString(R.string.album_mt).equals(this.mMimeType)) {
            infoMsg.append(mContext.getString(R.string.album_donwload_progress_top));
            infoMsg.append("1 / ");
            infoMsg.append(mMusicDetailList.size());
            infoMsg.append(mContext.getString(R.string.album_download_progress_end));
        }

        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setTitle(mContext.getString(R.string.music_download));
        mProgress.setMessage(infoMsg.toString());
        mProgress.setProgress(0);
        // Positive launches the player, negative closes, and neutral opens the inquiry page.
        // onPreExecute hides neutral and disables positive.
        mProgress.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.launch_player), launchPlayerListener);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.dialog_close_button), defaultListener);
        mProgress.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.toiawase), toiawaseListener);
        dispFlg = true;
    }

    private boolean bindDrmLicenseService() {
        // Binds to the license service's AIDL interface by action name within that service's
        // package. The connection itself arrives later through mConnection.
        Intent intent = new Intent(IDrmLicenseService.class.getName()).setPackage("com.sonyericsson.android.drm.drmlicenseservice");
        return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDrmLicenseService(){
        // Called on job registration failure, on RemoteException and at stage 3. The next track
        // binds again.
        mContext.unbindService(mConnection);
        mService = null;
    }

    /**
     * On connection it registers a web-initiator job for mMusicDetail. A failure to register sets
     * STATUS_FAILED, which releases the waiting loop.
     */
    private ServiceConnection mConnection = new ServiceConnection(){
        /**
         * DRMフレームワークと接続済みの場合の処理です
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service){

            // Converts the binder only once per binding, since unbind resets the field to null.
            if(mService == null) {
                mService = IDrmLicenseService.Stub.asInterface(service);
            }
            String headerUrl;
            // リクエストURLの作成
            WebInitatorDownloadApiManager webInitatorApiManager = new WebInitatorDownloadApiManager(mContext);
            // The service is given this URL to process. The URL is built from the same track code,
            // DRM division and type as the download.
            webInitatorApiManager.setCustomParam(
                    mMusicDetail.getMusicCd(), mDownloadInfo.getDrmDivision(), mMusicDetail.getMtType());
            headerUrl = webInitatorApiManager.getApiUrl();

            // ライセンス取得要求に付与するパラメータの加工
            Bundle param = new Bundle();
            // Sent to the service as RETRY_COUNT and TIMEOUT.
            int retryCount = 0;
            int timeOut = 5;

            // ライセンスサーバへのリトライ回数
            param.putInt("RETRY_COUNT", retryCount);
            // タイムアウト時間
            param.putInt("TIMEOUT", timeOut);

            // cookieの生成
            OriconApplication oriconApplication = (OriconApplication) ((Activity)mContext).getApplication();
            // Passes the web view's cookie for the current page as an HTTP header, so the
            // service's requests carry the same session.
            CookieManager cookieManager = CookieManager.getInstance();
            String currentURL = oriconApplication.getCurrentPageUrl();

            String cookie = cookieManager.getCookie(currentURL);

            Bundle headerData = new Bundle();
            headerData.putString("Cookie", cookie);
            param.putBundle("HTTP_HEADERS", headerData);

            try {
                // The service reports progress for this job through mCallback. A returned id of 0
                // means the job was not registered.
                long id = mService.handleWebInitiator(
                        Uri.parse(headerUrl), param, mCallback);

                // No callback will come for this job, so the state is ended here to free the wait
                // loop.
                if(id == 0) {
                    // ジョブ登録に失敗したとき
                    Logging.e("sessionId = 0, It is error.");
                    unbindDrmLicenseService();
                    progressService = PROGRESS_SERVICE.STATUS_FAILED;
                }

            } catch (RemoteException e) {
                Logging.e("remoteException is occured.", e);
                unbindDrmLicenseService();
                progressService = PROGRESS_SERVICE.STATUS_FAILED;
            }
        }

        /**
         * DRMフレームワークと接続切断の場合の処理です
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * ライセンス取得のコールバックの処理
     * [処理概要] アクティビティからバインドされているサービスに対してコールバックを行い、
     *            ライセンス取得のステータスを受け取る。
     */
    private IDrmLicenseServiceCallback mCallback = new IDrmLicenseServiceCallback.Stub(){
        /**
         * 進捗結果の操作
         * @param state 進捗ステータス
         * @param complete 進捗ステータス
         * @param extras パラメータ
         */
        @Override
        public boolean onProgressReport(long sessionId, int state, boolean complete,
                Bundle extras) throws RemoteException {
            // The URL is only logged. It may be null, because not every stage supplies it.
            String redirectUrl = extras.getString(WEB_INITIATOR_URL_KEY);
            Logging.i("Web Initiator's URL is " + redirectUrl);

            // Stage 1 assembles the request, stage 2 acquires the license and stage 3 ends the
            // job. Only stage 3 with complete=true sets success.
            switch (state) {
            case 1:
                // The group count and headers are only logged.
                int groupSize = 0;
                groupSize = extras.getInt("GROUP_COUNT");
                Bundle headers = extras.getBundle("HTTP_HEADERS");
                if (headers != null && headers.containsKey("Cookie")) {
                    Logging.i("Cookie value is = " + headers.getString("Cookie"));
                } else if (headers == null) {
                    Logging.i("headers is null");
                } else if (!headers.containsKey("Cookie")) {
                    Logging.i("Header - Cookie is contains.");
                }
                Logging.i("group count is " + groupSize);

                // isComplete
                if (complete) {
                    // A completed stage 1 leaves the state RUNNING, so the loop keeps waiting for
                    // later stages.
                    return true;
                }
                break;
            case 2: {
                // The stage 2 details are only logged. Completion returns true and keeps the state
                // RUNNING.
                int groupNo = extras.getInt("GROUP_NUMBER");
                Uri contentUrl = (Uri) extras.get("CONTENT_URL");
                String type = extras.getString("TYPE");
                String customData = extras.getString("CUSTOM_DATA");
                Logging.i("groupNo " + groupNo + ", contentUrl " + contentUrl);
                Logging.i("type " + type + ", customData " + customData);
                if (complete) { // isComplete
                    Logging.i("status is " + complete);
                    return true;
                }
                break;
            }
            // Stage 3 ends the job, so the service is unbound here whether or not it succeeded.
            // Only a complete report counts as success. An incomplete one becomes an error state
            // below.
            case 3:
                unbindDrmLicenseService();

                if (complete) { // isComplete
                    progressService = PROGRESS_SERVICE.STATUS_SUCCESS;
                    return true;
                }
                break;
            default:
                break;
            }
            // This is reached by stage 1, 2 or 3 reports that are not complete, and by any unknown
            // stage. Each of these is turned into a final error state, which ends the wait loop in
            // doInBackground.
            setProgressServiceState(state, extras);
            // Tells the service that the report ended in error. setProgressServiceState has
            // already set a non-running state.
            return false;
        }
    };

    /**
     * エラーコードと実行段階に応じてエラー状態を切り分ける
     * @param state 実行段階(1:許諾情報の組み立て、2:ライセンス取得)
     * @param extras 進捗情報
     */
    private void setProgressServiceState(int state, Bundle extras) {
        // A missing key reads as 0, which falls to the default case and gives STATUS_FAILED.
        int errCode = extras.getInt(HTTP_ERROR_KEY);
        Logging.e("http error code is " + errCode);

        if (extras.containsKey("INNTER_HTTP_ERROR")) {
            Logging.e("inner error is " +  extras.getInt("INNTER_HTTP_ERROR"));
        }

        switch (errCode) {
            // Falls through on purpose, so both the retry and redirect limits give NETWORK_ERROR.
            case LIMIT_RETRY: // -1 リトライ上限到達
                // リトライ上限で、エラーメッセージが一緒
                Logging.e("Limit of retry.");
            case LIMIT_REDIRECT: // -3 リダイレクト上限到達
                // Web Initiatorの処理時におけるリダイレクト回数が上限に達していたとき
                Logging.i("Limit of redirect.");
                progressService = PROGRESS_SERVICE.NETWORK_ERROR;
                break;
            case JOB_TIME_OUT: // -2 ジョブタイムアウト
                // レジストリに登録されたジョブのタイムアウト時間が過ぎていたとき
                Logging.i("job is time out.");
                progressService = PROGRESS_SERVICE.TIMEOUT;
                break;
            case ILLEGAL_INTERFACE: // -4 無効なインターフェースへの呼び出し
                // 無効なインターフェースへの呼び出しがあったとき
                Logging.i("illegal using interface.");
                // Error codes -4, -5 and -6 map by stage: stage 1 is a parse failure, stage 2
                // depends on the code, and any other stage is STATUS_FAILED.
                if (state == 1) {
                    progressService = PROGRESS_SERVICE.PARSE_FAILED;
                } else if (state == 2) {
                    progressService = PROGRESS_SERVICE.WRONG_LISENCE_URL;
                } else {
                    Logging.i("state is " + state);
                    progressService = PROGRESS_SERVICE.STATUS_FAILED;
                }
                break;
            case PARSE_FAILED: // -5 パースエラー
                if (state == 1) {
                    Logging.i("failed parse the Web Initiator.");
                    progressService = PROGRESS_SERVICE.PARSE_FAILED;
                } else if (state == 2) {
                    Logging.i("state is 2 and PARSE_FAILED. failed get license.");
                    progressService = PROGRESS_SERVICE.WRONG_LISENCE_URL;
                } else {
                    Logging.i("state is " + state);
                    progressService = PROGRESS_SERVICE.STATUS_FAILED;
                }
                break;
            // At stage 2 a DRM framework error maps to GET_LICENSE_FAILED rather than a wrong
            // license URL.
            case DRM_FRAME_ERROR: // -6
                Logging.i("error is occured under the drm framework");
                if (state == 1) {
                    progressService = PROGRESS_SERVICE.PARSE_FAILED;
                } else if (state == 2) {
                    progressService = PROGRESS_SERVICE.GET_LICENSE_FAILED;
                } else {
                    Logging.i("state is " + state);
                    progressService = PROGRESS_SERVICE.STATUS_FAILED;
                }
                break;
            // Every path through this switch leaves a state other than RUNNING, so the wait loop
            // always ends after it.
            default:
                Logging.i("state is " + state + ", httpErrorCode is " + errCode);
                progressService = PROGRESS_SERVICE.STATUS_FAILED;
                break;
        }

    }


    /**
     * エラーの場合、エラーの種類に応じた表示メッセージを取得
     * @return String エラーメッセージ
     */
    private String getErrorMessage() {
        String errMessage = "";

        // RUNNING and IDLING also give an empty message, and the caller treats empty as success.
        switch (progressService) {
            case STATUS_SUCCESS: // ライセンス取得が成功
            case STATUS_RUNNING: // ライセンス取得中
            case STATUS_IDLING:  // ライセンス取得サービス起動前
                break;
            case NETWORK_ERROR:
                errMessage = mContext.getString(R.string.WIAPI_NETWORK_ERR);
                break;
            case TIMEOUT:
                errMessage = mContext.getString(R.string.WIAPI_TIMEOUT);
                break;
            case PARSE_FAILED:
                errMessage = mContext.getString(R.string.PRU_PARSEINIT_ERR);
                break;
            case WRONG_LISENCE_URL:
                errMessage = mContext.getString(R.string.PRU_GETINIT_EXCEPTION);
                break;
            case GET_LICENSE_FAILED: // ライセンス取得でDRMフレームワークの処理エラー
                errMessage = mContext.getString(R.string.PRU_ACQUIRELICENSE_ERR);
                break;
            default:
                // STATUS_FAILED and STATUS_CANCEL reach this branch.
                errMessage = mContext.getString(R.string.system_error);
                break;
        }

        return errMessage;
    }

    /**
    * ライセンス取得完了の通知を送信
    * [処理概要] ライセンス取得が正常に完了した際、その通知を送信する
    */
    private void notifyGetLicense() {
        LicenseNotifyApiManager licenseNotifyApiManager = new LicenseNotifyApiManager(mContext);

        // Sends the current track's code and type once the license has been obtained, before the
        // content download.
        licenseNotifyApiManager.setLicenseNotifyParam(mMusicDetail.getMusicCd(), mMusicDetail.getMtType());

        licenseNotifyApiManager.notifyLicense();
    }

    /**
     * [処理概要]contentFileの配信
     */
    private void getContentFile(String url, String filePath, long fileSize) throws IllegalResponseException, IOException {

        HttpResponse httpResponse = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        Logging.i("apiUrl : " + url);

        // The output file is recorded in deleteFile before any network work, so a failure at any
        // later point lets the caller remove partial output.
        File file = new File(filePath); // 出力ファイル

        // ダウンロード時にエラーファイルの残存をさせないため
        deleteFile = file;

        // A new client for each track. The finally block shuts its connection manager down.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams params = httpClient.getParams();
            // The connect timeout is 5 seconds and the read timeout is 60 seconds, both in
            // milliseconds.
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 60000);

            params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);

            // ブラウザ認証を行なった際に得られるcookieを含める
            OriconApplication oriconApplication = (OriconApplication) ((Activity)mContext).getApplication();
            CookieManager cookieManager = CookieManager.getInstance();
            String currentURL = oriconApplication.getCurrentPageUrl();

            // The same web-view session cookie that is sent to the license service.
            String cookie = cookieManager.getCookie(currentURL);

            HttpGet get = new HttpGet(url);
            get.setHeader("Cookie", cookie); // セッションidを含める

            httpResponse = httpClient.execute(get);

            Logging.i("httpClient execute, cookie " + cookie);

            // The entity stream is read in 8 KB chunks.
            inputStream = httpResponse.getEntity().getContent();
            bufferedInputStream = new BufferedInputStream(inputStream, 8192);

            // 出力準備
            // ファイルが無ければ作成。
            if (!file.getParentFile().exists()) {
                // Creates the album directory on first use.
                file.getParentFile().mkdirs();
            }
            // Removes an earlier copy so that the new file starts empty.
            if (file.exists()) {
            file.delete();
            }

            outputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(outputStream, 8192);

            byte[] buf = new byte[8192];

            Logging.i("Beginning Download content. Length:" + file.length());
            int len;
            // read returns -1 at the end of the stream, and each chunk is written as it arrives.
            while ((len = bufferedInputStream.read(buf, 0, buf.length)) != -1) {
                bufferedOutputStream.write(buf, 0, len);
                // ダウンロードの進捗状況をプログレスバーに反映するためのパラメータ送信
                long filesize = file.length();
                // The percent is based on the bytes on disk against the expected size. For
                // example, 512000 of 1024000 bytes gives 50.
                int writeSize = (int) ((filesize * 100) / fileSize);
                // Capped at 99 so that 100 is reported only after the size check passes.
                writeSize = writeSize < 100 ? writeSize : 99;
                publishProgress(mContext.getResources().getInteger(R.integer.state_file_progress), writeSize);
            }
            // Flushes the buffer so that file.length() below counts every byte.
            bufferedOutputStream.flush();

            long length = file.length();

            Logging.i("Ending Download content. Length:" + length);

            // An empty file or a size differing from the track's expected size is removed and
            // reported as a response error.
            if (length <= 0 || length != mMusicDetail.getMusicFileSize()) {
                file.delete();
                Logging.e("can't get Download File. file size is 0. Check your riquest url.");
                IllegalResponseException exception = new IllegalResponseException("can't get Download File. file size is 0.");
                exception.setDispErrorMessage(mContext.getString(R.string.DLAPI_RESPONSE_ERR));
                throw exception;
            }

            // ダウンロードの進捗状況をプログレスバーに反映するためのパラメータ送信
            publishProgress(mContext.getResources().getInteger(R.integer.state_file_progress), 100);
        } finally {
            // Each stream is closed separately and close failures are ignored, so one failure does
            // not keep the others open.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            // 曲のダウンロードを終えたら接続を閉じる
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * [処理概要]上のgetContentFileメソッドで生成されたDLファイルのスキャン
     */
    private void scanDownloadFile(final String scanFilePath){

        // Scans the file asynchronously. The client disconnects itself once the scan completes.
        MediaScannerConnection.MediaScannerConnectionClient connectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // A null or empty URI means the scanner did not register the file. This is only
                // logged.
                if(uri == null || StringUtil.isEmpty(uri.toString())){
                    Logging.w(String.format("The scan is NG"));
                }else{
                    Logging.i(String.format("The scan is OK [path:%s; uri:%s]\n", path, uri.toString()));
                }
                // The null check skips the disconnect when the field was already cleared.
                if(mMediaScannerConnection != null){
                    mMediaScannerConnection.disconnect();
                    mMediaScannerConnection = null;
                }
            }

            @Override
            public void onMediaScannerConnected() {
                // Scanning can start only after the connection is established, so the request is
                // made here with the audio/isma type.
                mMediaScannerConnection.scanFile(scanFilePath, "audio/isma");


            }
        };

        // Uses the application context so that the scan can finish even if the Activity goes away.
        mMediaScannerConnection = new MediaScannerConnection(mContext.getApplicationContext(), connectionClient);
        mMediaScannerConnection.connect();

    }
    /**
     * エラーダイアログ表示
     */
    private void showAlertDialog(String errMessage) {

        // An empty message falls back to the generic error text, so the alert is never blank.
        if(StringUtil.isEmpty(errMessage)){
            Logging.w("disp error message is empty. error!");
            errMessage = mContext.getString(R.string.DLAPI_OTHER_ERR);
        }

        OriconAlertDialog oriconAlertDialog = new OriconAlertDialog(mContext);

        oriconAlertDialog.setTitle(mContext.getString(R.string.system_error_title));
        oriconAlertDialog.setMessage(errMessage);
        oriconAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.dialog_ok_button));
        // The positive button opens the same inquiry page as the progress dialog's neutral button.
        oriconAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.toiawase), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 問い合わせページへ
                final Intent intent = new Intent(mContext, P000000.class);
                OriconApplication oriconApplication = (OriconApplication) ((Activity)mContext).getApplication();
                String siteStr = StringUtil.getUrlAddKeyStr(oriconApplication, StringUtil.makeUrlInOwnServer(mContext, R.string.toiawase_url));
                intent.putExtra(mContext.getString(R.string.send_url_key), siteStr);
                mContext.startActivity(intent);
            }
        });
        // Not cancelable, so it closes only through one of its buttons.
        oriconAlertDialog.setCancelable(false);
        oriconAlertDialog.show();
    }

}
