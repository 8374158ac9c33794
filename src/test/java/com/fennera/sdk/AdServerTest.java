package com.fennera.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.fennera.util.PreferenceUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host Activity whose HTTPS goes through the JVM's proxy to a MockWebServer standing in for the
 * ad hosts, with the certificate the build made for their names (the tests' trust store); answers
 * are chosen by a part of the host and path.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerTest {

	final MockWebServer server = new MockWebServer();
	final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
	final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
	Activity activity;

	@Before
	public void startServer() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if ("CONNECT".equals(request.getMethod())) return new MockResponse();
				requests.add(request);
				for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
					if (target(request).contains(answer.getKey())) return answer.getValue();
				}
				return new MockResponse().setResponseCode(404);
			}

			/** Each connection is a proxy tunnel: TLS starts after its CONNECT. */
			@Override
			public MockResponse peek() {
				return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
			}
		});
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		server.useHttps(tls.getSocketFactory(), true);
		server.setProtocolNegotiationEnabled(false);
		server.start();
		System.setProperty("https.proxyHost", server.getHostName());
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() throws IOException {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		server.shutdown();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	static MockResponse answer(String body) {
		return new MockResponse().setBody(body);
	}

	/** The ad server's answer with one ad entry. */
	static MockResponse ad(String entry) {
		return answer("{client:[{length:1, target:'_blank', data:[" + entry + "]}]}");
	}

	/** The host and path a request was sent to. */
	static String target(RecordedRequest request) {
		return request.getHeader("Host") + request.getPath();
	}

	/** The form body of the first request whose host and path hold urlPart. */
	String sent(String urlPart) {
		for (RecordedRequest request : requests) {
			if (target(request).contains(urlPart)) return request.getBody().readUtf8();
		}
		return null;
	}

	/** FenneraSDK.init with the host's media code, against answers of the SDK info and AUID urls. */
	void initSdk() throws Exception {
		Bundle metaData = new Bundle();
		metaData.putString(Key.META_DATA_MEDIA_CODE, "M100");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metaData;
		answers.put("sdkUrls.php", answer("{us:'U1', banner_s:'B1', ending_s:'E1', intro_s:'I1'}"));
		answers.put("servlet/auid", answer("AUID-7"));
		System.setProperty("http.agent", "HostAgent/1");

		FenneraSDK.init(activity);
		waitFor(() -> !PreferenceUtil.getString(activity, Key.AUID).isEmpty()
				&& !PreferenceUtil.getString(activity, Key.FENNERA_MEDIA_INTRO_S_VALUE).isEmpty());
	}
}
