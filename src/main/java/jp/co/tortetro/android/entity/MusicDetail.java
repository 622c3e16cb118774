package jp.co.tortetro.android.entity;

/**
 * Music detail record. Every string field starts as "" rather than null, cdNewReleaseFlg starts as
 * "0", and musicFileSize starts as 0, so getters return these until set. The setters store their
 * argument as given, so passing null replaces the default.
 */
public class MusicDetail {

	//曲コード
	private String musicCd = "";
	//楽曲タイトル
	private String musicTitle = "";
	//Android価格
	private String androidPrice = "";
	//曲時間
	private String musicTime = "";
    
	//楽曲ファイルサイズ
	private long musicFileSize = 0;

	//アーティスト名称
	private String artistName = "";
	//アーティストコード
	private String artistCd = "";
	//タイアップ情報
	private String tieupInfo = "";
	//CDコード
	private String cdCd = "";
	//CDタイトル
	private String cdTitle = "";
	//CDリリース日
	private String cdReleaseDate = "";
	//著作権表示
	private String copyright = "";
	//Imgパス
	private String img = "";
	//試聴フラグ
	private String auditionFlg = "";
	//再ダウンロードフラグ
	private String redlFlg = "";
	
	//New CD flag
	private String cdNewReleaseFlg = "0";
	
	//ポイント利用可否
	private String point = "";
	
	//Android系配信開始日
	private String androidStartDate = "";
	
	//おすすめキャプション
	private String reccomendCaption = "";
	
	//コンテンツID
	private String contentId = "";
	
	//楽曲カナ　
	private String musicTitleKana = "";
	
	//CDカナ
	private String cdTitleKana = "";	
	
	//アーティストカナ
	private String artistNameKana = "";
	
	//Metdia track No (listening the record)
	private String trackNo = "";
	
	//Meta information of Copy rights number
	private String copyrightNo = "";
	
	//Metainformation of Play time ( format as HHhMMmSSs )
	private String playTimeForMeta = "";
	
	//Type of music media
	private String mtType = "";

	/**
	 * Detail code
	 */
	private String detailCode = "";
	
	/**
	 * The setters take the field's name, but several getters use other names: getArtistCode,
	 * getCdCode, getImgUri, getAuditionFlag and getRedownloadFlag.
	 */
	public void setMusicCd(String musicCd) {
		this.musicCd = musicCd;
	}

	public void setMusicTitle(String musicTitle) {
		this.musicTitle = musicTitle;
	}

	public void setAndroidPrice(String androidPrice) {
		this.androidPrice = androidPrice;
	}
	
	public void setCdReleaseDate(String cdReleaseDate){
		this.cdReleaseDate = cdReleaseDate;
	}
  
	/**
	 * @param cdNewReleaseFlg the cdNewReleaseFlg to set
	 */
	public void setCdNewReleaseFlg(String cdNewReleaseFlg) {
		this.cdNewReleaseFlg = cdNewReleaseFlg;
	}
	/**
	 * @param musicTime the musicTime to set
	 */
	public void setMusicTime(String musicTime) {
		this.musicTime = musicTime;
	}
	
	/**
	 * @param musicFileSize the musicFileSize to set
	 */
	public void setMusicFileSize(long musicFileSize) {
		this.musicFileSize = musicFileSize;
	}
	
	/**
	 * @param artistName the artistName to set
	 */
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	/**
	 * @param artistCd the artistCd to set
	 */
	public void setArtistCd(String artistCd) {
		this.artistCd = artistCd;
	}

	/**
	 * @param tieupInfo the tieupInfo to set
	 */
	public void setTieupInfo(String tieupInfo) {
		this.tieupInfo = tieupInfo;
	}

	/**
	 * @param cdCd the cdCd to set
	 */
	public void setCdCd(String cdCd) {
		this.cdCd = cdCd;
	}

	/**
	 * @param cdTitle the cdTitle to set
	 */
	public void setCdTitle(String cdTitle) {
		this.cdTitle = cdTitle;
	}

	/**
	 * @param copyright the copyright to set
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * @param img the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * @param auditionFlg the auditionFlg to set
	 */
	public void setAuditionFlg(String auditionFlg) {
		this.auditionFlg = auditionFlg;
	}

	/**
	 * @param redlFlg the redlFlg to set
	 */
	public void setRedlFlg(String redlFlg) {
		this.redlFlg = redlFlg;
	}
	
	/**
	 * @param point the point to Set
	 */
	public void setPoint(String point){
		this.point = point;
	}
	
