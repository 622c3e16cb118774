package jp.co.tortetro.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * OriconAlertDialog.java<br />
 *  AlertDialogをそのまま拡張したクラス<br />
 * <br><br>
 * AlertDialogをそのまま拡張し、OnClickeListenerの指定がない場合、
 * デフォルトの動作をするリスナーを設定可能とする
 * </p>
 */
public class OriconAlertDialog extends AlertDialog {

	/**
	 * Does nothing; AlertDialog dismisses itself after the click.
	 */
	private static final android.content.DialogInterface.OnClickListener DEFAILT_LISTENER =
		new android.content.DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			//　処理なし dismissされるだけ
		}
	};

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public OriconAlertDialog(Context context) {
		super(context);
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
		// The search key is consumed so it cannot open search over the dialog.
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
	 * ボタン設定
	 * @param whichButton ボタンId
	 * @param text 表示テキスト
	 */
	public void setButton(int whichButton, CharSequence text) {
		// Gives a button that only closes the dialog.
		this.setButton(whichButton, text, DEFAILT_LISTENER);
	}
}
