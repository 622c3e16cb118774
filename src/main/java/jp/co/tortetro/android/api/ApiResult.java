package jp.co.tortetro.android.api;

/**
 * APIアクセス結果
 *
 *
 */
public enum ApiResult {

    // APIアクセス成功
    API_CONNECT_SUCCESS,

    // ネットワークエラー発生
    API_NETWORK_ERROR,

    // サーバー側エラー発生
    API_ILLEGAL_RESPONSE,

    // その他例外
    API_OTHER_ERROR,

    // レスポンスデータが存在しない
    API_EMPTY_RESPONSE;
}
