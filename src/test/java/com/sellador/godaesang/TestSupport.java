/*
 * Gives the Robolectric tests a shared harness. host starts the replacement server once and
 * records its address in the godaesang.host property. reset calls host, then clears the app's
 * process-wide singletons and App's static state, so each test starts fresh. waitFor lets the main
 * looper run queued work until a condition holds. signIn and get talk to the server directly, and
 * row and screen read views the way the tests check them.
 */
package com.sellador.godaesang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellador.godaesang.data.item.ItemUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Shared by the Robolectric tests: the replacement server in stubs/server (started once per JVM
 * unless godaesang.host already names one), a fresh app state per test, waiting for the app's
 * worker threads, and a signed-in account.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the replacement server once and points godaesang.host at it. */
	public static synchronized String host() {
		String _host = System.getProperty("godaesang.host");
		if (_host != null) {
			return _host;
		}
		try {
			int _port;
			// Port 0 makes the OS choose a free port; the socket is closed again so the server can
			// bind that port.
			try (ServerSocket _socket = new ServerSocket(0)) {
				_port = _socket.getLocalPort();
			}
			// The java binary of the running JVM launches the server's single source file
			// directly.
			String _java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			final Process _process = new ProcessBuilder(_java, "stubs/server/StubServer.java", String.valueOf(_port))
					.redirectErrorStream(true).start();
			// Stops the server when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(_process::destroy));
			BufferedReader _reader = new BufferedReader(new InputStreamReader(_process.getInputStream(), StandardCharsets.UTF_8));
			String _line;
			// Echoes the server's start-up output until the line that says it is listening. A null
			// line means the process closed its output before that.
			while ((_line = _reader.readLine()) != null && !_line.contains("listening")) {
				System.out.println(_line);
			}
			if (_line == null) {
				fail("the replacement server did not start");
			}
			// Keeps reading the server's output after start-up so a full pipe never blocks the
			// server. As a daemon, the thread does not keep the JVM alive.
			Thread _drain = new Thread(() -> {
				try {
					while (_reader.readLine() != null) { }
				} catch (Exception ignored) { }
			});
			_drain.setDaemon(true);
			_drain.start();
			_host = "127.0.0.1:" + _port;
			// Later calls return this address instead of starting another server.
			System.setProperty("godaesang.host", _host);
			return _host;
		} catch (Exception e) {
			throw new AssertionError("the replacement server did not start", e);
		}
	}

	/**
	 * Clears the singletons the app keeps for the whole process, so each test starts as a new
	 * process would, against the server.
	 */
	public static void reset() {
		host();
		for (String _name : new String[] { "rest.ServiceAPI", "rest.JSONParser", "data.FileFactory",
				"data.ImageFactory", "data.item.ItemCategory", "data.item.ItemObject", "data.item.ItemUser",
				"data.item.ItemProduct", "purchase.XChinaMobile", "analytics.XAnalytics" }) {
			try {
				// Each listed class must declare a static mInstance field; a missing class or
				// field fails the test rather than leaving stale state behind.
				Field _field = Class.forName("com.sellador.godaesang." + _name).getDeclaredField("mInstance");
				_field.setAccessible(true);
				_field.set(null, null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		com.sellador.godaesang.push.XPushMessage.updateToken = false;
		try {
			for (Field _field : App.class.getDeclaredFields()) {
				if (Modifier.isStatic(_field.getModifiers()) && !Modifier.isFinal(_field.getModifiers())) {
					_field.setAccessible(true);
					Object _value = _field.get(null);
					// Lists are emptied in place, so any code holding the same list object sees it
					// empty. Other static fields, except mInstance, are set to null. This requires
					// them to be reference types, since set(null, null) on a primitive field
					// throws.
					if (_value instanceof ArrayList) {
						((ArrayList<?>) _value).clear();
					} else if (!_field.getName().equals("mInstance")) {
						_field.set(null, null);
					}
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long _end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs every task queued on the main looper, such as results posted from worker
			// threads, before checking the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > _end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep gives worker threads time between checks; after 20 seconds the
				// test fails, naming what it waited for.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A new account on the server, signed in on the app as the sign-in screen leaves it. */
	public static ItemUser signIn() {
		// Sixteen hex characters from a random UUID give an account that no earlier test has used.
		String _uid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		String _name = "u" + _uid.substring(0, 8);
		String _body = get("/gw/v100/set_signin.html?uid=" + _uid + "&site=sina&dtype=a&nickname=" + _name);
		// A body without 9100 fails the test and shows the server's answer.
		if (!_body.contains("9100")) {
			fail("set_signin: " + _body);
		}
		return signInLocally(_uid, _name);
	}

	/** Signs the app in as a Sina account, as the sign-in screen leaves it, whether the server knows it or not. */
	public static ItemUser signInLocally(String uid, String name) {
		ItemUser _user = ItemUser.getInstance();
		_user.mShare = "sina";
		_user.mUID = uid;
		_user.mUName = name;
		_user.signin();
		return _user;
	}

	/** The server's answer to a request, for checking its state. */
	public static String get(String pathAndQuery) {
		try {
			// A non-2xx answer makes getInputStream throw, which ends as an AssertionError like
			// any other failure.
			HttpURLConnection _connection = (HttpURLConnection) new URL("http://" + host() + pathAndQuery).openConnection();
			try (BufferedReader _reader = new BufferedReader(new InputStreamReader(_connection.getInputStream(), StandardCharsets.UTF_8))) {
				StringBuilder _body = new StringBuilder();
				String _line;
				while ((_line = _reader.readLine()) != null) {
					// Each line is returned with a trailing newline.
					_body.append(_line).append('\n');
				}
				return _body.toString();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A list row as the list's adapter makes it, with the row's own listeners. */
	public static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row rather than return the one on
		// screen, so clicks on it reach only the listeners the adapter sets.
		return list.getAdapter().getView(position, null, list);
	}

	/** The activity's name and the texts of its shown views, one a line. */
	public static String screen(Activity activity) {
		StringBuilder _out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		_texts(activity.getWindow().getDecorView(), _out);
		return _out.toString();
	}

	private static void _texts(View view, StringBuilder out) {
		// An invisible or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Walks the tree depth first, so texts come out in view tree order; empty texts are
		// skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup _group = (ViewGroup) view;
			for (int i = 0; i < _group.getChildCount(); i++) {
				_texts(_group.getChildAt(i), out);
			}
		}
	}
}
