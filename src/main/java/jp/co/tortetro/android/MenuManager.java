/*
 * Builds the options menu shared by the app's screens and maps each menu item id to either a page
 * URL on the app's own server or a command word. The constructor fills the map. Callers inflate
 * the menu through setUpMenu and resolve a selection with getUrlMenu.
 */
package jp.co.tortetro.android;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import java.util.HashMap;
import java.util.Map;

import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.util.StringUtil;

/**
 * オリコンクラス共通メニューを管理する。 メニューが選択されたときの処理もやります。
 * 
 */
public class MenuManager {

	/** メニューに与えられたURLを管理するMap */
	private static Map<Integer, String> urlMap;

	/** コンテキスト */
	private Context mContext;

	/**
	 * 初期化
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public MenuManager(Context context) {
		mContext = context;
		setUrlMap();
	}

	/**
	 * オリコンのメニューをセットアップするメソッド
	 * 
	 * @param menu
	 *            メニュー
	 */
	public void setUpMenu(Menu menu) {
		((Activity) mContext).getMenuInflater().inflate(
				R.menu.application_menu, menu);
		// デバッグモードの場合はデバッグユーザメニュー系を出す
		if (OriconApplication.isDebugable()) {
			menu.setGroupVisible(R.id.debbug_group, true);
		}
	}

	/**
	 * 選択されたメニューIDを判定し、格納しているURLを返す
	 * 
	 * @param menuId
	 *            選択されたメニューのID
	 * @return 対応しているURL
	 */
	public String getUrlMenu(int menuId) {
		// When StringUtil.isEmpty rejects the stored value, such as for an id that was never
		// added, the to_top URL is returned instead.
		String url = urlMap.get(menuId);
		// 正しい値が入っていない場合はトップに遷移させる
		if (StringUtil.isEmpty(url)) {
			url = urlMap.get(R.id.to_top);
		}
		return url;
	}

	/*********************** 処理系 ********************************/

	/**
	 * メニューIDにURLをセットする
	 */
	private void setUrlMap() {
		// urlMap is static, so each new MenuManager rebuilds the map that all instances share.
		urlMap = new HashMap<Integer, String>();
		String url = null;

		url = StringUtil.makeUrlInOwnServer(mContext, R.string.menu_to_top_path);
		urlMap.put(R.id.to_top, url);

		url = StringUtil.makeUrlInOwnServer(mContext,
				R.string.menu_to_search_path);
		urlMap.put(R.id.to_search, url);

		url = StringUtil
				.makeUrlInOwnServer(mContext, R.string.menu_to_help_path);
		urlMap.put(R.id.to_help, url);

		// exit, debugAppInfo and cacheDelete are plain command words rather than URLs. Callers
		// compare them by value, as onMenuItemSelected does for the last two.
		url = "exit";
		urlMap.put(R.id.to_exit, url);

		url = StringUtil.makeUrlInOwnServer(mContext, R.string.menu_to_my_path);
		urlMap.put(R.id.to_mypage, url);

		url = StringUtil.makeUrlInOwnServer(mContext,
				R.string.menu_to_hitory_path);
		urlMap.put(R.id.to_buying_history, url);

		// デバッグ情報表示用
		url = "debugAppInfo";
		urlMap.put(R.id.to_app_info, url);

		// キャッシュの削除
		url = "cacheDelete";
		urlMap.put(R.id.to_delete_cache, url);
	}
}
