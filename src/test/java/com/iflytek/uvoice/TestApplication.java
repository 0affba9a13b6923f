package com.iflytek.uvoice;

import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.stubserver.StubServer;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' application: Fresco without native code, and every request sent to one in-process
 * stub server, reset to its seed data for each test.
 */
public class TestApplication extends UVoiceApplication {

	/**
	 * Started once and kept for every later onCreate(), so all tests share one server and only its
	 * data is renewed.
	 */
	private static StubServer server;

	public static StubServer server() {
		return server;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate() so the app's start-up already runs Fresco in test mode,
		// without native code.
		SoLoader.setInTestMode();
		super.onCreate();
		synchronized (TestApplication.class) {
			if (server == null) {
				// Port 0 lets the system pick a free port, which is why the URL is always read
				// back from server.url().
				server = StubServer.start(0);
			}
		}
		// Reset even on a freshly started server, so each test begins from the seed data whatever
		// an earlier test wrote.
		server.reset();
		BaseRequest.setServerUrl(server.url());
	}

	/** Runs the main looper until done holds (answers come from other threads); fails after 10 s. */
	public static void idleUntil(BooleanSupplier done) {
		// 500 rounds of about 20 ms give the 10 s limit. The looper is idled every round because
		// the answers are posted to it from other threads.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives those threads time to post, and is skipped once done holds.
			if (!done.getAsBoolean()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Runs the main looper until done holds, the clock moving on by 5 ms a task (the refresh
	 * header reposts itself at once while it animates, which idle() would run for ever); fails
	 * after 20 s.
	 */
	public static void stepUntil(BooleanSupplier done) {
		// The deadline uses the real clock, because the looper clock is moved by hand below.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each step makes 5 ms of delayed posts due, so animations progress however fast the
			// loop spins.
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				// Only one task is run, so a task that reposts itself cannot keep this call busy
				// for ever.
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/** Signs in through the server's sign-in call and keeps the user in the session. */
	public static void signIn(String caller, String password) {
		// A one-element array lets the callback lambda hand the answer out. It stays null until
		// the answer arrives.
		User_loginResult[] answer = new User_loginResult[1];
		new UserLoginRequest((result, errorType) -> answer[0] = (User_loginResult) result, caller, password)
				.postRequest(getAppContext());
		idleUntil(() -> answer[0] != null);
		// On failure, the server's own message is shown.
		assertTrue(answer[0].getMessage(), answer[0].requestSuccess());
		UserSession.getInstance().login(answer[0].user_info, answer[0].new_user);
	}
}
