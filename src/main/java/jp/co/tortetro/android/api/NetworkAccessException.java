/*
 * Checked exception for failed server access that can carry an error code and a separate display
 * message, both settable after construction.
 */
package jp.co.tortetro.android.api;

/**
 * ネットワーク障害があった場合に投げられる例外を定義したクラス<br>
 */
public class NetworkAccessException extends Exception {
	/** エラーコードが取れなかったときに代わりに返すコード */
	private String errorCode = "x0";
	/** 失敗時に表示するメッセージ */
	private String displayMessage;
	
	private static final String DEFAULT_ERROR_MESSAGE = "Can't access to server.";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Without an argument, the exception uses the fixed English default text as its message.
	 */
	public NetworkAccessException() {
		super(DEFAULT_ERROR_MESSAGE);
	}
	
	public NetworkAccessException(String errorMessage) {
	    super(errorMessage);
	}
	
	public void setErrorCode(String errorCode) {
	    this.errorCode = errorCode;
	}
	
	public String getErrorCode() {
	    return errorCode;
	}
	
	public String getDisplayMessage() {
		return displayMessage;
	}
	
	/**
	 * displayMessage stays null until set, and it is independent of the exception message passed
	 * to super.
	 */
	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}
}
