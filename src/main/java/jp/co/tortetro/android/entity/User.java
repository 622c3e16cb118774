package jp.co.tortetro.android.entity;

/**
 * User record. The String fields are null and the int fields are 0 until set.
 */
public class User {
	
	// ユーザID
	private String userId;

	// ユーザ状態
	private int userState;

	// acount number
	private String accountNo;
	
	// 防げんフラグ
	private int announceFlg;

	// Announce headline 
	private String announceHeadLine;
	
	// Announce title
	private String announceTitle;
	
	// Notice Title
	private String noticeTitle;

	// Notice time
	private String noticeTime;
	
	// notice text
	private String noticeBody;

	//carrier change
	private int carrierChange;
	
	//Onetime password
	private String onetimePassword;
	
	/**
	 * ユーザIDを取得
	 * @return userId ユーザID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * ユーザIDを設定
	 * @param userId ユーザID
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * ユーザ状態を取得
	 * @return userState ユーザ状態
	 */
	public int getUserState() {
		return userState;
	}

	/**
	 * ユーザ状態を設定
	 * @param userState ユーザ状態
	 */
	public void setUserState(int userState) {
		this.userState = userState;
	}

	/**
	 * アカウント番号を取得
	 * @return accountNo アカウント番号
	 */
	public String getAccountNo() {
		return accountNo;
	}

	/**
	 * アカウント番号を設定
	 * @param accountNo アカウント番号
	 */
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	/**
	 * 防げんフラグを取得
	 * @return announceFlg 防げんフラグ
	 */
	public int getAnnounceFlg() {
		return announceFlg;
	}

	/**
	 * 防げんフラグを設定
	 * @param announceFlg 防げんフラグ
	 */
	public void setAnnounceFlg(int announceFlg) {
		this.announceFlg = announceFlg;
	}

	/**
	 * 防げん見出しを取得
	 * @return announceHeadLine 防げん見出し
	 */
	public String getAnnounceHeadLine() {
		return announceHeadLine;
	}

	/**
	 * 防げん見出しを設定
	 * @param announceHeadLine 防げん見出し
	 */
	public void setAnnounceHeadLine(String announceHeadLine) {
		this.announceHeadLine = announceHeadLine;
	}

	/**
	 * 防げんタイトル文言を取得
	 * @return announceTitle 防げんタイトル文言
	 */
	public String getAnnounceTitle() {
		return announceTitle;
	}

	/**
	 * 防げんタイトル文言を設定
	 * @param announceTitle 防げんタイトル文言
	 */
	public void setAnnounceTitle(String announceTitle) {
		this.announceTitle = announceTitle;
	}

	/**
	 * Sets fixed literal values for user ID, state, account number and announce flag only. The
	 * announce text, notice, carrierChange and one-time password fields are left unchanged.
	 */
	public void setAllData() {
		setUserId("99999999");
		setUserState(1);
		setAccountNo("zzz99999");
		setAnnounceFlg(1);
	
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getNoticeBody() {
		return noticeBody;
	}

	public void setNoticeBody(String noticeBody) {
		this.noticeBody = noticeBody;
	}

	public int getCarrierChange() {
		return carrierChange;
	}

	/**
	 * This is an int flag and defaults to 0 when never set.
	 */
	public void setCarrierChange(int carrierChange) {
		this.carrierChange = carrierChange;
	}

	public String getOnetimePassword() {
		return onetimePassword;
	}

	/**
	 * This is stored here as given; nothing in this class clears it.
	 */
	public void setOnetimePassword(String onetimePassword) {
		this.onetimePassword = onetimePassword;
	}
	
	
}
