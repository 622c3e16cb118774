/*
 * Mutable bean with one getter and setter per field, storing values as given with no checks.
 * drmDivision is a plain int, so an unset division cannot be told apart from one explicitly set to
 * 0.
 */
package jp.co.tortetro.android.entity;

/**
 * Holds the answer of the mode API (carrier, mode, DRM division and player package). The String
 * fields are null and drmDivision is 0 until set.
 */
public class DownloadInfo {

	// キャリア
	private String carrier;

	// モード
	private String mode;

	// DRM区分
	private int drmDivision;

	// プレイヤーのパッケージ名
	private String playerPackageName;

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getDrmDivision() {
		return drmDivision;
	}

	public void setDrmDivision(int drmDivision) {
		this.drmDivision = drmDivision;
	}

	public String getPlayerPackageName() {
		return playerPackageName;
	}

	public void setPlayerPackageName(String playerPackageName) {
		this.playerPackageName = playerPackageName;
	}
}
