// 端末の WebView の代役 (Robolectric の影): null の URL を渡された読み込みは、端末の WebView と同じく何もしない。
// 読み込みの回数を数える (同じ URL の読み直しも Host が読み込む)。
package standin;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

	/** loadUrl の回数 */
	int loads;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (url != null) {
			super.loadUrl(url);
		}
	}

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (url != null) {
			loads++;
			super.loadUrl(url, additionalHttpHeaders);
		}
	}
}
