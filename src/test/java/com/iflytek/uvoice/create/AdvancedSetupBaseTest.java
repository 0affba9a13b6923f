/*
 * Shared fixture for the advanced-setup tests. Each test seeds a 12 s music into the stub server,
 * opens the create screen with a fixed speaker and that music, types text and exports, then builds
 * the advanced setup from the intent the export starts. Helpers drive the screen's views with
 * clicks and touch drags and run the main looper for fixed spans. mix() plays the current mix and
 * finds the file it wrote to the cache directory. The per-instance `mixes` set lets mix() report a
 * file only the first time its name is seen.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.base.common.StorageManager;
import com.iflytek.base.utils.PcmUtils;
import com.iflytek.controlview.WaveformView;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.PcmTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlayerStates.PlayState;
import com.iflytek.uvoice.TestApplication;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.uvoice.chinesepeiyin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static com.iflytek.uvoice.TestApplication.idleUntil;
import static org.robolectric.Shadows.shadowOf;

/** Opens the advanced setup as the create screen does: its text exported over a music by 小峰. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdvancedSetupBaseTest {

	/**
	 * Kept alive so tests can deliver intents back to the create screen and export again.
	 */
	protected ActivityController<CreateWorkActivity> create;
	/**
	 * The last intent the create screen started for the advanced setup; reopen builds the screen
	 * from it.
	 */
	protected Intent opened;
	protected AdvancedSetupActivity screen;
	/**
	 * Names of cache files already reported by mix(); JUnit makes a new instance for each test, so
	 * the set starts empty every test.
	 */
	private final Set<String> mixes = new HashSet<>();

	@Before
	public void setUp() {
		// Each test starts with a created player service, no saved draft and the create screen's
		// help flag off.
		Robolectric.buildService(PlayerService.class).create();
		CacheHelper.clearDraft();
		// commit writes synchronously, so the flag is stored before the create screen reads it.
		prefs().edit().putBoolean("create_help", false).commit();
	}

	@After
	public void tearDown() {
		// Stops any mix still playing so it does not carry into the next test.
		player().stop();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("common_sp_name", Context.MODE_PRIVATE);
	}

	protected static PlayerService player() {
		return PlayerServiceHelper.getService();
	}

	protected void open(String text, Scene scene) {
		Speaker speaker = new Speaker();
		speaker.speaker_no = "s2";
		speaker.speaker_name = "小峰";
		// a music of 12 s (the stub server makes it from its name)
		JsonObject row = new JsonObject();
		row.addProperty("music_id", "m9");
		row.addProperty("music_name", "轻快的开业庆典进行曲");
		row.addProperty("audio_url", "bgm/m9.mp3");
		row.addProperty("volume", 0.3);
		// The row goes into the server's bgmusics section, while the BgMusic passed in the intent
		// carries the same id, name and volume and an audio URL on the stub server.
		TestApplication.server().section("bgmusics").add(row);
		BgMusic music = new BgMusic();
		music.music_id = "m9";
		music.music_name = "轻快的开业庆典进行曲";
		music.volume = 0.3f;
		music.audio_url = TestApplication.server().url() + "bgm/m9.mp3";
		// setup() runs create, start and resume, so the views exist before the text is typed.
		create = Robolectric.buildActivity(CreateWorkActivity.class, CreateWorkActivity.createIntent(
				RuntimeEnvironment.getApplication(), null, speaker, music, 0, null, null, null, null, scene)).setup();
		((EditText) create.get().findViewById(R.id.edittext)).setText(text);
		create.get().findViewById(R.id.rl_right_tv).performClick();
		// The export's work finishes on other threads, so the looper is run until the advanced
		// setup has been started for a result.
		idleUntil(() -> shadowOf(create.get()).peekNextStartedActivityForResult() != null);
		opened = shadowOf(create.get()).getNextStartedActivityForResult().intent;
		reopen();
	}

	/** Opens the screen with the intent the create screen sent; waits for both waves. */
	protected void reopen() {
		screen = Robolectric.buildActivity(AdvancedSetupActivity.class, opened).setup().get();
		// The screen counts as ready once the music wave has a scale (100 px map to more than 0
		// ms) and the speech's end time is shown.
		idleUntil(() -> waveform().pxToMs(100) > 0 && !text(R.id.tv_tts_end).isEmpty());
	}

	protected WaveformView waveform() {
		return (WaveformView) screen.findViewById(R.id.bgmusic_waveformview);
	}

	protected String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected void click(int id) {
		screen.findViewById(id).performClick();
		// 200 ms of looper time lets tasks the click posted with a delay run.
		idle(200);
	}

	/**
	 * idleFor moves the paused main looper's clock by ms and runs each task due in that span; no
	 * real time passes.
	 */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Drags a music handle by dx pixels, the finger staying on it. */
	protected void drag(int id, int dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x 0, a move to dx, then up at 0; the coordinates are relative to the handle, so
		// as the handle follows the move the finger stays on it.
		int[] xs = {0, dx, 0};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// All three events share time t and a fixed y of 5.
			screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], xs[i], 5, 0));
		}
		idle(200);
	}

	/** Plays the mix (the play button, unless an edit has started it); returns the mixed file made for it, or null. */
	protected File mix() {
		idle(200);
		// Waits for the wait indicator to go, then presses play only when the player is not
		// already playing a PcmTrack, so a mix an edit has started is not toggled off.
		idleUntil(() -> !screen.findViewById(R.id.loadingview_playwait).isShown());
		PlayState state = player().getPlayState();
		if (!(player().getCurrentItem() instanceof PcmTrack) || state == PlayState.PAUSED || state == PlayState.IDLE) {
			click(R.id.playview);
		}
		idleUntil(() -> player().getCurrentItem() instanceof PcmTrack && player().getPlayState() == PlayState.PLAYING);
		// The cache directory is read right after playback starts, so the mix file must already be
		// on disk by then.
		player().stop();
		File made = null;
		for (File f : new File(StorageManager.getInstance().getCacheDir(screen)).listFiles()) {
			// add is false for names seen before, so only new files count; if several are new the
			// last one listed wins, and null means no new file was made.
			if (mixes.add(f.getName())) {
				made = f;
			}
		}
		return made;
	}

	/** The length of raw 16 kHz 16-bit mono PCM, ms. */
	protected static long ms(File pcm) {
		// At 16 kHz and 2 bytes a sample that is 32 bytes a ms: a 64000-byte file gives 2000 ms,
		// and integer division drops any partial ms.
		return pcm.length() / PcmUtils.BYTES_PER_MS;
	}
}
