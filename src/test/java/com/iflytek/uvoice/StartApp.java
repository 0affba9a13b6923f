package com.iflytek.uvoice;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uvoice.chinesepeiyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;


/**
 * Starts the app (not a test; run it with the README's start command): Robolectric starts the
 * launcher activity against the in-process stub server of TestApplication, runs the main looper
 * until the Home feed has loaded, and prints the texts the screen shows, top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class StartApp {

	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PtrFrameLayout feed = (PtrFrameLayout) main.findViewById(R.id.rotate_header_web_view_frame);
		boolean[] started = {false};
		// started[0] latches once a refresh has been seen, so the wait ends only after a refresh
		// has started and then finished. It does not end on the idle state before the first one.
		TestApplication.stepUntil(() -> (started[0] |= feed.isRefreshing()) && !feed.isRefreshing());
		// A further second of looper time lets content that arrives after the refresh be laid out.
		long settled = SystemClock.uptimeMillis() + 1000;
		TestApplication.stepUntil(() -> SystemClock.uptimeMillis() >= settled);
		List<int[]> places = new ArrayList<>();
		List<String> texts = new ArrayList<>();
		collect(main.getWindow().getDecorView(), places, texts);
		System.out.println("---- " + main.getString(R.string.app_name) + " ----");
		for (int i = 0; i < texts.size(); i++) {
			System.out.println(texts.get(i));
		}
	}

	/** The shown texts on screen, kept in order of their top, then left edge. */
	private static void collect(View view, List<int[]> places, List<String> texts) {
		Rect r = new Rect();
		// A hidden or off-screen view is skipped together with all its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(r)) {
			return;
		}
		// Only TextViews with text are recorded; empty ones are ignored.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Insertion sort by top, then left. A text at the same place goes after the ones
			// already there, so ties keep view-tree order.
			int at = 0;
			while (at < places.size() && (places.get(at)[0] < r.top
					|| places.get(at)[0] == r.top && places.get(at)[1] <= r.left)) {
				at++;
			}
			// places and texts stay parallel: the same index in each is one text.
			places.add(at, new int[]{r.top, r.left});
			texts.add(at, ((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), places, texts);
			}
		}
	}
}
