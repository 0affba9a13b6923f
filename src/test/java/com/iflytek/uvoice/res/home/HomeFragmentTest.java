/*
 * Runs the main screen's home feed against the stub server. The feed is a RecyclerView inside a
 * pull-to-refresh frame and shows banners, scene buttons, a sample work and video templates. Every
 * test starts from an empty cache, waits for a refresh to begin and end, then taps views found by
 * id and checks the Intent that was started. Other tests cover the cache shown before the network
 * answers, a pull-to-refresh where one call fails, playback state on the sample's button, the
 * title bar fading as the list scrolls, and the statistics logged when switching tabs.
 */
package com.iflytek.uvoice.res.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.MainActivity;
import com.iflytek.uvoice.TestApplication;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.CreateSceneSelect;
import com.iflytek.uvoice.res.CustomerServiceDialog;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.VideoTemplateActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.uvoice.chinesepeiyin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static com.iflytek.uvoice.TestApplication.stepUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a tall screen, so that the whole feed is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeFragmentTest {

	/**
	 * Set by start or directly by a test, before any helper that reads the feed is used.
	 */
	private MainActivity main;
	private RecyclerView list;

	/**
	 * Storing null under each data class's name empties its cache, so a feed only shows cached
	 * rows when a test saves them itself.
	 */
	@Before
	public void clearCache() {
		for (Class<?> c : new Class<?>[]{TopBannerData.class, BannerCategoryData.class, WorksData.class,
				VideoTemplateData.class}) {
			CacheHelper.save(c.getName(), null, true);
		}
	}

	/** Starts the main screen and waits until the feed has loaded from the server. */
	private void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (RecyclerView) main.findViewById(R.id.recyclerview);
		refreshed();
	}

	/** Waits for a refresh of the feed to start and end, then lets the list settle for 1 s. */
	private void refreshed() {
		PtrFrameLayout feed = (PtrFrameLayout) main.findViewById(R.id.rotate_header_web_view_frame);
		boolean[] started = {false};
		// The flag records that a refresh was seen at some point, so the condition cannot pass at
		// once if checked before the refresh has started.
		stepUntil(() -> (started[0] |= feed.isRefreshing()) && !feed.isRefreshing());
		// The deadline is taken after the refresh ends, so the settling time counts from then.
		long until = SystemClock.uptimeMillis() + 1000;
		stepUntil(() -> SystemClock.uptimeMillis() >= until);
	}

	/** The texts of the feed's rows that are laid out, in order. */
	private List<String> texts() {
		List<String> texts = new ArrayList<>();
		collect(list, texts);
		return texts;
	}

	/**
	 * Unlike find, this keeps hidden TextViews too, and it adds a parent before its children.
	 */
	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	/** The first shown view with this id in the feed. */
	private View find(int id) {
		View v = find(list, id);
		assertTrue("no view " + id, v != null);
		return v;
	}

	/**
	 * Matches only a visible view with the id. The search stops at the first match, depth-first,
	 * but it still descends into hidden parents.
	 */
	private static View find(View v, int id) {
		View found = v.getId() == id && v.getVisibility() == View.VISIBLE ? v : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = find(((ViewGroup) v).getChildAt(i), id);
		}
		return found;
	}

	/**
	 * Asserting that performClick returned true checks that a click listener was set. The start is
	 * taken off the queue and may be null if the click started nothing.
	 */
	private Intent tap(View v) {
		assertTrue(v.performClick());
		return shadowOf(main).getNextStartedActivity();
	}

	private Intent tap(int id) {
		return tap(find(id));
	}

	@Test
	public void feedShowsCacheThenRefreshesAndPullsWithOneCallFailing() {
		TopBannerData cached = new TopBannerData();
		Banner banner = new Banner();
		banner.banner_title = "缓存的横幅";
		cached.banners = Collections.singletonList(banner);
		CacheHelper.save(TopBannerData.class.getName(), cached, true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (RecyclerView) main.findViewById(R.id.recyclerview);
		// The cached banner must show right after setup, before any network answer.
		assertTrue(texts().contains("缓存的横幅"));

		refreshed();
		List<String> texts = texts();
		// After the refresh, the server's banners fully replace the cached one.
		assertFalse(texts.contains("缓存的横幅"));
		for (String s : new String[]{"三步做出第一条配音", "节日祝福配音专题", "开业大吉促销广告", "商场店庆活动",
				"门店开业短视频"}) {
			assertTrue(s, texts.contains(s));
		}

		// The sample works call fails; the banners before it and the templates after it refresh.
		StubServer server = TestApplication.server();
		// A null entry is appended to the stub's sample-works section.
		server.section("sample_works").add(JsonNull.INSTANCE);
		StubServer.find(server.section("banners"), "banner_id", "h1").addProperty("banner_title", "新横幅");
		StubServer.find(server.section("video_templates"), "id", "v1").addProperty("name", "新模板");
		pull();
		refreshed();
		assertTrue(texts().contains("新模板"));
		assertTrue(texts().contains("新横幅"));
		// The old sample row is still shown, so a failed call keeps what the feed had before.
		assertTrue(texts().contains("开业大吉促销广告"));
	}

	/** Drags the feed down by 300 px. */
	private void pull() {
		View frame = main.findViewById(R.id.rotate_header_web_view_frame);
		// The move events are timed at t + y, so their times rise with each 20 px step: down at y
		// 100, fifteen moves from 120 to 400, up at 400.
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 400; y += 20) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void bannerWebLinkOpensH5AndOtherLinkGoesThroughTransit() {
		start();
		ViewGroup flipper = (ViewGroup) find(R.id.banner_flipper);
		Intent web = tap(flipper.getChildAt(0));
		assertEquals(CommonH5Activity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8090/h5/guide.html", web.getStringExtra("link_url"));
		assertEquals("三步做出第一条配音", web.getStringExtra("title"));

		// The category item also opens the H5 screen. This also clears the queue before the second
		// banner is tapped.
		Intent other = tap(R.id.home_category_item);
		assertEquals(CommonH5Activity.class.getName(), other.getComponent().getClassName());
		other = tap(flipper.getChildAt(1));
		assertEquals(StartUpClientTransitActivity.class.getName(), other.getComponent().getClassName());
		// A non-web banner keeps its whole link as the Intent's data string for the transit
		// screen.
		assertEquals("uvoice://create?speakerid=s1&text=新店开业，欢迎光临", other.getDataString());
	}

	@Test
	public void sceneButtonsOpenSceneSelectOfTheirType() {
		start();
		Intent synth = tap(R.id.home_scene_synth);
		assertEquals(CreateSceneSelect.class.getName(), synth.getComponent().getClassName());
		// The scene type numbers match the open(type) used in CreateSceneSelectTest: 1 for the
		// synth button, 2 for the real-voice button.
		assertEquals(1, synth.getIntExtra("scene type", 0));
		assertEquals(2, tap(R.id.home_scene_real).getIntExtra("scene type", 0));
	}

	@Test
	public void sampleRowOpensWorksPlayAndItsButtonPlaysTheSample() {
		// Created first so that a player service exists when the sample's button is pressed.
		Robolectric.buildService(PlayerService.class).create();
		start();
		Intent row = tap(R.id.home_works_item);
		assertEquals(WorksPlayActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("开业大吉促销广告", ((Works) row.getSerializableExtra("works")).works_name);

		PlayButton button = (PlayButton) find(R.id.home_works_play);
		button.performClick();
		// The content description moves from loading, to pause while playing, then back to play
		// when the sample ends.
		assertEquals("加载中", button.getContentDescription());
		stepUntil(() -> "暂停".contentEquals(button.getContentDescription()));
		stepUntil(() -> "播放".contentEquals(button.getContentDescription()));
	}

	@Test
	public void videoTemplateOpensDetailAndMoreListsAllTemplates() {
		start();
		Intent detail = tap(R.id.home_video_item);
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		VideoTemplate template = (VideoTemplate) detail.getSerializableExtra("video_template");
		assertEquals("门店开业短视频", template.name);

		Intent more = tap(R.id.home_section_more);
		assertEquals(VideoTemplateActivity.class.getName(), more.getComponent().getClassName());
		VideoTemplateActivity all = Robolectric.buildActivity(VideoTemplateActivity.class, more).setup().get();
		List<String> texts = new ArrayList<>();
		// The list is cleared on each step because collect only appends.
		stepUntil(() -> {
			texts.clear();
			collect(all.getWindow().getDecorView(), texts);
			return texts.contains("年会开场短视频");
		});
	}

	/**
	 * A shorter screen than the class's, so the feed is taller than the list and can scroll.
	 */
	@Test
	@Config(qualifiers = "h470dp")
	public void guideCustomerServiceAndTitleFade() {
		start();
		Intent guide = tap(main.findViewById(R.id.user_guide));
		assertEquals(CommonH5Activity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getStringExtra("link_url").startsWith("http://127.0.0.1:8090/h5/guide.html"));
		assertEquals("新手指南", guide.getStringExtra("title"));

		main.findViewById(R.id.customer_service).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerServiceDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		View title = main.findViewById(R.id.title_line);
		// The title background is fully clear at the top, part-way faded after 60 px and solid
		// 0xff333333 once well past.
		assertEquals(0, ((ColorDrawable) title.getBackground()).getAlpha());
		list.scrollBy(0, 60);
		int alpha = ((ColorDrawable) title.getBackground()).getAlpha();
		assertTrue("alpha " + alpha, alpha > 0 && alpha < 255);
		list.scrollBy(0, 2000);
		assertEquals(0xff333333, ((ColorDrawable) title.getBackground()).getColor());
	}

	@Test
	public void tabSwitchCallsEachPagesHooks() {
		Robolectric.buildService(PlayerService.class).create();
		start();
		PlayButton button = (PlayButton) find(R.id.home_works_play);
		// Starts playback so that the stop on a tab switch can be checked.
		button.performClick();
		// Clears earlier log lines so only the switch's own statistics are matched.
		ShadowLog.clear();
		main.findViewById(R.id.main_tab_mine).performClick();
		assertNull("stopped", PlayerServiceHelper.getService().getCurrentItem());
		assertTrue(logged("page switch HomeFragment"));
		assertTrue(logged("page show MineTabFragment"));
		// The fragments are found by the tags home and mine, and the page left is hidden rather
		// than removed.
		assertTrue(main.getFragmentManager().findFragmentByTag("home").isHidden());

		ShadowLog.clear();
		main.findViewById(R.id.main_tab_home).performClick();
		assertTrue(logged("page switch MineTabFragment"));
		assertTrue(logged("page show HomeFragment"));
		assertTrue(main.getFragmentManager().findFragmentByTag("mine").isHidden());
	}

	/**
	 * Looks only at the Statistics tag and matches by prefix, since the messages may carry more
	 * after the page name.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Statistics")) {
			if (item.msg.startsWith(text)) {
				return true;
			}
		}
		return false;
	}
}
