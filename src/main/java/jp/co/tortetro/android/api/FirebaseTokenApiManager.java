/*
 * Registers a push token with the server: sendToken stores the token, rebuilds common parameters
 * and fires getData, discarding the response.
 */
package jp.co.tortetro.android.api;

import android.content.Context;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;

public class FirebaseTokenApiManager extends ApiManager {

    private Context mCt = null;
    private String token;

    public FirebaseTokenApiManager(Context context) {
        mCt = context;
    }

    @Override
    public String getApiUrl() {
        StringBuilder builder = new StringBuilder(mCt.getString(R.string.api_root_url));
        builder.append(mCt.getString(R.string.content_firebasetoken_api));
        return builder.toString();
    }

    /**
     * トークンの登録
     *
     * @param token
     */
    public void sendToken(String token) {
        // mCt must be the OriconApplication itself rather than an Activity; any other context
        // fails this cast.
        OriconApplication app = (OriconApplication) mCt;

        this.token = token;
        this.setCommonParam(app);

        try {
            // IllegalResponseException is swallowed, so registration failures are not reported.
            getData();
        } catch (IllegalResponseException ex) {
        }
    }

    /**
     * パラメータ取得
     *
     * @return
     */
    @Override
    public String getParamStr() {
        String baseStr = super.getParamStr();
        StringBuilder builder = new StringBuilder(baseStr);
        // Appended after the hashed parameters, so the token is sent without URL-encoding and is
        // not covered by KEY.
        builder.append("&firebasetoken=" + token);

        return builder.toString();
    }
}
