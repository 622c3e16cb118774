/*
 * Plays audio previews for a single track or a track list inside an Android activity, through one
 * shared instance whose context is replaced on each getInstance call. startPlay stores the request
 * and runs an AsyncTask. That task finds the player views on the UI thread, then fetches the track
 * list in the background, unless a list-driven restart reuses the stored one. It then streams each
 * track from the start index to the end of the list, alternating between two MediaPlayer objects.
 * Status codes and percent/position pairs go through publishProgress to the UI thread, which
 * updates the title, jacket, counter, list and time. Error text comes back as the task result and
 * is shown in a dialog, or in a toast when the activity is finishing.
 */
package jp.co.tortetro.android.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import jp.co.tortetro.android.CarrierSettlementWebView;
import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.AuditionApiManager;
import jp.co.tortetro.android.api.AuditionInfoApiManager;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.api.ModeApiManager;
import jp.co.tortetro.android.api.MusicDetailApiManager;
import jp.co.tortetro.android.api.NetworkAccessException;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.AuditionInfo;
import jp.co.tortetro.android.entity.DownloadInfo;
import jp.co.tortetro.android.entity.MusicDetail;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;
import jp.co.tortetro.android.widget.AuditionArrayAdapter;
import jp.co.tortetro.android.widget.CacheImage;

public class AuditionPlayer {
	
	/**
	 * Single shared instance; getInstance creates it on first use and otherwise only swaps its
	 * context.
	 */
	private static AuditionPlayer audition;
	
	/**
	 * Track i plays on mediaPlayer1 when i is even and on mediaPlayer2 when i is odd. Both are
	 * recreated in doInBackground after clear() has nulled them.
	 */
	private MediaPlayer mediaPlayer1;
	private MediaPlayer mediaPlayer2; 
	private CacheImage jacketImageView;
	private ProgressBar bar;
	private TextView playTimeView;
	private TextView musicTitle;
	private LinearLayout playerLayout;
	private TextView playCountView;
	private TextView artistNameView;
	private AuditionArrayAdapter adapter;
	private AuditionTask task;
	/**
	 * Set true by clearDispLayout so the next task reuses auditionInfoList instead of fetching it
	 * again; doInBackground sets it back to false once the fetch step has passed.
	 */
	private Boolean isNoRefreshData = false;
	private ListView listView;
	private Button listButton;
	private ImageView dividerView;
	private List<AuditionInfo> auditionInfoList;
	private Context context;
	private ImageView veilView;
	/**
	 * Set true by clearDispLayout so the next onPreExecute keeps the list's visibility and the
	 * prev/next buttons as they are; onPreExecute sets it back to false.
	 */
	private boolean isDispList;
	private Button toDetailButton;

	/**
	 * Arguments of the last startPlay call, kept so list clicks and prev/next can restart with the
	 * same source; mIndex is also advanced by the background loop to the track now playing.
	 */
	private String mMusicCd;
	private String mMtType;
	private String mCTrialKey;
	private int mIndex;
	
	/**
	 * Single-value status codes sent through publishProgress; onProgressUpdate tells them apart
	 * from two-value percent/position updates by the array length.
	 */
	private static final long GET_MUSIC_DETAIL = 100;
	private static final long AUDIO_PLAY_START = 110;
	private static final long GET_PLAY_LIST = 120;
	private static final long NOT_FOUND_DATA = 130;
	
