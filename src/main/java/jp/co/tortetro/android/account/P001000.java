/*
 * Activity that shows the p000000 layout with its audio player panel hidden and loads a fixed
 * sample registration page into the WebView. OriconWebViewClient receives this activity and
 * handles the page's navigation.
 */
package jp.co.tortetro.android.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.co.tortetro.android.OriconBaseActivity;
import jp.co.tortetro.android.R;
import jp.co.tortetro.android.webkit.OriconWebViewClient;

/**
 * Not exist. for Test.
 *
 */
public class P001000 extends OriconBaseActivity {

    private WebView mainView;

    private LinearLayout playerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p000000);
        // プレイヤー関連
        playerLayout = (LinearLayout) findViewById(R.id.audio_player);
        // INVISIBLE hides the player but keeps its space in the layout, unlike GONE.
        playerLayout.setVisibility(View.INVISIBLE);
        mainView = (WebView) findViewById(R.id.mainview);

        mainView.setWebViewClient(new OriconWebViewClient(this));

        mainView.loadUrl("http://203.0.113.10:10304/other/registInfoSample.html");
    }
}
