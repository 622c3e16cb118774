/*
 * Declares the custom C2D_MESSAGE permission name as a string constant.
 */
package jp.co.tortetro.android;

/**
 * カスタムパーミッションの定義・生成
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "jp.co.tortetro.android.permission.C2D_MESSAGE";
	}
}
