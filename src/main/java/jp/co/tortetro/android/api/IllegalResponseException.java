/*
 * Checked exception for API responses the app cannot accept, carrying an optional server error
 * code and a message for display.
 */
package jp.co.tortetro.android.api;

public class IllegalResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * エラーコード
	 */
	private String errorCode;

	/**
	 * 表示用メッセージ
	 */
	private String dispErrorMessage;
	
	public IllegalResponseException(String message){
		super(message);
	}
	
	/**
	 * The exception message joins code and text directly, e.g. code "9" with "bad" gives "9bad".
	 * The text also becomes the display message, which callers may overwrite.
	 */
	public IllegalResponseException(String errorCode,String errorMessage){
		super(errorCode+errorMessage);
		this.setErrorCode(errorCode);
		this.setDispErrorMessage(errorMessage);
	}
	

	/**
	 * @return errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode セットする errorCode
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return dispErrorMessage
	 */
	public String getDispErrorMessage() {
		return dispErrorMessage;
	}

	/**
	 * @param dispErrorMessage セットする dispErrorMessage
	 */
	public void setDispErrorMessage(String dispErrorMessage) {
		this.dispErrorMessage = dispErrorMessage;
	}

}
