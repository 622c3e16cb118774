// 端末の PlayReady エンジン (PVPlayReadyUtilityBase の native の側) の代役。Robolectric のシャドウとして
// robolectric.properties で登録する (com.pv.playready は instrumentedPackages なので Base の Java はそのまま動く)。
package standin;

import android.os.Bundle;

import com.pv.playready.PVAcquireLicenseWebInitiatorData;
import com.pv.playready.PVDomainId;
import com.pv.playready.PVPlayReadyUtilityBase;
import com.pv.playready.PVReturnCode;
import com.pv.playready.int32_class_j;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * イニシエータ文書は根の下の要素 1 つが 1 つのイニシエータ (要素名が種類、ライセンス取得は Header と CustomData を持つ)。
 * Init と AcquireLicenseByHeader は呼び出しが戻ってから、エンジンのスレッドで postEventFromNative を通して成功を知らせる。
 */
@Implements(value = PVPlayReadyUtilityBase.class, isInAndroidSdk = false)
public class PlayReadyEngine {

	/** 端末のライセンスストア: 取得したライセンスのヘッダ */
	public static final List<String> licenses = Collections.synchronizedList(new ArrayList<String>());

	/** ParseInitiators が返す種類の番号 (PVInitiatorType の順) の要素名 */
	private static final List<String> TYPES = Arrays.asList("", "JoinDomain", "LeaveDomain", "LicenseAcquisition", "Metering");

	/** Create が受けた弱参照 */
	private Object self;
	private int sessions;
	private int commands;
	private final List<Element> initiators = new ArrayList<Element>();

	@Implementation
	protected int nativeCreatePVPlayReadyUtility(Object context, Object refThis, String aLogFile, String aCommandFile,
			String aApplicationProfileID) {
		self = refThis;
		return PVReturnCode.PVSuccess;
	}

	@Implementation
	protected int nativeConnect() {
		return ++sessions;
	}

	@Implementation
	protected int nativeInit(int aSessionId, Object aContext) {
		return complete(aContext);
	}

	@Implementation
	protected int nativeDisconnect(int aSessionId) {
		return PVReturnCode.PVSuccess;
	}

	@Implementation
	protected int nativeDeletePVPlayReadyUtility() {
		return PVReturnCode.PVSuccess;
	}

	@Implementation
	protected int nativeNumberInitiators(byte[] aInitiatorList, int aSize, int32_class_j aTotalCount) {
		if (!parse(aInitiatorList, aSize)) {
			return PVReturnCode.PVFailure;
		}
		aTotalCount.Value = initiators.size();
		return PVReturnCode.PVSuccess;
	}

	@Implementation
	protected int nativeParseInitiators(byte[] aInitiatorList, int aSize, int[] aTypeList) {
		if (!parse(aInitiatorList, aSize)) {
			return PVReturnCode.PVFailure;
		}
		for (int i = 0; i < aTypeList.length && i < initiators.size(); i++) {
			aTypeList[i] = Math.max(0, TYPES.indexOf(initiators.get(i).getTagName()));
		}
		return PVReturnCode.PVSuccess;
	}

	/** ライセンス取得のイニシエータだけを PVAcquireLicenseWebInitiatorData に読む */
	@Implementation
	protected int nativeGetInitiator(int aIndex, Object aInitiator) {
		if (aIndex >= initiators.size() || !(aInitiator instanceof PVAcquireLicenseWebInitiatorData)
				|| !"LicenseAcquisition".equals(initiators.get(aIndex).getTagName())) {
			return PVReturnCode.PVErrArgument;
		}
		PVAcquireLicenseWebInitiatorData data = (PVAcquireLicenseWebInitiatorData) aInitiator;
		data.iHeader = text(initiators.get(aIndex), "Header");
		data.iCustomData = text(initiators.get(aIndex), "CustomData");
		return PVReturnCode.PVSuccess;
	}

	@Implementation
	protected int nativeAcquireLicenseByHeader(int aLicenseDesc, char[] aHeader, char[] aKID, PVDomainId aDomain,
			int aCmdId, Object aContext) {
		licenses.add(new String(aHeader));
		return complete(aContext);
	}

	/** 渡された先頭 aSize バイトを読み、根の下の要素をイニシエータとして持つ (読めなければ false) */
	private boolean parse(byte[] bytes, int size) {
		initiators.clear();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(bytes, 0, size)).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					initiators.add((Element) n);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static char[] text(Element initiator, String name) {
		Node node = initiator.getElementsByTagName(name).item(0);
		return node == null ? null : node.getTextContent().toCharArray();
	}

	/** コマンド ID を返し、呼んだスレッドが待ちに入って (呼び出しが戻って) から、エンジンのスレッドで成功を知らせる */
	private int complete(Object aContext) {
		int commandId = ++commands;
		Object ref = self;
		Thread caller = Thread.currentThread();
		Thread engine = new Thread(() -> {
			while (caller.getState() == Thread.State.RUNNABLE || caller.getState() == Thread.State.BLOCKED) {
				LockSupport.parkNanos(1_000_000L);
			}
			ReflectionHelpers.callStaticMethod(PVPlayReadyUtilityBase.class, "postEventFromNative",
					ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, PVReturnCode.PVSuccess),
					ClassParameter.from(int.class, commandId), ClassParameter.from(Object.class, aContext),
					ClassParameter.from(Bundle.class, new Bundle()));
		}, "playready-engine");
		engine.setDaemon(true);
		engine.start();
		return commandId;
	}
}