	/**
	 * @param androidStartDate the androidStartDate to set
	 */
	public void setAndroidStartDate(String androidStartDate){
		this.androidStartDate = androidStartDate;
	}
	
	/**
	 * @return the musicCd
	 */
	public String getMusicCd() {
		return musicCd;
	}

	/**
	 * @return the musicTitle
	 */
	public String getMusicTitle() {
		return musicTitle;
	}

	/**
	 * @return the androidPrice
	 */
	public String getAndroidPrice() {
		return androidPrice;
	}
	
	/**
	 * @return the CD Release Date
	 */
	public String getCdReleaseDate(){
		return cdReleaseDate;
	}
	
	/**
	 * @return the musicTime
	 */
	public String getMusicTime() {
		return musicTime;
	}
	
	/**
	 * @return the musicFilesize
	 */
	public long getMusicFileSize() {
		return musicFileSize;
	}

	/**
	 * @return the artistName
	 */
	public String getArtistName() {
		return artistName;
	}

	/**
	 * @return the artistCd
	 */
	public String getArtistCode() {
		return artistCd;
	}

	/**
	 * @return the tieupInfo
	 */
	public String getTieupInfo() {
		return tieupInfo;
	}

	/**
	 * @return the cdCd
	 */
	public String getCdCode() {
		return cdCd;
	}

	/**
	 * @return the cdTitle
	 */
	public String getCdTitle() {
		return cdTitle;
	}

	/**
	 * @return the copyright
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * @return the img
	 */
	public String getImgUri() {
		return img;
	}

	/**
	 * @return the auditionFlg
	 */
	public String getAuditionFlag() {
		return auditionFlg;
	}

	/**
	 * @return the redlFlg
	 */
	public String getRedownloadFlag() {
		return redlFlg;
	}
	
	/**
	 * @return the point
	 */
	public String getPoint(){
		return point;
	}
	
	/**
	 * @return the cdNewReleaseFlg
	 */
	public String getCdNewReleaseFlg(){
		return cdNewReleaseFlg;
	}
	/**
	 * 
	 * @return the androidStartDate
	 */
	public String getAndroidStartDate() {
		return androidStartDate;
	}

	/**
	 * @return the reccomendCaption
	 */
	public String getReccomendCaption() {
		return reccomendCaption;
	}

	/**
	 * @param reccomendCaption the reccomendCaption to set
	 */
	public void setReccomendCaption(String reccomendCaption) {
		this.reccomendCaption = reccomendCaption;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getMusicTitleKana() {
		return musicTitleKana;
	}

	public void setMusicTitleKana(String musicTitleKana) {
		this.musicTitleKana = musicTitleKana;
	}

	public String getCdTitleKana() {
		return cdTitleKana;
	}

	public void setCdTitleKana(String cdTitleKana) {
		this.cdTitleKana = cdTitleKana;
	}

	public String getArtistNameKana() {
		return artistNameKana;
	}

	public void setArtistNameKana(String artistNameKana) {
		this.artistNameKana = artistNameKana;
	}

	/**
	 * @return the trackNo
	 */
	public String getTrackNo() {
		return trackNo;
	}

	/**
	 * @param trackNo the trackNo to set
	 */
	public void setTrackNo(String trackNo) {
		this.trackNo = trackNo;
	}

	/**
	 * @return the copyrightNo
	 */
	public String getCopyrightNo() {
		return copyrightNo;
	}

	/**
	 * @param copyrightNo the copyrightNo to set
	 */
	public void setCopyrightNo(String copyrightNo) {
		this.copyrightNo = copyrightNo;
	}

	/**
	 * @return the playTimeForMeta
	 */
	public String getPlayTimeForMeta() {
		return playTimeForMeta;
	}

	/**
	 * @param playTimeForMeta the playTimeForMeta to set
	 */
	public void setPlayTimeForMeta(String playTimeForMeta) {
		this.playTimeForMeta = playTimeForMeta;
	}

	/**
	 * @return the mtType
	 */
	public String getMtType() {
		return mtType;
	}

	/**
	 * @param mtType the mtType to set
	 */
	public void setMtType(String mtType) {
		this.mtType = mtType;
	}

	/**
	 * @return the detailCode
	 */
	public String getDetailCode() {
		return detailCode;
	}

	/**
	 * @param detailCode the detailCode to set
	 */
	public void setDetailCode(String detailCode) {
		this.detailCode = detailCode;
	}
}
