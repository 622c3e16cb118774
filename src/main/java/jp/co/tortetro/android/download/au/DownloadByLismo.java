package jp.co.tortetro.android.download.au;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.kddi.android.imp.emd.IEmdResultListener;
import com.kddi.android.imp.emd.IEmdService;

import java.net.URLDecoder;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.MusicDownloadApiManager;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInit;
import jp.co.tortetro.android.util.StringUtil;

/**
 * Runs one Lismo download: fetches the init info from the API, binds the Lismo service, then
 * blocks the worker thread until a service callback marks the download complete or the wait times
 * out.
 */
public class DownloadByLismo  extends AsyncTask<String,Integer,String>{

	
	//=========================================================
	//  Instance variable 
	//=========================================================
	// Context 
	private Context mCt=null;
	private Resources mRes=null;
	
	//  Acquired information from API
	private DownloadInit mInitInfo;
	
	// Parameter for API
	// ContentCode
	private String mContentCd;		
	// Onetime password
	private String mOnetimePasswd;
	// instance for Lismo function
	private IEmdService mService;
	// result listener for Lismo
	private IEmdResultListener mListener;
	
	// instance for dialog
	private android.app.AlertDialog mDlg;
	private android.app.AlertDialog.Builder mDlgBuider;
	
	//Download status for Lismo download
	// Set by the service's callbacks on other threads while the worker polls it, so it is volatile.
	private volatile STATUS_DOWNLOAD_BY_LISMO mStatusDownloadByLismo;	
	// The failure the service reported, set before the status becomes STATUS_DOWNLOAD_COMPLETE.
	private String mResultErrMsg;
	
	/**
	 * The only value that ends the wait in ThreadWaitForDownloadComplete is
	 * STATUS_DOWNLOAD_COMPLETE, which the service's results set whether they succeed or fail.
	 * Every other value keeps the worker polling.
	 */
	enum STATUS_DOWNLOAD_BY_LISMO{
		STATUS_UNKNOW,
		STATUS_CONNECTED,
		STATUS_ACCOUNT_MAC_SUCCESS,
		STATUS_DOWNLOAD_SUCCESS,
		STATUS_DOWNLOAD_COMPLETE;
	}
	// =======================================================
	// Constant
	// =======================================================
	private static final int EMD_BUY_TYPE = 0;
	/**
	 * Used when the caller passes an empty mtType.
	 */
	private static final String MT_TYPE_DEFAULT = "1";
	/**
	 * The Lismo service reports success as -1, not 0.
	 */
	private static final int EMD_SUCCESS_CODE = -1;
	
	// MT type
	private String mMimeType = MT_TYPE_DEFAULT;

	//=========================================================
	// public method
	//=========================================================
	// Constructor

