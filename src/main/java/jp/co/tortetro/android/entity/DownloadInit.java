/*
 * Holds the four values the download-init API returns; DownloadByLismo rejects a response unless
 * isFull holds, then sends macUrl with sessionId to check the account and dlStartUrl with ticketId
 * to start the download.
 */
package jp.co.tortetro.android.entity;

import jp.co.tortetro.android.util.StringUtil;

public class DownloadInit {
	// サーバー側のセッションキー
	private String sessionId;
	
	// チケットID
	private String ticketId;

	// アカウント識別アドレス
	private String macUrl;
	
	// ダウンロード開始アドレス
	private String dlStartUrl;
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getTicketId() {
		return ticketId;
	}
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
	public String getMacUrl() {
		return macUrl;
	}
	public void setMacUrl(String macUrl) {
		this.macUrl = macUrl;
	}
	public String getDlStartUrl() {
		return dlStartUrl;
	}
	public void setDlStartUrl(String dlStartUrl) {
		this.dlStartUrl = dlStartUrl;
	}
	/**
	 * True only when all four strings are non-empty per StringUtil.isEmpty; any one null or empty
	 * value gives false.
	 */
	public boolean isFull(){
		
		if( StringUtil.isEmpty(sessionId)){
			return false;
		}
		if ( StringUtil.isEmpty(ticketId) ){
			return false;
		}
		if ( StringUtil.isEmpty(macUrl) ){
			return false;
		}
		if ( StringUtil.isEmpty(dlStartUrl) ) {
			return false;
		}
		return true;
	}
}
