package com.sellador.godaesang.activity;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Notes the app's requests to the server's /gw/v100/ API as "name?query", so a test can tell which
 * endpoint a screen asked. The JVM's HttpURLConnection asks the default ResponseCache before each
 * request; this one never answers, so every request still goes to the server. The test's own
 * requests (TestSupport.get, on the thread that started the log) are left out.
 */
final class RequestLog extends ResponseCache {
	private final List<String> mRequests = new ArrayList<>();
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
			mRequests.add(_path.substring(9).replace(".html", "") + "?" + uri.getRawQuery());
		}
		return null;
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) {
		return null;
	}

	/** The requests to the named endpoint, oldest first. */
	synchronized List<String> of(String name) {
		List<String> _out = new ArrayList<>();
		for (String _request : mRequests) {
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
}