	public DownloadByLismo(Context ct,String contentCd,String oneTimePasswd,String mtType){
		// make copy of parameter
		mCt = ct;
		mRes = mCt.getResources();
		mContentCd = contentCd;
		mOnetimePasswd = oneTimePasswd;
		// An empty mtType keeps the default "1" rather than sending an empty value to the API.
		if(!StringUtil.isEmpty(mtType)){
			mMimeType=mtType;
		}
		// Initialize var
		mStatusDownloadByLismo = STATUS_DOWNLOAD_BY_LISMO.STATUS_UNKNOW;
		
		// Setup listener
		mListener = new IEmdResultListener.Stub() {
			
			// Called by the service after sendAccountMac. Only on success does it go on to start
			// the music download.
			@Override
			public void onResultForSendAccountMac(int errorCode) throws RemoteException {
				if (errorCode == EMD_SUCCESS_CODE) {
					//handler for finished
					mStatusDownloadByLismo = STATUS_DOWNLOAD_BY_LISMO.STATUS_ACCOUNT_MAC_SUCCESS;
					
					// URLDecoder.decode(String) decodes with the platform default charset.
					String dlStartUrl =  URLDecoder.decode(mInitInfo.getDlStartUrl());
					// Newlines are stripped from the ticket ID before it is passed to the service.
					String ticketId = mInitInfo.getTicketId().replaceAll("\n","");
					Logging.i("dlStartUrl, ticketId = " + dlStartUrl + "," + ticketId);
					Logging.i("dlStartUrl = "+ dlStartUrl.length());
					Logging.i("ticketId = "+ ticketId.length());
					mService.downloadMusic(dlStartUrl, ticketId, EMD_BUY_TYPE);
					
				} else {
					Logging.e("errorCode is " + errorCode);
					// The null check keeps unbindService from being called twice after the
					// connection has already been released.
					if(mConnection != null){
						mCt.unbindService(mConnection);
						mConnection = null;
					}
					// The failure ends the wait, and doInBackground returns its message.
					mResultErrMsg = makeResponseErrMsg(mCt.getString(R.string.DLAPI_OTHER_ERR), String.valueOf(errorCode));
					mStatusDownloadByLismo = STATUS_DOWNLOAD_BY_LISMO.STATUS_DOWNLOAD_COMPLETE;
					return;
				}
			}
			
			// This is the final callback. It unbinds whether or not the download succeeded.
			@Override
			public void onResultForDownloadMusic(int errorCode, String ticketID, int verifyResult) throws RemoteException {

				if(errorCode == EMD_SUCCESS_CODE){
					mStatusDownloadByLismo = STATUS_DOWNLOAD_BY_LISMO.STATUS_DOWNLOAD_SUCCESS;
					Logging.i("result " + errorCode + ", success.");
					
				} else{
					Logging.e("errorCode is " + errorCode + ", onResultDownloadMusic");
					mResultErrMsg = makeResponseErrMsg(mCt.getString(R.string.DLAPI_OTHER_ERR), String.valueOf(errorCode));
				}
				
				
				// Unbinding happens before the status is set to complete, so the worker only
				// returns after the connection is released.
				mCt.unbindService(mConnection);
				mConnection = null;
				mStatusDownloadByLismo = STATUS_DOWNLOAD_BY_LISMO.STATUS_DOWNLOAD_COMPLETE;
			}
		};
		
		// Field initializers run before the constructor body, so the "= null" on the field
		// declared below does not overwrite this assignment.
		mConnection = new ServiceConnection() {
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				
				mService = IEmdService.Stub.asInterface(service);
				
				try {
					// The status is set before setOnResultListener so that a RemoteException from
					// any later call can reset it.
					mStatusDownloadByLismo = STATUS_DOWNLOAD_BY_LISMO.STATUS_CONNECTED;
					mService.setOnResultListener(mListener);

					// send lismo user account info and device info to checked.
					String macUrl = mInitInfo.getMacUrl();
					String decodeMacUrl = URLDecoder.decode(macUrl);
					Logging.i("decodeMacUrl :" + decodeMacUrl);
					// mInitInfo must already be filled by getInitInfo. The bind is only started
					// after that succeeds.
					mService.sendAccountMac(decodeMacUrl, mInitInfo.getSessionId());
				} catch (RemoteException e) {
					Logging.e(e.getMessage(),e);
					mStatusDownloadByLismo = STATUS_DOWNLOAD_BY_LISMO.STATUS_UNKNOW;
				}
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Logging.i("servie connection is disconnected!->"+name.toString());
				
				// A disconnect does not complete the download, so the worker waits until the
				// timeout.
				mStatusDownloadByLismo = STATUS_DOWNLOAD_BY_LISMO.STATUS_UNKNOW;
			}
		};
	}
	
    // just use in Before do in background no now thread  show dialog.
    protected void onPreExecute(){
		// The dialog is built on the UI thread before background work starts. It is shown only in
		// onPostExecute, and only when there is an error.
		mDlgBuider = new android.app.AlertDialog.Builder(mCt);
		mDlg = mDlgBuider.create();
		mDlg.setTitle(mCt.getString(R.string.music_download));
		// The listener is empty; pressing the button only dismisses the dialog.
		mDlg.setButton(DialogInterface.BUTTON_NEGATIVE,mCt.getString(R.string.dialog_ok_button),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface di, int which) {
			}
		});    	
    }
    /**
     * The params are not used. On success this returns "". On failure it returns the exception
     * message or the service's failure, which onPostExecute shows.
     */
    @Override
    protected String doInBackground(final String... params) {
    	
        String result="";
        try{    
    		getInitInfo();
            
        	bindLismoService();

    		// Download thread
    		// Waiting for downloading
    		try {
    			ThreadWaitForDownloadComplete(6000000L);
    		} finally {
    			// A wait that timed out or was interrupted still releases the binding.
    			if (mConnection != null) {
    				mCt.unbindService(mConnection);
    				mConnection = null;
    			}
    		}
    		// A failure the service reported ends the wait too; its message is shown.
    		if (mResultErrMsg != null) {
    			result = mResultErrMsg;
    		}
   
    		// Complete all process,so return blank.
        }catch(Exception e){       	
        	// output exception
	    	Logging.e("exception is occure.",e);	    	
	    	// Every failure (API, bind, interrupt, timeout) reaches the user through this message.
	    	// An exception without a message is reported as a failure too.
	    	result = StringUtil.isEmpty(e.getMessage()) ? mCt.getString(R.string.DLAPI_OTHER_ERR) : e.getMessage();
        }
       return result; 
    }
    protected void onPostExecute(String errorMsg){

	   // Show error message 
  	    if(!StringUtil.isEmpty(errorMsg)){
  	        // show error message
            mDlg.setMessage(errorMsg);
            mDlg.show();			
 	    }
    }	

    /**
     * This must finish before bindLismoService, because the connection callbacks read mInitInfo. A
     * null response or an incomplete one (any field empty) throws.
     */
    public void getInitInfo() throws Exception{
		// APIのリクエスト取得
		MusicDownloadApiManager apiManager = new MusicDownloadApiManager(mCt);
		
		// The mode value comes from the mode_lismo integer resource.
		apiManager.setMusicDownloadParam(mContentCd,mOnetimePasswd,mRes.getInteger(R.integer.mode_lismo),mMimeType);

		// APIレスポンス取得
		mInitInfo = apiManager.initforAuDownload();
		
    	if(mInitInfo == null || !(mInitInfo.isFull()) ){
    		Logging.e("API getInitInfo failed!");
    		throw new Exception(mCt.getString(R.string.DLAPI_RESPONSE_ERR));
    	}   	
    }
    
    /**
     * Bind the service to connect with Lismo
     * @throws Exception
     */
	public void bindLismoService() throws Exception{
		// Create the intent for the service
		Intent intent = new Intent(IEmdService.class.getName()).setPackage("com.kddi.android.imp");
		// Bind the service
		boolean ret = mCt.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// A false return means the bind never started. When it does start, the connection arrives
		// later in onServiceConnected.
		if (!ret) {
			throw new Exception(mCt.getString(R.string.AU_BINDSERVICE_ERR));
		}
		Logging.i("Lismo service is binded sucessfuly!");
	}
	
	// Polls every 250 ms until the download completes or the timeout passes.
	private void ThreadWaitForDownloadComplete(long timeOutMilliSec) throws Exception {
		
		// The wait checks once per 250 ms sleep.
		int count = 0;
		// For the 6000000 ms used by doInBackground, the limit is 6000000 / 250 = 24000. The throw
		// comes on the 24002nd check, after about 6000 s.
		int mCountLimit = (int) timeOutMilliSec / 250;
		
		Logging.i("start ThreadWaitForDownloadComplete");
		
		// downloadなど処理している間、スレッドを待機する。
		while (mStatusDownloadByLismo != STATUS_DOWNLOAD_BY_LISMO.STATUS_DOWNLOAD_COMPLETE){
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				Logging.e("InterruptedException happened in doInBackground",e);
				throw new Exception(mCt.getString(R.string.DLAPI_INTERRUPT_EXCEPTION));
			}
			// The check comes after the sleep, so a completion seen on the next loop test wins
			// over the timeout.
			if(count > mCountLimit){
				Logging.e(timeOutMilliSec+" Timeout happened when waiting for download complete");
				throw new Exception(mCt.getString(R.string.DLAPI_TIMEOUT));				
			}
			count++;
		}
		
		Logging.i("End ThreadWaitForDownloadComplete.");
	}
	
	/**
	 * Appends the code, formatted by the error_code_disp_format resource, to the base message.
	 */
	public String makeResponseErrMsg(String baseErrMsg,String code){
		return baseErrMsg+String.format(mCt.getString(R.string.error_code_disp_format),code);
		
	}
	
	// connection to the Lismo service
	private ServiceConnection mConnection = null;
}
