/*
 * Drives the scene-selection screen against the stub server, for both of its types. Type 1 lists
 * scenes in a two-column grid above a banner flipper, and type 2 lists tags with a
 * customer-service bar. Each test opens the screen, waits for its list, taps rows or banners and
 * inspects the Intent the tap queued. The helpers search the view tree by visible text. The last
 * test points the shared BaseRequest server URL at a dead port and then back at the stub.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.uvoice.TestApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.uvoice.chinesepeiyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.iflytek.uvoice.TestApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class CreateSceneSelectTest {

	/** Starts the screen as HomeFragment does and waits until its list is filled. */
	private static CreateSceneSelect open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateSceneSelect.class)
				.putExtra("scene type", type);
		CreateSceneSelect screen = Robolectric.buildActivity(CreateSceneSelect.class, intent).setup().get();
		// Waits for both the list request and the banner request, so later assertions never see a
		// half-filled screen.
		idleUntil(() -> texts(screen.recyclerView).size() > 2
				&& ((ViewGroup) screen.bannerController.rootView.findViewById(R.id.banner_flipper)).getChildCount() > 0);
		return screen;
	}

	/**
	 * Collects depth-first in child order, so the order follows the layout. Only the TextView's
	 * own visibility is checked, so visible text inside a hidden parent is still collected.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The list row that shows this text. */
	private static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Failing with the text makes a missing row show in the test report instead of a
		// NullPointerException.
		throw new AssertionError("no row " + text);
	}

	/**
	 * Waits for the queued start, then takes it off the queue, so the next call only sees a later
	 * start.
	 */
	private static Intent started(Activity activity) {
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void scenesShowInTwoColumnsAndOpenTheCreateScreen() {
		CreateSceneSelect screen = open(1);
		assertEquals(2, ((GridLayoutManager) screen.recyclerView.getLayoutManager()).getSpanCount());
		List<String> shown = texts(screen.recyclerView);
		assertEquals("店铺广告", shown.get(0));
		// The check is on the second-to-last collected text, so exactly one visible text follows
		// the "more types" entry in the list.
		assertEquals("更多配音类型", shown.get(shown.size() - 2));

		row(screen.recyclerView, "店铺广告").performClick();
		Intent intent = started(screen);
		assertEquals(CreateWorkActivity.class.getName(), intent.getComponent().getClassName());
		// The scene's own speaker s1 and music m1 travel in the Intent, together with the Scene
		// itself.
		assertEquals("s1", ((Speaker) intent.getSerializableExtra("anchor")).speaker_no);
		assertEquals("m1", ((BgMusic) intent.getSerializableExtra("bgmusic")).music_id);
		assertEquals("店铺广告", ((Scene) intent.getSerializableExtra(Scene.KEY)).getSceneName());

		// a scene without voices or music of its own gets none (not the last scene's)
		row(screen.recyclerView, "方言播报").performClick();
		intent = started(screen);
		// Both extras are absent, not just empty, for a scene with no voices or music.
		assertNull(intent.getSerializableExtra("anchor"));
		assertNull(intent.getSerializableExtra("bgmusic"));
	}

	@Test
	public void tagsShowWithServiceBarAndOpenTheirSpeakers() {
		CreateSceneSelect screen = open(2);
		assertTrue(texts(screen.recyclerView).containsAll(List.of("广告促销", "专题宣传", "有声读物")));
		// Only the tag type (2) is expected to show the customer-service bar, and its button opens
		// the dialog.
		assertEquals(View.VISIBLE, screen.customServiceView.getVisibility());
		screen.findViewById(R.id.btn_custom_service).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerServiceDialog);

		row(screen.recyclerView, "有声读物").performClick();
		Intent intent = started(screen);
		assertEquals("有声读物", ((Tag) intent.getSerializableExtra("speaker_tag")).getTagName());
		// Opens the speaker list from the same Intent, to check that it is filtered by the tapped
		// tag: two speakers are shown and a third is left out.
		SpeakerListActivity list = Robolectric.buildActivity(SpeakerListActivity.class, intent).setup().get();
		View rows = list.findViewById(R.id.xrecyclerview);
		idleUntil(() -> !texts(rows).isEmpty());
		List<String> shown = texts(rows);
		assertTrue(shown.containsAll(List.of("小美", "小宇")));
		assertFalse(shown.contains("小燕"));
	}

	@Test
	public void bannersFlipAndOpenTheirLinks() {
		CreateSceneSelect screen = open(1);
		EnViewFlipper flipper = screen.findViewById(R.id.banner_flipper);
		assertEquals(2, flipper.getChildCount());
		assertEquals(View.VISIBLE, flipper.getChildAt(0).getVisibility());
		// Moving the main looper's clock on by 11 s runs the flipper's timed switch, after which
		// child 1 shows and child 0 is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.VISIBLE, flipper.getChildAt(1).getVisibility());
		assertEquals(View.GONE, flipper.getChildAt(0).getVisibility());

		flipper.getChildAt(0).performClick();
		Intent web = started(screen);
		assertEquals(CommonH5Activity.class.getName(), web.getComponent().getClassName());
		assertEquals("三分钟学会合成配音", web.getStringExtra("title"));

		flipper.getChildAt(1).performClick();
		Intent link = started(screen);
		assertEquals(StartUpClientTransitActivity.class.getName(), link.getComponent().getClassName());
		Activity transit = Robolectric.buildActivity(StartUpClientTransitActivity.class, link).setup().get();
		// The started Intent is read without waiting, so the transit screen must start the create
		// screen during its setup.
		Intent create = shadowOf(transit).getNextStartedActivity();
		assertEquals(CreateWorkActivity.class.getName(), create.getComponent().getClassName());
		// The speaker id comes from the banner link's query parameter speakerid.
		assertEquals("s1", create.getData().getQueryParameter("speakerid"));
	}

	@Test
	public void serverDownShowsErrorAndReloadFills() throws Exception {
		// Port 0 asks the system for a free port, and the socket closes when the try block ends,
		// so nothing is listening there when the screen makes its requests.
		try (ServerSocket free = new ServerSocket(0)) {
			BaseRequest.setServerUrl("http://127.0.0.1:" + free.getLocalPort() + "/");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateSceneSelect.class)
				.putExtra("scene type", 1);
		CreateSceneSelect screen = Robolectric.buildActivity(CreateSceneSelect.class, intent).setup().get();
		idleUntil(() -> screen.networkErrorView.getVisibility() == View.VISIBLE);

		// The server URL is shared static state, so it is pointed back at the stub before the
		// reload, which must then fill the list and hide the error view.
		BaseRequest.setServerUrl(TestApplication.server().url());
		screen.findViewById(R.id.reload).performClick();
		idleUntil(() -> texts(screen.recyclerView).contains("店铺广告"));
		assertEquals(View.GONE, screen.networkErrorView.getVisibility());
	}
}
