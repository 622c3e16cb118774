// 端末のメディアエンジンの代役: MediaPlayer に渡された URL を店舗サーバから取り、届いた長さで再生する。
package standin;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric の ShadowMediaPlayer に、データソースごとの MediaInfo をサーバの答えから渡す。
 * 再生時間は届いたバイト数から (試聴の音源は 6.4 kbit/s: 800 バイトで 1 秒)、
 * 404 は FileNotFoundException (setDataSource で投げる)。再生は時計が進むと進む ({@link Host#advance})。
 */
public final class MediaEngine {

	private static final int BYTES_PER_SECOND = 800;

	/** 作られた MediaPlayer (テストをまたいで残るものも含む) */
	private static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	private MediaEngine() {
	}

	/** 端末の起動時に呼ぶ (Robolectric はテストごとに設定を消す) */
	static void install() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(MediaEngine::mediaInfo);
	}

	/** 再生中の MediaPlayer があれば true (再生中の試聴タスクはアプリを忙しくしない) */
	static boolean playing() {
		for (ShadowMediaPlayer player : players) {
			if (player.getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	private static MediaInfo mediaInfo(DataSource source) {
		String url = ReflectionHelpers.getField(source, "dataSource");
		byte[] bytes;
		try {
			bytes = StoreServer.readAll(new URL(url).openStream());
		} catch (IOException e) {
			// 404 は FileNotFoundException
			throw MediaEngine.<RuntimeException>sneaky(e);
		}
		// 端末ではストリームを準備するあいだにメインスレッドが進む: 先に投げられたもの
		// (曲の表示、止めたタスクの onCancelled) を済ませてから返す
		if (Looper.myLooper() != Looper.getMainLooper()) {
			CountDownLatch done = new CountDownLatch(1);
			new Handler(Looper.getMainLooper()).post(done::countDown);
			try {
				done.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// The duration comes from the byte count at 800 bytes per second, so 24000 bytes give
		// 30000 ms. A device player reads the duration from the media stream itself.
		return new MediaInfo(bytes.length * 1000 / BYTES_PER_SECOND, 0);
	}

	/** 検査例外をそのまま投げる (MediaInfoProvider は IOException を宣言しない) */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E sneaky(Throwable e) throws E {
		throw (E) e;
	}
}
