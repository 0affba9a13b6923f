/*
 * Drives the My works screen against the stub server: cached then served lists, pull-to-refresh
 * and paging, synthesis progress, playback, opening, sharing with the sensitive-word checks,
 * deletion in edit mode and the ring link. setUp fakes every media player and signs in; each test
 * then calls open() to build the activity. The helpers never idle the looper. run() steps its
 * tasks by hand and waitFor() repeats run() with short real sleeps, since the server answers in
 * real time.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.uvoice.TestApplication;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.uvoice.chinesepeiyin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My works for user u1 (23 paid works, w1 still being synthesised), through the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

	/**
	 * Each shadow player the app creates, in creation order; plays() inspects the newest.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<MyWorksActivity> controller;
	private MyWorksActivity activity;
	private RecyclerView list;

	@Before
	public void setUp() {
		// Every data source reports a 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		TestApplication.signIn("13800000001", "123456");
		// Overwrites u1's page-1 cache with null; the cache test saves its own list in its place.
		CacheHelper.saveCache(null, "u1", 1);
	}

	@After
	public void close() {
		// Lets 3 s of looper time pass first, so tasks still queued run before the activity is
		// torn down.
		run(3000);
		controller.pause().stop().destroy();
	}

	private void open() {
		controller = Robolectric.buildActivity(MyWorksActivity.class).setup();
		activity = controller.get();
		list = (RecyclerView) activity.findViewById(R.id.base_refresh_list);
	}

	/** Runs the looper stepMs on (and the server stepMs / 5 of real time) until done. */
	private static void waitFor(long stepMs, BooleanSupplier done) {
		// Gives up after 400 steps. With stepMs 20 that is 8 s of looper time and 1.6 s of real
		// sleep before "timed out".
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			run(stepMs);
			try {
				Thread.sleep(stepMs / 5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Runs the main looper's tasks for ms of its time one by one, the clock moving at least 1 ms
	 * per task, so that the pull-to-refresh header's animation (a task that posts itself again at
	 * once) comes to its end; the looper's own idle() would run it forever.
	 */
	private static void run(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		// A next time of 0 is taken as an empty queue and ends the loop, as does a task due after
		// end.
		for (long next; (next = looper.getNextScheduledTaskTime().toMillis()) != 0 && next <= end; ) {
			// Moving the clock at least 1 ms per task lets a task that reposts itself at once
			// reach end. With ms 20 such a task runs about 20 times rather than forever.
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1, next - SystemClock.uptimeMillis())));
			looper.runOneTask();
		}
		// Leaves the clock at end even when the queue empties early, or 1 ms past it if the last
		// task was due exactly at end.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
	}

	private int count() {
		// Before the first answer sets an adapter the count is 0, so waitFor can poll from the
		// start.
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	private View row(int i) {
		// A holder exists only for a row that has been laid out, so the scroll has to be followed
		// by looper steps before the lookup.
		list.scrollToPosition(i);
		waitFor(20, () -> list.findViewHolderForAdapterPosition(i) != null);
		return list.findViewHolderForAdapterPosition(i).itemView;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * An id of 0 taps the whole row; any other id taps that child view.
	 */
	private void tap(int i, int id) {
		View row = row(i);
		(id == 0 ? row : row.findViewById(id)).performClick();
	}

	private String dialogText() {
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// A dialog without the ask title gives "", so polling with contains() never fails on it.
		// Otherwise the result is title plus message, e.g. "分享失败" + the message text below.
		return d.findViewById(R.id.base_ask_title) == null ? "" : text(d, R.id.base_ask_title) + text(d, R.id.base_ask_message);
	}

	/** Waits until the last player made plays, and says whether it plays work id. */
	private boolean plays(String id) {
		waitFor(20, () -> !players.isEmpty());
		ShadowMediaPlayer p = players.get(players.size() - 1);
		waitFor(20, () -> p.getState() == ShadowMediaPlayer.State.STARTED);
		return p.getDataSource().equals(DataSource.toDataSource(TestApplication.server().url() + "works/" + id + ".mp3"));
	}

	@Test
	public void showsCacheThenServerPullRefreshesEndLoadsNextPage() {
		// A one-work cached page whose name differs from anything the server sends, so the
		// screen's source can be told apart.
		Qry_user_works_listResult cached = new Qry_user_works_listResult();
		UserWorks old = new UserWorks();
		old.id = "old";
		old.works_name = "缓存的作品";
		old.synth_stauts = 1;
		cached.userWorksList.add(old);
		CacheHelper.saveCache(cached, "u1", 1);
		synchronized (TestApplication.server()) { // the server answers once the screen is checked
			open();
			assertEquals(1, count());
			assertEquals("缓存的作品", text(row(0), R.id.works_name));
		}

		// The server's first page of 20 works replaces the single cached row.
		waitFor(20, () -> count() == 20);
		assertEquals("开业大吉促销广告", text(row(0), R.id.works_name));

		JsonObject added = new JsonObject();
		added.addProperty("id", "w30");
		added.addProperty("user_id", "u1");
		added.addProperty("works_name", "刚做好的作品");
		added.addProperty("works_text", "你好");
		// Overwrites the server's first work with w30, so a successful refresh shows a new name in
		// row 0.
		TestApplication.server().section("user_works").set(0, added);
		View ptr = activity.findViewById(R.id.base_refresh_ptr);
		long t = SystemClock.uptimeMillis();
		// A drag from y 50 to 800 in 40 px steps, all stamped with one event time, pulls the
		// refresh header down; the release starts the refresh.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 80; y <= 800; y += 40) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
		waitFor(20, () -> "刚做好的作品".equals(text(row(0), R.id.works_name)));

		// Reaching the last row of page one makes the list fetch the next page. The 23 works give
		// 20 + 3 rows.
		list.scrollToPosition(19);
		waitFor(20, () -> count() == 23);
		assertEquals("宠物店洗护预约", text(row(22), R.id.works_name));
	}

	@Test
	public void synthesisProgressRisesThenWorkPlays() {
		open();
		waitFor(20, () -> count() == 20);
		List<Integer> seen = new ArrayList<>();
		// Polls in 100 ms steps and keeps each higher progress value seen while the bar shows. It
		// ends once the bar hides after at least one value.
		waitFor(100, () -> {
			View row = row(0);
			if (row.findViewById(R.id.works_progress).getVisibility() == View.VISIBLE) {
				int p = ((android.widget.ProgressBar) row.findViewById(R.id.works_progress)).getProgress();
				if (seen.isEmpty() || p > seen.get(seen.size() - 1)) {
					seen.add(p);
				}
				return false;
			}
			return !seen.isEmpty();
		});
		// At least three rising readings show the progress moved in steps and did not jump
		// straight to done.
		assertTrue(seen.toString(), seen.size() >= 3);
		assertEquals("小峰", text(row(0), R.id.works_state));
		tap(0, R.id.works_play);
		assertTrue(plays("w1"));
	}

	@Test
	public void playsOpensSharesAndKeepsTheSensitiveWordChecks() {
		open();
		waitFor(20, () -> count() == 20);
		// Row 4 holds w5, as rows follow the work numbers from w1 at row 0.
		tap(4, R.id.works_play);
		assertTrue(plays("w5"));
		tap(4, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorksPlayActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("w5", ((UserWorks) open.getSerializableExtra("works")).id);
		tap(4, R.id.works_share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		// The count is kept to show that the blocked play below creates no player.
		int before = players.size();
		tap(2, R.id.works_play);
		// Row 2's text holds a high-risk word, so playing it opens the blocked dialog instead.
		waitFor(20, () -> dialogText().contains("赌博"));
		assertTrue(dialogText().startsWith("该作品已被屏蔽"));
		assertEquals(before, players.size());
		ShadowDialog.getLatestDialog().dismiss();

		tap(1, R.id.works_play);
		assertTrue(plays("w2"));
		// w2 still plays, but its share is refused with a dialog naming the word, and no chooser
		// starts.
		tap(1, R.id.works_share);
		assertEquals("分享失败作品中含有敏感词“最便宜”，无法分享", dialogText());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the player's 回到首页 closes My works too
		WorksPlayActivity player = Robolectric.buildActivity(WorksPlayActivity.class, open).setup().get();
		player.findViewById(R.id.works_play_home).performClick();
		// The player's result is handed back by hand to My works, which finishes on receiving it.
		shadowOf(activity).receiveResult(open, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editChooseTwoAndDelete() {
		open();
		waitFor(20, () -> count() == 20);
		TextView right = (TextView) activity.findViewById(R.id.base_title_right);
		right.performClick();
		assertEquals("删除", right.getText().toString());
		// Pressing delete with nothing chosen only shows a toast and stays in delete mode.
		right.performClick();
		assertEquals("请选择要删除的作品", ShadowToast.getTextOfLatestToast());

		// Chooses w4 and w5; the dialog's positive button then confirms the delete.
		tap(3, 0);
		tap(4, 0);
		right.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.base_ask_positive).performClick();
		// 20 − 2 leaves 18 rows, and the work formerly at row 5 moves up to row 3.
		waitFor(20, () -> count() == 18);
		assertEquals("服装店换季清仓", text(row(3), R.id.works_name));
		for (JsonElement w : TestApplication.server().section("user_works")) {
			String id = w.getAsJsonObject().get("id").getAsString();
			assertFalse(id, id.equals("w4") || id.equals("w5"));
		}
	}

	@Test
	public void setRingMakesFetchesAndOpensTheLink() {
		open();
		waitFor(20, () -> count() == 20);
		tap(4, R.id.works_ring);
		// Larger 500 ms steps, with 100 ms of real sleep each, give the server time to make the
		// link.
		waitFor(500, () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent h5 = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
		assertTrue(h5.getStringExtra("link_url").endsWith("works_id=w5"));
		assertEquals("设置彩铃", h5.getStringExtra("title"));
		// Exactly one ring link was stored on the server for the tap.
		assertEquals(1, TestApplication.server().section("ring_links").size());
	}
}
