/*
 * Builds a modal alert from an IllegalResponseException. Its error code, parsed as an int with 0
 * when not numeric, picks the text: 900 maintenance, 400 to 499 client error, anything else system
 * error. show(negative, positive) is the entry point. It sets title and message, blocks
 * cancelling, and adds an OK button. It adds an inquiry button except for codes 505 and 831, then
 * displays. A null listener falls back to a plain dismiss, or to opening the inquiry page.
 */
package jp.co.tortetro.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;

/**
 * IllegalResponseAlertDialog.java<br />
 * レスポンス情報を含むExceptionからAlertDialogを作るクラス
 * <br><br>
 * @see {@link jp.co.tortetro.android.api.IllegalResponseException}
 *
 */
public class IllegalResponseAlertDialog extends AlertDialog {

	/** アプリ終了フラグの Intent Key名 */
	protected static final String KILL_APP_KEY = "killFlag";
	/** アプリクラッシュコード */
	protected static final int APP_CRASH_CODE = 505;
	/** 二重登録コード */
	protected static final int DOUBLE_REGIST_CODE = 831;
	/** メンテナンスコード */
	private static final int MAINTENANCE_CODE = 900;
	/** クライエントエラーの開始コード */
	private static final int USER_ERROR_START = 400;
	/** クライエントエラーの終了コード */
	private static final int USER_ERROR_END = 499;
	/** ボタン表示文字 */
	private static final String BUTTON_TEXT = "OK";
	/** 例外 */
	private IllegalResponseException exception;

	/** デフォルトリスナー */
	private static final android.content.DialogInterface.OnClickListener DEFAULT_LISTENER =
		new android.content.DialogInterface.OnClickListener() {
			// Empty on purpose: AlertDialog dismisses itself after a button click, so this
			// listener only closes the dialog.
			public void onClick(DialogInterface dialog, int which) {
				//　処理なし dismissされるだけ
			}
		};

	/**
	 * コンストラクター
	 * @param context コンテキスト
	 * @param exception 例外
	 */
	public IllegalResponseAlertDialog(Context context,
									IllegalResponseException exception) {
		super(context);
		// Every title, message and button decision reads this exception's code, so it must not be
		// null.
		this.exception = exception;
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
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Consuming KEYCODE_SEARCH keeps it from the base handler; every other key gets default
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
	 * ネガティブボタンを設定する <br />
	 * @param listener ボタン押下時のアクション 未設定時：強制的にdismiss
	 */
	public void setNegativeButton(OnClickListener listener) {
		// Both branches label the button "OK"; only the click action differs.
		if (listener != null) {
			setButton(DialogInterface.BUTTON_NEGATIVE, BUTTON_TEXT, listener);
		} else {
			// 引数に指定がなかった場合、デフォルトのリスナーを設定する
			setButton(DialogInterface.BUTTON_NEGATIVE,
						BUTTON_TEXT,
						DEFAULT_LISTENER);
		}
	}
	/**
	 * ポジティブボタンを設定する <br />
	 * @param listener ボタン押下時のアクション  未設定時：お問合せページへ移動
	 */
	public void setPositiveButton(OnClickListener listener) {
		// With a null listener, the button builds the inquiry URL on the app's own server and adds
		// the query key. It passes the URL to P000000 in the extra named by send_url_key.
		if (listener != null) {
			setButton(DialogInterface.BUTTON_POSITIVE,
						getContext().getString(R.string.toiawase), listener);
		} else {
			setButton(DialogInterface.BUTTON_POSITIVE,
						getContext().getString(R.string.toiawase),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// アプリ要望を表示
								Intent in = new Intent(getContext(), P000000.class);
								String toiawaseUrl = StringUtil.makeUrlInOwnServer(getContext(), R.string.toiawase_url);

								// The dialog's context wraps the Activity in its theme, so the
								// application is taken from its application context.
								OriconApplication oriApp = (OriconApplication)getContext().getApplicationContext();
								// QueryKeyの付加
								toiawaseUrl = StringUtil.getUrlAddKeyStr(oriApp, toiawaseUrl);
								in.putExtra(getContext().getString(R.string.send_url_key), toiawaseUrl);
								// アプリ要望問い合わせページ表示
								getContext().startActivity(in);
							}
						});
		}
	}

	/**
	 * Exceptionに含まれるエラーコードに応じてタイトルを設定する
	 */
	public void setTitleWithErrorCode() {
		// A null or non-numeric code stays 0 and so gets the system error title. Example: "404" is
		// within 400 to 499, so the title is cleared and no title shows.
		String errorCode = exception.getErrorCode();
		int errorInt = 0;
		if (StringUtil.checkNumber(errorCode)) {
			errorInt = Integer.parseInt(errorCode);
		}
		if (errorInt == MAINTENANCE_CODE) {
			// メンテナンスエラー
			this.setTitle(R.string.maintenance_title);
		} else if (USER_ERROR_START <= errorInt && USER_ERROR_END >= errorInt) {
			// クライエントエラー
			this.setTitle(null);
		} else {
			// システムエラー
			this.setTitle(R.string.system_error_title);
		}

	}

	/**
	 * メッセージの表示<br />
	 * Exceptionに含まれるエラーコードから、表示するメッセージを変えている
	 */
	public void setMessageWithErrorCode() {
		// A non-empty display message is shown followed by the code formatted with
		// error_code_disp_format, skipping the code ranges. Otherwise the message comes from the
		// same ranges the title uses.
		String errorCode = exception.getErrorCode();
		String dispError = exception.getDispErrorMessage();

		if (!StringUtil.isEmpty(dispError)) {
			// 表示用エラーがある場合、エラーコードも表示する
			errorCode = String.format(getContext().getString(R.string.error_code_disp_format), errorCode);
			dispError += errorCode;
			this.setMessage(dispError);
		} else {
			int errorInt = 0;
			if (StringUtil.checkNumber(errorCode)){
				errorInt = Integer.parseInt(errorCode);
			}
			if (errorInt == MAINTENANCE_CODE) {
				// メンテナンスエラー
				this.setMessage(getContext().getString(R.string.maintenance_text));
			} else if (USER_ERROR_START <= errorInt && USER_ERROR_END >= errorInt) {
				// クライエントエラー
				this.setMessage(getContext().getString(R.string.user_error_message));
			} else {
				// システムエラー
				this.setMessage(getContext().getString(R.string.system_error));
			}
		}
	}

	/**
	 * ダイアログの表示を行う<br />
	 * 各種情報を設定し、ダイアログを表示する。
	 *
	 * @param negativeListener ネガティブボタンのイベントリスナ
	 * @param positiveListener ポジティブボタンのイベントリスナ
	 */
	public void show(OnClickListener negativeListener,
					OnClickListener positiveListener) {
		this.setTitleWithErrorCode();
		this.setMessageWithErrorCode();
		this.setCancelable(false);
		this.setNegativeButton(negativeListener);
		String code = exception.getErrorCode();
		int errorInt = 0;
		if (StringUtil.checkNumber(code)) {
			errorInt = Integer.parseInt(code);
		}

		// Example: code 505 yields a dialog with only the OK button, so the inquiry page cannot be
		// reached from it.
		if (errorInt != APP_CRASH_CODE && errorInt != DOUBLE_REGIST_CODE) {
			// 505,831以外の場合のみポジティブボタン有効
			this.setPositiveButton(positiveListener);
		}
		// Calls the no-argument Dialog.show(), not this overload.
		this.show();
	}

}
