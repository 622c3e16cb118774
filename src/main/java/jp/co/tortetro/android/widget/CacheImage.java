/*
 * Shows a picture fetched from a URL, with a centred progress bar over the image while it loads.
 * setUri keeps the last requested URL in currentImageUrl and returns early when the same URL
 * arrives again, so an adapter can call it on every bind. A new URL cancels any running
 * GetJacketImageTask and starts another. On a background thread, that task reads a cached file
 * under the app cache's img folder, whose name convert2Md5 derives from the URL, or else calls
 * getBitmpFromNetwork. onPostExecute then runs on the UI thread, shows the bitmap and hides the
 * progress bar.
 */
package jp.co.tortetro.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.util.FileUtil;
import jp.co.tortetro.android.util.StringUtil;

/**
 * 入力されたURLよりダウンロードした画像を表示するViewです。
 * setUriを活用することで、同じ画像をダウンロードし直すことがありません。
 *
 */
public class CacheImage extends FrameLayout{

	private ProgressBar loadProgress;
	private ImageView jacketImage;
	// currentImageUrl : 現在表示しているURL
	private String currentImageUrl;
	private String nextImageUrl;
	/**
	 * The single load in flight for this view, kept so that a later setUri with a different URL
	 * can cancel it.
	 */
	private GetJacketImageTask task;

	private String cacheDirectoryPath;
	public CacheImage(Context context) {
		super(context);
		// Each constructor creates jacketImage before calling init, because init adds it as a
		// child and sets its layout.
		jacketImage = new ImageView(context);
		init(context);
	}
	public CacheImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		jacketImage = new ImageView(context, attrs);
		init(context);
	}
	public CacheImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		jacketImage = new ImageView(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初期化します。
	 * @param context
	 */
	private void init(Context context){
		// ProgressBarを作成し、初期値の設定をします。
		loadProgress = new ProgressBar(context);
		loadProgress.setVisibility(INVISIBLE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		loadProgress.setLayoutParams(params);
		
		// ImageViewの位置を決めます。
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		jacketImage.setLayoutParams(imageParams);
		
		// jacketImage is added first because FrameLayout draws later children on top, which keeps
		// the progress bar visible over the image.
		addView(jacketImage);
		addView(loadProgress);
		
		this.cacheDirectoryPath = context.getCacheDir().getAbsolutePath() + "/img/";
		Logging.i("cacheDirectoryPath : " + cacheDirectoryPath);
	}
	
	/**
	 * 画像を表示します。
	 * @param url　画像のURL。nullを入力した場合、なにも表示されません。
	 */
	public void setUri(String url){
		// A null or empty URL hides the whole view but leaves currentImageUrl and any running task
		// untouched.
		if(StringUtil.isEmpty(url)){
			Logging.w("url is empty. I can't display the Image!");
			setVisibility(View.INVISIBLE);
			return;
		}
		else{
			setVisibility(View.VISIBLE);
		}
		
		nextImageUrl = url;
		
		// 入力されたurlと現在表示されているurlと一致する場合は、何もせずにReturnします。
		// これを行うことで、同じ画像をダウンロードし直してしまうことを防ぎます。
		if(nextImageUrl.equals(currentImageUrl)){
			Logging.i("nextUrl is equal with currentImage.");
			jacketImage.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.INVISIBLE);
			return;
		}
		else{
			// 画像が異なった場合、urlを入れ替えます。
			currentImageUrl = nextImageUrl;
		}
		
		// Cancelling makes AsyncTask skip onPostExecute for the old task, so a slow earlier load
		// cannot replace the image for the newer URL.
		if(task != null){
			task.cancel(true);
			task = null;
		}
		
		// タスクを作成し、currentImageUrlからダウンロードを試みます。
		task = new GetJacketImageTask();
		task.execute(currentImageUrl);
		
		nextImageUrl = null;
	}
	
	public String getUri(){
		return currentImageUrl;
	}
	
	public void clear(){
		jacketImage.setVisibility(View.INVISIBLE);
		currentImageUrl = null;
		jacketImage.setImageDrawable(null);
	}
	
	private class GetJacketImageTask extends AsyncTask<String, Integer, Bitmap>{

		@Override
		public void onPreExecute(){
			jacketImage.setVisibility(View.INVISIBLE);
			loadProgress.setVisibility(View.VISIBLE);
		}
		@Override
		public Bitmap doInBackground(String... url) {
			if(url == null || url.length != 1){
				Logging.e("url is null or length not 1. errror! " + url);
				return null;
			}
			String loadFile = cacheDirectoryPath + FileUtil.convert2Md5(url[0], null);
			
			File file = new File(loadFile);
			Logging.i("loadFile : " + loadFile);

            // getWidth and getHeight return 0 before layout, so the display size is used instead.
            // For example, an unmeasured view on a 720×1280 screen passes 720 and 1280 to
            // getBitmpFromNetwork.
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = getWidth();
            int height = getHeight();
            if(width <= 0){
                width = display.getWidth();
            }
            if(height <= 0){
                height = display.getHeight();
            }

			Bitmap jacketBitmap;
			// A readable cached file is decoded locally without any network access. Otherwise the
			// URL is fetched, with loadFile and the target size passed along.
			if(file.exists() && file.canRead()){
				Logging.i("local file is exist.");
				jacketBitmap = FileUtil.getBitmapFromLocal(loadFile);
			}
			else{
				jacketBitmap = FileUtil.getBitmpFromNetwork(url[0], loadFile, width, height);
			}
			return jacketBitmap;
		}
		@Override
		public void onPostExecute(Bitmap bitmap) {
			// A null result leaves the state from onPreExecute: image hidden, progress bar
			// showing. The URL is forgotten, so the next setUri with the same URL downloads again.
			if(bitmap == null){
				Logging.w("Bitmap result is null. can't disp.");
				currentImageUrl = null;
				return;
			}
			jacketImage.setImageBitmap(bitmap);
			jacketImage.setVisibility(View.VISIBLE);
			loadProgress.setVisibility(View.INVISIBLE);
			Logging.i("disp jacket.");
		}
	}
}
