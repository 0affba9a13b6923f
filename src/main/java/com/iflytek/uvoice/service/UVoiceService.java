package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.session.UserSession;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.http.request.user.UserCoinsRequest;
import com.iflytek.uvoice.http.request.user.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.request.user.UserWorksSynthQryRequest;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_coinsResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's background checks with the server. They run in the app's process on the main looper
 * and are started by the static calls below; the service itself needs no start.
 */
public class UVoiceService extends Service {

	public static final String ACTION_SYNTH_SUCCESS = "action_audio_synth_success";
	public static final String ACTION_SYNTH_ERROR = "action_audio_synth_error";
	public static final String ACTION_SYNTH_PERCENT = "action_audio_synth_percent";
	public static final String KEY_SYNTH_RESULT = "key_audio_synth_result";
	public static final String KEY_WORKID = "key_audio_synth_result_workid";
	public static final String KEY_PERCENT = "key_audio_synth_percent";

	private static final long SYNTH_POLL_MS = 1000;
	/**
	 * Repeat polls are posted on the main looper, so they run on the same thread as the class's
	 * other static calls.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** The works last seen being synthesised. */
	private static final Set<String> synthing = new HashSet<>();
	/** The application whose synthesis check runs, or null when none runs. */
	private static Context polling;

	/**
	 * Follows the user's works that the server is still synthesising, once a second while
	 * FeatureHelper's shouldCheckSynth stays on and any is left: sends ACTION_SYNTH_PERCENT
	 * (KEY_WORKID, KEY_PERCENT) for each, then ACTION_SYNTH_SUCCESS (KEY_SYNTH_RESULT, the
	 * User_works_qry_singleResult) or ACTION_SYNTH_ERROR (KEY_WORKID) when one is done.
	 */
	public static void checkSynthWorks(Context context) {
		// This is set before the check below, so a call made while a poll is running keeps that
		// loop going instead of starting a second one.
		FeatureHelper.getInstance().shouldCheckSynth = true;
		Context app = context.getApplicationContext();
		// Only one loop runs per application, so a repeat call with the same application does
		// nothing more. A different context restarts the set, and the old loop's answers are then
		// dropped by the check in onResult.
		if (polling != app) {
			polling = app;
			synthing.clear();
			pollSynth(app);
		}
	}

	private static void pollSynth(final Context app) {
		new UserWorksSynthQryRequest(new RequestListener() {
			@Override
			public void onResult(RequestResult result, int errorType) {
				// An answer from a loop that was replaced or has ended is ignored.
				if (polling != app) {
					return;
				}
				Qry_user_works_listResult list = (Qry_user_works_listResult) result;
				boolean ok = errorType == 0 && list.requestSuccess();
				if (ok) {
					Set<String> now = new HashSet<>();
					for (UserWorks works : list.userWorksList) {
						now.add(works.id);
						send(app, new Intent(ACTION_SYNTH_PERCENT).putExtra(KEY_WORKID, works.id)
								.putExtra(KEY_PERCENT, works.percent));
					}
					// A work seen last time but missing now has left synthesis, so its own state
					// is queried to report success or error.
					for (String id : synthing) {
						if (!now.contains(id)) {
							reportDone(app, id);
						}
					}
					synthing.clear();
					synthing.addAll(now);
				}
				// The loop stops when the request fails, when no work is left or when the flag is
				// off. Clearing polling lets the next checkSynthWorks start a new loop.
				if (ok && !synthing.isEmpty() && FeatureHelper.getInstance().shouldCheckSynth) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pollSynth(app);
						}
					}, SYNTH_POLL_MS);
				} else {
					polling = null;
				}
			}
		}).postRequest(app);
	}

	private static void reportDone(final Context app, final String worksId) {
		new UserWorksQrySingleRequest(new RequestListener() {
			@Override
			public void onResult(RequestResult result, int errorType) {
				User_works_qry_singleResult single = (User_works_qry_singleResult) result;
				// A failed query sends no broadcast for that work.
				if (errorType != 0) {
					return;
				}
				if (single.requestSuccess() && single.user_works != null && single.user_works.synthSuccess()) {
					send(app, new Intent(ACTION_SYNTH_SUCCESS).putExtra(KEY_SYNTH_RESULT, single));
				} else if (single.user_works == null || single.user_works.synthError()) {
					send(app, new Intent(ACTION_SYNTH_ERROR).putExtra(KEY_WORKID, worksId));
				}
			}
		}, worksId).postRequest(app);
	}

	/**
	 * Asks the server for the signed-in user's coin balance: the answer goes into the session, its
	 * new-item marks into FeatureHelper, then the local broadcast "reqcoins_success" is sent.
	 */
	public static void requestCoins(Context context) {
		final String userId = UserSession.getInstance().getUserId();
		// With no signed-in user, nothing is asked.
		if (userId == null) {
			return;
		}
		final Context app = context.getApplicationContext();
		new UserCoinsRequest(new RequestListener() {
			@Override
			public void onResult(RequestResult result, int errorType) {
				User_coinsResult coins = (User_coinsResult) result;
				UserSession session = UserSession.getInstance();
				// The answer is dropped if the signed-in user changed or signed out while the
				// request ran.
				if (errorType == 0 && coins.requestSuccess() && userId.equals(session.getUserId())) {
					session.userInfo.coins = coins.coins;
					session.save();
					FeatureHelper.getInstance().setMarks(coins.new_works, coins.new_favorites, coins.new_store);
					send(app, new Intent("reqcoins_success"));
				}
			}
		}).postRequest(app);
	}

	private static void send(Context app, Intent intent) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
