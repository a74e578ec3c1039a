/*
 * Records and can stall the app's HTTP requests by installing itself as the JVM-wide default
 * ResponseCache. That default is shared by the whole process, so start must be paired with stop in
 * teardown or the next test inherits the log. hold wraps whatever default is set when it is
 * called, so held requests are still recorded, and setting the log back removes the wrapper.
 * workersDone waits until no thread runs the activity's nested classes, then idles the main looper
 * once more so their posted results are handled.
 */
package com.sellador.godaesang.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellador.godaesang.TestSupport;

import java.io.IOException;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Notes the app's requests to the server's /gw/v100/ API as "name?query", so a test can tell which
 * endpoint a screen asked. The JVM's HttpURLConnection asks the default ResponseCache before each
 * request; this one never answers, so every request still goes to the server. The test's own
 * requests (TestSupport.get, on the thread that started the log) are left out.
 */
final class RequestLog extends ResponseCache {
	private final List<String> mRequests = new ArrayList<>();
	/**
	 * Captured on the thread that calls start; get compares against it to leave out the test's own
	 * calls.
	 */
	private final Thread mTestThread = Thread.currentThread();

	static RequestLog start() {
		RequestLog _log = new RequestLog();
		ResponseCache.setDefault(_log);
		return _log;
	}

	static void stop() {
		ResponseCache.setDefault(null);
	}

	@Override
	public synchronized CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
		String _path = uri.getRawPath();
		if (_path.startsWith("/gw/v100/") && Thread.currentThread() != mTestThread) {
			// substring(9) drops the 9 characters of "/gw/v100/", so
			// "/gw/v100/get_works_search.html?search=o" is noted as "get_works_search?search=o". A
			// request without a query is noted with "?null", because getRawQuery returns null
			// then.
			mRequests.add(_path.substring(9).replace(".html", "") + "?" + uri.getRawQuery());
		}
		// No cached answer, so the connection goes to the network.
		return null;
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) {
		// Returning null means nothing is stored from the response.
		return null;
	}

	/** The requests to the named endpoint, oldest first. */
	synchronized List<String> of(String name) {
		List<String> _out = new ArrayList<>();
		for (String _request : mRequests) {
			// Matching on name plus "?" keeps "get_work" from also matching "get_works_search".
			if (_request.startsWith(name + "?")) {
				_out.add(_request);
			}
		}
		return _out;
	}

	/** The endpoint names of all requests, oldest first. */
	synchronized List<String> names() {
		List<String> _out = new ArrayList<>();
		for (String _request : mRequests) {
			// Every entry holds a '?', because get always appends one.
			_out.add(_request.substring(0, _request.indexOf('?')));
		}
		return _out;
	}

	synchronized String last() {
		return mRequests.isEmpty() ? null : mRequests.get(mRequests.size() - 1);
	}

	synchronized void clear() {
		mRequests.clear();
	}

	/**
	 * Holds the app's requests that start with this "name?query" until the returned latch opens, then
	 * lets them through, or fails them as a dropped connection would. The cache that was the default still
	 * notes them; set it back to end this.
	 */
	static CountDownLatch hold(String request, boolean fail) {
		CountDownLatch _latch = new CountDownLatch(1);
		// Kept so the wrapper still passes each request to the cache that was the default, most
		// often the log from start.
		ResponseCache _log = ResponseCache.getDefault();
		Thread _test = Thread.currentThread();
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
				// Asked first, so a request is noted even when it is held or failed; with no cache
				// set nothing is noted.
				CacheResponse _none = _log == null ? null : _log.get(uri, method, headers);
				// The match is a prefix test on the path without ".html" plus the query, so a
				// request ending in "&" pins the earlier parameters but allows any later ones.
				if (Thread.currentThread() != _test
						&& (uri.getRawPath().replace(".html", "") + "?" + uri.getRawQuery()).startsWith("/gw/v100/" + request)) {
					try {
						// The return value is ignored, so after 20 seconds the request continues
						// as if the latch had opened.
						_latch.await(20, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					if (fail) {
						// Headers say 200 but the body throws on the first read, so the app's read
						// fails the way a dropped connection would.
						return new CacheResponse() {
							@Override
							public Map<String, List<String>> getHeaders() {
								// In URLConnection header maps the null key holds the status line.
								return Collections.singletonMap(null, List.of("HTTP/1.1 200 OK"));
							}

							@Override
							public InputStream getBody() {
								return new InputStream() {
									@Override
									public int read() throws IOException {
										throw new IOException("no network");
									}
								};
							}
						};
					}
				}
				// A request that is not held, or that is held without fail, gets the wrapped
				// cache's answer.
				return _none;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		return _latch;
	}

	/** Runs the main looper until no thread runs the activity's code, so its workers' answers have been handled. */
	static void workersDone(Class<?> activity) {
		// Nested and anonymous classes are named "Outer$...", so a frame in one of them on any
		// thread means the activity's code is still running there.
		TestSupport.waitFor("the workers of " + activity.getSimpleName(), () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(_stack -> Arrays.stream(_stack).anyMatch(_frame -> _frame.getClassName().startsWith(activity.getName() + "$"))));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
