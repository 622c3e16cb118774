/*
 * Shows a one-button dialog for network errors that cannot be cancelled. The title is fixed, and
 * the message is the exception's display text, or a default network message, followed by the
 * formatted error code. A null exception is replaced with a default NetworkAccessException, so
 * show can read a code without a null check.
 */
package jp.co.tortetro.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.NetworkAccessException;
import jp.co.tortetro.android.util.StringUtil;

/**
 * OriconNetworkAlertDialog.java<br />
 * ネットワークエラー時に使用するダイアログをだすための便利クラス<br />
 * <br><br>
 * @see {@link jp.co.tortetro.android.api.NetworkAccessException}
 *
 */
public class OriconNetworkAlertDialog extends AlertDialog {
	
	/** コンテクスト */
	private Context context;
	/** 例外 */
	private NetworkAccessException exception;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param exception 例外
	 */
	public OriconNetworkAlertDialog(Context context,
							NetworkAccessException exception) {
		super(context);
		this.context = context;
		// 例外が空の場合は、コードが取れなかったときの例外として扱う
		this.exception = (exception != null) ? exception : new NetworkAccessException();
	}
	
	/**
	 * キー操作イベント<br />
	 * オーバーライドし、KEYCODE_SEARCHの場合は常にtrueを返却する<br />
	 * （すなわち無効にする）<br />
	 * 中央処理：{@link super#onKeyDown(int, KeyEvent)}
	 *  
	 * @param keyCode          イベントコード
	 * @param event            キーイベント
	 * @return 消費してもらいたい場合はtrue,でなければfalse
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Consuming KEYCODE_SEARCH keeps it from the base handler; other keys get default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			// 検索キーは固定で true を返す
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * ネットワーク例外から表示メッセージの抽出を行う
	 * 例外が空の場合はデフォルトのメッセージを返却する
	 * @return エラーメッセージ
	 */
	private String getDispMessage() { 
		// The default message is kept unless the exception carries a non-empty display message.
		String message = context.getString(R.string.network_error_message);
		if (exception != null
			&& !StringUtil.isEmpty(exception.getDisplayMessage())) {
			message = exception.getDisplayMessage();
		}
		return message;
	}
	
	/**
	 * ダイアログ表示(初期化も含まれている)
	 * @param listener ボタン押下時の動作
	 */
	public void show(DialogInterface.OnClickListener listener) {
		this.setTitle(context.getString(R.string.network_error_title));
		// The error code is appended after either message, formatted with error_code_disp_format.
		this.setMessage(getDispMessage() + String.format(context.getString(R.string.error_code_disp_format), exception.getErrorCode()));
		this.setButton(DialogInterface.BUTTON_NEGATIVE,
						context.getString(R.string.dialog_ok_button),
						listener);
		this.setCancelable(false);
		// super.show() is needed because the one-argument show here would otherwise be what a
		// plain call means to a reader.
		super.show();
	}
}
