package jp.co.tortetro.android.app;

import android.app.Dialog;
import android.content.Context;

import jp.co.tortetro.android.R;

/**
 * OriconProgressDialog.java<br />
 * カスタムプログレスダイアログ <br />
 * ダイアログボックスの表示を管理する <br>
 */
public class OriconProgressDialog extends Dialog {

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public OriconProgressDialog(final Context context) {
		// Theme and layout are fixed here, so callers only need to call show().
		super(context, R.style.Theme_CustomProgressDialog);

		/* XMLを指定 */
		super.setContentView(R.layout.layout_custom_progress);
	}

}
