/*
 * Mutable bean with one plain getter and setter per field and no checks, so any value, null
 * included, is stored exactly as given and read back unchanged.
 */
package jp.co.tortetro.android.entity;

/**
 * One track of the trial-listening list. The String fields are null and playing is false until
 * set.
 */
public class AuditionInfo {

	// 曲コード
	private String musicCd;

	// MT版別
	private String mtType;

	// 楽曲詳細コード
	private String musicDetailCd;

	// 楽曲タイトル
	private String title;

	// アーティスト名称
	private String artistName;

	// ジャケット画像のURL
	private String image;

	// 再生中フラグ
	private boolean playing;

	public String getMusicCd() {
		return musicCd;
	}

	public void setMusicCd(String musicCd) {
		this.musicCd = musicCd;
	}

	public String getMtType() {
		return mtType;
	}

	public void setMtType(String mtType) {
		this.mtType = mtType;
	}

	public String getMusicDetailCd() {
		return musicDetailCd;
	}

	public void setMusicDetailCd(String musicDetailCd) {
		this.musicDetailCd = musicDetailCd;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Reports only the stored flag; nothing here ties it to a real player, so whatever starts or
	 * stops playback must also set it.
	 */
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