	/**
	 * Only dismisses the error dialog.
	 */
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			//何もしない
		}
	};
	
	/**
	 * Opens the support page: the URL is built from a resource, a key string is added from the
	 * application object, and P000000 is started with CLEAR_TOP.
	 */
	private DialogInterface.OnClickListener toSupportListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(context, P000000.class);
			String url = StringUtil.makeUrlInOwnServer(context, R.string.toiawase_url);
			
			OriconApplication app = (OriconApplication) ((Activity)context).getApplication();
			url = StringUtil.getUrlAddKeyStr(app, url);
			
			intent.putExtra(context.getString(R.string.send_url_key), url);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			
			// When the caller is a CarrierSettlementWebView, that activity is also finished after
			// the support page is launched.
			if(context instanceof CarrierSettlementWebView){
				((Activity)context).finish();
			}
		}
	};
	/**
	 * A tapped list row becomes the new start index. clearDispLayout runs first, so the stored
	 * list is reused and the list stays where it is.
	 */
	private OnItemClickListener listItemOnClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			clearDispLayout();
			startPlay(mMusicCd, mMtType, mCTrialKey, position);
		} 
	};

	/**
	 * Both players are created up front so startPlay can stop and reset them before the first task
	 * has run.
	 */
	private AuditionPlayer() {
		mediaPlayer1 = new MediaPlayer();
		mediaPlayer2 = new MediaPlayer();
	}
	
	/**
	 * Later calls only replace the context, so dialogs, view lookups and intents always use the
	 * most recent caller's activity.
	 */
	public static AuditionPlayer getInstance(Context context) {
		if (audition == null) {
			audition = new AuditionPlayer(context);
		}else {
			audition.context = context;
		}
		
		return audition;
	}
	
	public AuditionPlayer(Context context) {
		this();
		this.context = context;
	}

	/**
	 * A non-empty trial key means list mode, in which the counter, list button and prev/next
	 * buttons are shown.
	 */
	public boolean isCTrial() {
		return !StringUtil.isEmpty(mCTrialKey);
	}
	
	/**
	 * 試聴再生メソッド
	 * 指定位置の曲から、リストの後続の曲を順に再生します。
	 */
	public void startPlay(String musicCd, String mtType, String cTrialKey, int nextIndex){
		
		this.mMusicCd = musicCd;
		this.mMtType = mtType;
		this.mCTrialKey = cTrialKey;
		this.mIndex = nextIndex;
		
		// An earlier task is cancelled and both players are stopped and reset, so the new task can
		// call setDataSource on players in the idle state.
		if( task != null ) {
			Logging.w("next request.");
			task.cancel(true);
			
			if (mediaPlayer1 != null) {
				mediaPlayer1.stop();
	  			mediaPlayer1.reset();
			}
			if (mediaPlayer2 != null) {
				mediaPlayer2.stop();
	  			mediaPlayer2.reset();
			}
			
			task = null;
		}

		// The three strings become params[0..2] of doInBackground; nextIndex reaches the task only
		// through mIndex.
		task = new AuditionTask();	
		task.execute(musicCd, mtType, cTrialKey);
	}
	
	/**
	 * 停止メソッド
	 */
	public void stopPlay(){
		Logging.i("再生停止");
		// Both branches hide the player. Cancelling a running task also lets onCancelled stop
		// whichever player is sounding.
		if (task != null) {
			playerLayout.setVisibility(View.GONE);
			task.cancel(true);
		}else{
			playerLayout.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Releases both players and nulls them; the next doInBackground creates new ones.
	 */
	public void clear(){
		if (mediaPlayer1 != null) {
			mediaPlayer1.release();
		}
		if (mediaPlayer2 != null) {
			mediaPlayer2.release();
		}
		mediaPlayer1 = null;
		mediaPlayer2 = null;
	}
	
	/**
	 * Reads the singleton made by getInstance and reports true if the player view is shown or
	 * either MediaPlayer is playing.
	 */
	public static boolean isDuringPlay() {
		boolean result = false;
		
		if (audition.playerLayout != null && audition.playerLayout.isShown()) {
			result = true;
		}else if(audition.mediaPlayer1 != null && audition.mediaPlayer1.isPlaying()){
			result = true;
		}else if(audition.mediaPlayer2 != null && audition.mediaPlayer2.isPlaying()){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Shows the error with an OK button and a support button that leads to toSupportListener.
	 */
	private void getIllegalErrorDialog(String message) {
		if (!((Activity)context).isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(context).create();
    		dialog.setTitle(context.getString(R.string.system_error_title));
    		dialog.setMessage(message);
    		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_ok_button), okListener);
    		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.toiawase), toSupportListener);
    		dialog.show();
		} else {
			// A finishing activity cannot host a dialog, so the player is hidden, the task
			// cancelled and the message shown as a toast on the application context.
			playerLayout.setVisibility(View.GONE);
			task.cancel(true);
			Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * プレイヤーをレイアウトに差し込みます。
	 */
	public void dispPlayer() {
		
		// Copies the current player state (texts, progress, jacket URI, counter, list adapter and
		// visibilities, detail button state) into the audio_player view of the current context's
		// activity.
		LinearLayout player = (LinearLayout) ((Activity)context).findViewById(R.id.audio_player);
		TextView title = (TextView) player.findViewById(R.id.title);
		title.setText(musicTitle.getText());
		TextView artist = (TextView) player.findViewById(R.id.artist);
		artist.setText(artistNameView.getText());

		ProgressBar bar = (ProgressBar) player.findViewById(R.id.musicprogress);
		bar.setProgress(this.bar.getProgress());
		TextView left = (TextView) player.findViewById(R.id.left_time);
		left.setText(playTimeView.getText().toString());
		CacheImage jacket = (CacheImage) player.findViewById(R.id.jacket_img);
		jacket.setUri(jacketImageView.getUri());
		TextView count = (TextView) player.findViewById(R.id.player_header_counter);
		count.setText(playCountView.getText().toString());
		count.setVisibility(playCountView.getVisibility());
		ListView listView = (ListView)player.findViewById(R.id.audition_music_list);
		listView.setAdapter(this.listView.getAdapter());
		listView.setVisibility(this.listView.getVisibility());
		listView.setOnItemClickListener(listItemOnClickListener);
		
		Button listButton = (Button)player.findViewById(R.id.list_show_control);
		ImageView dividerView = (ImageView)player.findViewById(R.id.divider_list_player);
		dividerView.setVisibility(this.dividerView.getVisibility());
		ImageView veilView = (ImageView)player.findViewById(R.id.list_veil);
		veilView.setVisibility(this.veilView.getVisibility());
		Button toDetail = (Button) player.findViewById(R.id.to_detail_button);
		toDetail.setEnabled(toDetailButton.isEnabled());
		
		// The fields are then pointed at the new views so later progress updates from the running
		// task reach the layout now on screen.
		playerLayout = player;
		jacketImageView = jacket;
		toDetailButton = toDetail;
		this.bar = bar;
		playCountView = count;
		this.listView = listView;
		this.listButton = listButton; 
		this.dividerView = dividerView;
		this.veilView = veilView;
		playerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 詳細へ遷移します。
	 */
	public void toDetail() {
		OriconApplication app = (OriconApplication) ((Activity)context).getApplication();

		Intent intent = new Intent(this.context, P000000.class);
		// The detail URL comes from the running task; it is built per track in the loop, before
		// the GET_MUSIC_DETAIL update that enables the detail button.
		intent.putExtra(this.context.getString(R.string.send_url_key), StringUtil.getUrlAddKeyStr(app, task.getDetailUrl()));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.context.startActivity(intent);
	}
	
	/**
	 * 次の楽曲へ遷移します。
	 */
	public void toNextIndex() {
		// No bounds check here; doInBackground clamps the index, so stepping past the last track
		// replays the last one.
		int nextIndex = this.mIndex + 1;
		
		Logging.i("next is " + nextIndex);
		clearDispLayout();
		startPlay(this.mMusicCd, this.mMtType, this.mCTrialKey, nextIndex);
	}

	/**
	 * 以前の楽曲へ遷移します。
	 */
	public void toPrevIndex() {
		// An index of -1 from the first track is clamped to 0 in doInBackground, so the first
		// track restarts.
		int prevIndex = this.mIndex - 1;
		
		Logging.i("prevIndex is " +prevIndex);
		clearDispLayout();
		startPlay(this.mMusicCd, this.mMtType, this.mCTrialKey, prevIndex);
	}
	
	/**
	 * Toggles the track list with a slide animation and swaps the list button icon between up and
	 * down; closing also hides the divider and veil.
	 */
	public void openAndCloseList() {
		// リストが表示されていれば、非表示へ
		if (this.listView.getVisibility() == View.VISIBLE) {
			
			Animation slideDownAnim = AnimationUtils.loadAnimation(this.context,
                    R.anim.list_slide_down);
			
			this.listView.setAnimation(slideDownAnim);
			this.listView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			veilView.setVisibility(View.GONE);
			listButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.up, 0, 0, 0);
			
		} else {
			Animation slideUpAnim = AnimationUtils.loadAnimation(this.context,
                    R.anim.list_slide_up);
			
			this.listView.setAnimation(slideUpAnim);
			// While the stored list is being reused, the list opens INVISIBLE; the next
			// GET_MUSIC_DETAIL update makes it VISIBLE.
			if (isNoRefreshData) {
				this.listView.setVisibility(View.INVISIBLE);
			} else {
				this.listView.setVisibility(View.VISIBLE);
			}
			dividerView.setVisibility(View.VISIBLE);
			listButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.down, 0, 0, 0);
		}
	}
	
	private void clearDispLayout(){
		// 再生したあとではリスト位置を保持したい
		isDispList = true;
		// 予め１曲目を選択したときではデータ再取得しない
		isNoRefreshData = true;

		// プレイヤーの表示を初期状態に戻す
		artistNameView.setText("");
		// Only the display is reset here; stopping playback is left to the startPlay call that
		// follows.
		musicTitle.setText("");
		bar.setProgress(0);
		playCountView.setVisibility(View.INVISIBLE);
		jacketImageView.clear();
	}
	
	/**
	 * Result is an error message, or an empty string when playback ended without a fatal error.
	 * Progress carries either one status code or a percent and a position in milliseconds.
	 */
	private class AuditionTask extends AsyncTask<String, Long, String>{

    	/**
    	 * Link to the detail page of the track now playing, rebuilt on each loop step and read by
    	 * getDetailUrl.
    	 */
    	private StringBuilder toDetailBuilder;
		/** NOT_FOUND_DATA の曲を UI スレッドがリストから外し終えたら解放される */
		private final Semaphore notFoundRemoved = new Semaphore(0);
    	/**
    	 * Prev/next buttons are found in onPreExecute and updated on each GET_MUSIC_DETAIL.
    	 */
    	private Button prevButton;
		private Button nextButton;
		/**
		 * Track now playing, written by the background loop and read on the UI thread by
		 * onProgressUpdate.
		 */
		private AuditionInfo auditionInfo;
		private MusicDetail musicDetail;
		
		@Override
		protected void onPreExecute() {
			
			if( playerLayout != null && playerLayout.getVisibility() == View.VISIBLE ) {
				Logging.i("player is visible");
				playerLayout.setVisibility(View.GONE);
			}
			
			// Views are looked up again on every run, since the context may belong to a different
			// activity than for the previous task.
			playerLayout = (LinearLayout)((Activity)context).findViewById(R.id.audio_player);
			bar = (ProgressBar)playerLayout.findViewById(R.id.musicprogress);
			bar.setProgress(0);
			musicTitle = (TextView)playerLayout.findViewById(R.id.title);
			musicTitle.setText("");
			artistNameView = (TextView)playerLayout.findViewById(R.id.artist);
			artistNameView.setText("");
			playTimeView = (TextView)playerLayout.findViewById(R.id.left_time);
			playTimeView.setText(context.getString(R.string.left_time_default));
			jacketImageView = (CacheImage)playerLayout.findViewById(R.id.jacket_img);
			jacketImageView.setUri("");
			listButton = (Button)playerLayout.findViewById(R.id.list_show_control);
			listView = (ListView)playerLayout.findViewById(R.id.audition_music_list);
			dividerView = (ImageView)playerLayout.findViewById(R.id.divider_list_player);
			veilView = (ImageView)playerLayout.findViewById(R.id.list_veil);
			playCountView = (TextView)playerLayout.findViewById(R.id.player_header_counter);
			
			// On a fresh start the list is closed and the counter cleared; after clearDispLayout
			// this block is skipped so the list position stays as the user left it.
			if (!isDispList) {
				// ↓の３つはリストではなく、リスト表示ボタンを基準とする必要があるためここに指定します。
				// 再表示時にはリストの表示位置をそのまま表示する必要があるのでこれ以上行わない
				listView.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
				veilView.setVisibility(View.GONE);
				
				listButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.up, 0, 0, 0);
				
				playCountView.setText("");
				playCountView.setVisibility(View.INVISIBLE);
			}
			
			prevButton = (Button)playerLayout.findViewById(R.id.prev_button);
			nextButton = (Button)playerLayout.findViewById(R.id.next_button);
			
			// With a trial key the counter and list button are shown and prev/next stay hidden
			// until the first track reports its index; without one, all are hidden.
			if (!StringUtil.isEmpty(mCTrialKey)) {
				playCountView.setVisibility(View.VISIBLE);
				listButton.setVisibility(View.VISIBLE);
				
				if (!isDispList) {
					prevButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
				}
			}else {
				playCountView.setVisibility(View.INVISIBLE);
				listButton.setVisibility(View.INVISIBLE);
				prevButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
			}
			
			// The detail button stays disabled until the first track's GET_MUSIC_DETAIL update has
			// built its link.
			toDetailButton = (Button) playerLayout.findViewById(R.id.to_detail_button);
			toDetailButton.setEnabled(false);
			playerLayout.setVisibility(View.VISIBLE);
			isDispList = false;
		};
		
		@Override
		protected String doInBackground(String... params) {
			String musicCd = params[0];
			String mtType = params[1];
			String cTrialKey = params[2];

			Logging.i(String.format("request params [0] %s [1] %s [2] %s", 
					musicCd, mtType, cTrialKey));
			// One API manager is reused for every track; its parameters are cleared after each
			// track with removeAllParam.
			AuditionApiManager auditionManager = new AuditionApiManager(context);
			if (mediaPlayer1 == null) {
				mediaPlayer1 = new MediaPlayer();
			}
			if (mediaPlayer2 == null) {
				mediaPlayer2 = new MediaPlayer();
			}
			
			// Each run sets the music stream type on both players.
			mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			ModeApiManager modeApiManager = new ModeApiManager(context);
			modeApiManager.setModeParam();
			
			MusicDetailApiManager musicApiManager = new MusicDetailApiManager(context);
			AuditionInfoApiManager infoManager = new AuditionInfoApiManager(context);
    		DownloadInfo downloadInfo = null;
			
			// Any failure in this block ends the task, and its message becomes the result shown by
			// onPostExecute.
			try {
				downloadInfo = modeApiManager.getDownloadInfoData();
				if(downloadInfo == null){
					Logging.e("donwloadInfo is empty");
					return context.getString(R.string.mode_other_err);
				}

            	// Without a trial key, the list is built from a single music detail lookup; with
            	// one, the whole preview list is fetched from the audition info API.
            	if (!isNoRefreshData) {
            		// セキュリティコードからの試聴の場合
            		if ( StringUtil.isEmpty(cTrialKey) ) {
						musicApiManager.setMusicDetailParam(musicCd, mtType, downloadInfo);
						musicDetail = musicApiManager.getMusicDetailWithError();
						if(musicDetail == null){
							Logging.e("musicDetail is empty.");							
							return context.getString(R.string.detail_other_err);
						}

						AuditionInfo detailData = new AuditionInfo();
						detailData.setMusicCd(musicDetail.getMusicCd());
						detailData.setTitle(musicDetail.getMusicTitle());
						detailData.setArtistName(musicDetail.getArtistName());
						detailData.setMusicDetailCd(musicDetail.getDetailCode());
						detailData.setImage(musicDetail.getImgUri());
						detailData.setMtType(mtType);
						
						auditionInfoList = new ArrayList<AuditionInfo>();
						auditionInfoList.add(detailData);
            		} else {
            			// 試聴リストからの場合
            			infoManager.setAuditionInfoParam(downloadInfo, cTrialKey);
            			auditionInfoList = infoManager.getAudioInfoList();
            		}

            		// A null or empty list ends the task with an error, so the code after this
            		// point can rely on at least one entry.
            		if(auditionInfoList == null || auditionInfoList.size() == 0){
						Logging.e("failed get Response.");
						return context.getString(R.string.audio_response_err);
            		}

					// Asks the UI thread to attach a new adapter to the list before the first
					// track is announced.
					publishProgress(GET_PLAY_LIST);
				} else {
					// 既に取得済みのデータは再取得しない
					Logging.e("It dose nothing.");
				}
			}catch(NetworkAccessException e){
				Logging.e("network is disconnect.", e);
				return e.getDisplayMessage();
			}catch(IllegalResponseException e){
				Logging.e("IllegalResponseException is occured.", e);
				return e.getDispErrorMessage();
			}catch(Exception e){
				Logging.e("Exception is occured.", e);
				return e.getMessage();
			}

            // Reached on both fetch and reuse, so only the single restart after clearDispLayout
            // skips fetching.
            isNoRefreshData = false;  // 取得したら次回このフラグを毎回除外する必要がある。

            int count = auditionInfoList.size();
            
			// Clamps the start index into the list. With 5 tracks, -1 becomes 0 and 7 becomes 4.
			if (mIndex < 0) {
				mIndex = 0;
			} else if (mIndex >= count) {
				mIndex = count -1;
			}

			// playCount counts the tracks from the start index to the end: with 5 tracks starting
			// at index 2 it is 3, and the task fails only after all 3 fail.
			int failedCount = 0;
			// 開始位置より前の曲は再生しない
			int playCount = count - mIndex;

			// The bound reads the list size on every pass, because entries whose source is missing
			// are removed during the loop.
			for( int i = mIndex; i < auditionInfoList.size(); i++ ) {
				
				if (isCancelled()) {
					break;
				}
				
				Logging.i("audition all count is :" + count + ", i :" + i);
				// mIndex follows the loop, so the UI counter and next/prev refer to the track now
				// playing.
				auditionInfo = auditionInfoList.get(i);
				mIndex = i;
				
    			// detailUrlへのリンクを作成
    			toDetailBuilder = new StringBuilder(StringUtil.makeUrlInOwnServer(context, R.string.app_music_url));
    			toDetailBuilder.append("?music=").append(auditionInfo.getMusicDetailCd());

    			// 再生中のデータをまず送信
    			auditionInfo.setPlaying(true);
    			// Sent before playback begins, so the title, jacket and counter update while the
    			// stream is still being prepared.
    			publishProgress(GET_MUSIC_DETAIL);
    			
				// The last audition parameter is "10" for a single-track request and "20" for a
				// trial-key list.
				if (StringUtil.isEmpty(mCTrialKey)) {
        			auditionManager.setMusicAuditionParam(auditionInfo.getMusicCd(), auditionInfo.getMtType(), downloadInfo, "10");        			
        		} else {
        			auditionManager.setMusicAuditionParam(auditionInfo.getMusicCd(), auditionInfo.getMtType(), downloadInfo, "20");        			
        		}
    			
				// リクエストURLを取得
				String requestUrl = auditionManager.getApiUrl();
				Logging.i("requestUrl: " + requestUrl);
				
				// メディアを再生
				String result = "";
				// Even indexes use mediaPlayer1 and odd ones mediaPlayer2; at start index 2, track
				// 2 uses mediaPlayer1 and track 3 uses mediaPlayer2.
				if (i % 2 == 0) {
					result = playMedia(mediaPlayer1, requestUrl);
				}else{
					result = playMedia(mediaPlayer2, requestUrl);
				}
				
				if ( !StringUtil.isEmpty(result) ) {
					// The error is returned only when every track from the start position has
					// failed. Any track that plays successfully means the method ends with "".
					if ( ++failedCount == playCount ) {
						// すべて失敗のエラーメッセージを出す
						return context.getString(R.string.audio_state_err);
					}
				}
				// Clears the per-track parameters before the next track sets its own.
				auditionManager.removeAllParam();
				auditionInfo.setPlaying(false);
				// 音源がなくてリストから外れた曲の位置には、次の曲が詰めて入っている
				if (!auditionInfoList.contains(auditionInfo)) {
					// Steps back one so the next pass reads the same index, which now holds the
					// following track.
					i--;
				}
			}
			
			// Reached when the list is finished, when the task was cancelled, or when at least one
			// track played.
			return "";
		}
		
		/**
		 * Shows any error, resets both players and hides the player and jacket.
		 */
		@Override
		protected void onPostExecute(String errorMessage) {
			
			if( !StringUtil.isEmpty(errorMessage)) {
				getIllegalErrorDialog(errorMessage);
			}
			
			Logging.i("再生完了");
			if (isCancelled()) {
				if( mediaPlayer1.isPlaying() ) { 
	    			mediaPlayer1.stop();
	    		}else if( mediaPlayer2.isPlaying() ) { 
	    			mediaPlayer2.stop();
	    		}
			}
			// The reset returns both players to idle, so startPlay or a new task can set a new
			// data source.
			if (mediaPlayer1 != null) {
				mediaPlayer1.reset();
			}
			if (mediaPlayer2 != null) {
				mediaPlayer2.reset();
			}
			playerLayout.setVisibility(View.GONE);
			// 画像が表示されないように
			jacketImageView.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * A single value is a status code; two values are percent and position, handled in the
		 * final else branch because status stays 0.
		 */
		@Override
		protected void onProgressUpdate(Long... aLong) {
			
			long status = 0; 
			long percentage = 0;
			long millis = 0;

			if( aLong.length == 1 ) {

				status = aLong[0];

			} else if( aLong.length == 2 ){

				percentage = aLong[0];
				millis = aLong[1];

			} else {
				Logging.w("progress[] don't send. return.");
				return;
			}
			Logging.i("status:" + status);
			
			if( status != 0 ) {
				if( status == GET_MUSIC_DETAIL ) {
					
					// 再生中の楽曲情報を表示
					if (listView.getVisibility() == View.INVISIBLE) {
						listView.setVisibility(View.VISIBLE);
					}
					
					// Title and artist views are looked up again from playerLayout because
					// dispPlayer may have replaced the layout.
					musicTitle = (TextView)playerLayout.findViewById(R.id.title);
					musicTitle.setText(auditionInfo.getTitle());
					artistNameView = (TextView)playerLayout.findViewById(R.id.artist);
					artistNameView.setText(auditionInfo.getArtistName());
					jacketImageView.setUri(auditionInfo.getImage());
					// The counter is one-based: mIndex 2 in a 5-track list shows " (3/5)".
					playCountView.setText(String.format(" (%d/%d)", mIndex + 1, auditionInfoList.size()));
					toDetailButton.setEnabled(true);
					
					// In list mode, prev is hidden on the first track and next on the last; a
					// one-track list takes the first branch.
					if (!StringUtil.isEmpty(mCTrialKey)) {
						if (mIndex == 0) {
							prevButton.setVisibility(Button.INVISIBLE);
							nextButton.setVisibility(Button.VISIBLE);
						}else if(mIndex == auditionInfoList.size() - 1) {
							prevButton.setVisibility(Button.VISIBLE);
							nextButton.setVisibility(Button.INVISIBLE);
						}else {
							prevButton.setVisibility(Button.VISIBLE);
							nextButton.setVisibility(Button.VISIBLE);
						}
					}
					//一度0にする
					bar.setProgress(0);
					
					// Puts the current entry back at its index and notifies the adapter, so the
					// list redraws with the entry's playing flag.
					auditionInfoList.remove(mIndex);
					auditionInfoList.add(mIndex, auditionInfo);
					adapter.notifyDataSetChanged();

					listView.setSelection(mIndex);
					
				}else if (status == AUDIO_PLAY_START) {
					
					bar.setIndeterminate(false);
					Logging.w("AUDIO_PLAY_START "+mIndex);
					
				}else if (status == GET_PLAY_LIST) {
					
					// A new adapter wraps the fetched list itself, so later removals and
					// re-inserts on auditionInfoList show up after notifyDataSetChanged.
					adapter = new AuditionArrayAdapter(
											context, 
											R.layout.audition_music_list_layout, 
											auditionInfoList);
					listView.setAdapter(adapter);
					listView.setSelection(mIndex);
					listView.setOnItemClickListener(listItemOnClickListener);
					
				}else if (status == NOT_FOUND_DATA) {
					
					// Removes the track whose source was missing, then releases the semaphore that
					// the background loop waits on in playMedia.
					auditionInfoList.remove(auditionInfo);
					adapter.notifyDataSetChanged();
					notFoundRemoved.release();
					
					// If no tracks are left, the list and its button are hidden.
					if (auditionInfoList == null || auditionInfoList.size() == 0) {
						// どうしようもないので、以降の再生はできない
						listButton.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
				
			} else {
				// Turns the position into mm:ss; 83500 ms becomes min 1 and sec 23, shown as
				// "01:23".
				long min = ( millis / (1000 * 60 ));
				long sec = ( millis / 1000 ) % 60;
				
				StringBuilder builder = new StringBuilder(String.format("%02d", min)) ;
				builder.append(":").append(String.format("%02d", sec));

				playTimeView = (TextView)playerLayout.findViewById(R.id.left_time);
				playTimeView.setText(builder.toString());
				// The percent is the position share of the duration computed in playMedia.
				bar.setProgress((int)percentage);
			}
		}
		
		/**
		 * Stops whichever player is sounding (the first match only) and hides the jacket image.
		 */
		@Override
		public void onCancelled(){
			Logging.i("onCancelled");
			if( mediaPlayer1 != null && mediaPlayer1.isPlaying() ) {
				mediaPlayer1.stop();
				mediaPlayer1.reset();
			}else if( mediaPlayer2 != null && mediaPlayer2.isPlaying() ) {
				mediaPlayer2.stop();
				mediaPlayer2.reset();
			}
			jacketImageView.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Returns the link of the track set most recently by the loop.
		 */
		public String getDetailUrl() {
			return toDetailBuilder.toString();
		}

		/**
		 * Plays one stream to its end on the given player and returns "" on success or when
		 * skipped, and error text otherwise.
		 */
		private String playMedia(MediaPlayer mediaPlayer, String requestURL) {
			try {
				// A cancelled task or a released player skips the track with an empty result, so
				// it does not count as a failure.
				if (isCancelled()) { return ""; }
				
				if (mediaPlayer == null) { return ""; }
				// mediaPlayerに音源のURLをセットする
				mediaPlayer.setDataSource(requestURL);
				
				// prepare blocks this background thread until the stream is ready, or throws.
				mediaPlayer.prepare();				
				mediaPlayer.start();
				
				publishProgress(AUDIO_PLAY_START);

				// The duration in milliseconds is the denominator of the percent reported to the
				// UI.
				long duration = mediaPlayer.getDuration();
				Logging.i("duration "+duration);
				// Last reported percent, used so each whole percent is published once; halfway
				// through a 90000 ms track, position 45000 gives 50.
				long preview = 0;
				// Polls until the task is cancelled or the player stops playing, including when
				// the stream reaches its end.
				while(true) {
					if (isCancelled()) { break; }

					else if (mediaPlayer == null) { break; }

					else if (!mediaPlayer.isPlaying()) { break; }
			
					long position = mediaPlayer.getCurrentPosition();
					
					long per = (position * 100) / duration;
					if (per != preview) {
						publishProgress(per, position);
					}
					
					preview = per;
				}

				Logging.i("play is finish.");
				// Stop and reset put the player back in idle so the next track using it can set a
				// new source.
				mediaPlayer.stop();
				mediaPlayer.reset();
				return "";
			} catch (IllegalStateException e) {
				Logging.e("IllegalStateException is occured. don't start to play too many times!",e);
				return context.getString(R.string.audio_state_err);
			} catch (IOException e) {
				Logging.e("IOException is occured. setDataSourse or prepare is failed.");
				Logging.e("if IllegalStateException is occer and status = status=0xFFFFFFF6, check request URL.",e);
				
				// A missing source also removes that entry from the displayed list. The loop waits
				// until the UI thread has removed it, so auditionInfo still names that entry.
				if( e instanceof FileNotFoundException ) {
					// The status makes the UI thread remove auditionInfo from the list.
					publishProgress(NOT_FOUND_DATA);
					try {
						// An interrupt from task.cancel(true) ends the wait with an empty result,
						// so a cancelled task does not count the track as failed.
						notFoundRemoved.acquire();
					} catch (InterruptedException cancelled) {
						return "";
					}
				}
				return context.getString(R.string.audio_io_err);
			} catch (Exception e) {
				Logging.e("error is occured. please check errorMessage",e);
				return e.getMessage();
			}
		}
	}

	
	
}
