/*
 * Robolectric tests of the base page classes. Page, a BaseTitleActivity, records back clicks,
 * dialog timeouts and cancels. Tab, a BaseFragment, logs its visibility callbacks. Host is an
 * AnimationActivity whose only content is a FrameLayout with id 1, which holds the tabs.
 */
package com.iflytek.commonactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.controlview.dialog.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePagesTest {

	public static class Page extends BaseTitleActivity {
		int backClicks;
		/**
		 * -1 means that no dialog has timed out yet.
		 */
		int timedOutId = -1;
		DialogInterface cancelled;

		@Override
		protected int getTitleType() {
			return 2;
		}

		@Override
		protected BaseTitlePresenter createPresenter() {
			return new BaseTitlePresenter(this) {
				@Override
				protected View createView() {
					return new TextView(activity);
				}

				@Override
				public CharSequence getTitle() {
					return "t";
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					cancelled = dialog;
				}
			};
		}

		@Override
		public void onTitleBackClick() {
			// Only counts; the back-key test then asserts that the page is not finishing.
			backClicks++; // an edit-mode page stays open
		}

		@Override
		public void onDialogTimeout(BaseDialog dialog, int dialogId) {
			// super runs first, so the base handling of the timeout still happens before the id is
			// recorded.
			super.onDialogTimeout(dialog, dialogId);
			timedOutId = dialogId;
		}
	}

	public static class Tab extends BaseFragment {
		final List<String> events = new ArrayList<>();

		@Override
		protected void onVisibilityChanged(boolean visible) {
			events.add(visible ? "shown" : "hidden");
		}

		@Override
		protected void onPageReshow() {
			events.add("reshow");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
			return new View(activity);
		}
	}

	public static class Host extends AnimationActivity {
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			FrameLayout frame = new FrameLayout(this);
			frame.setId(1);
			setContentView(frame);
		}
	}

	@Test
	public void tabsHearShowHideAndReturnToTheActivity() {
		ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
		Tab home = new Tab();
		Tab mine = new Tab();
		// home is shown when it is added, so it logs shown; mine is added hidden and logs nothing
		// yet.
		host.get().getFragmentManager().beginTransaction().add(1, home).add(1, mine).hide(mine).commitNow();
		// Swapping the tabs logs hidden for home and shown for mine.
		host.get().getFragmentManager().beginTransaction().hide(home).show(mine).commitNow();
		// On pause and resume, only the visible tab, mine, logs reshow; the hidden home gets no
		// event.
		host.pause().resume();
		assertEquals(List.of("shown", "hidden"), home.events);
		assertEquals(List.of("shown", "reshow"), mine.events);
	}

	@Test
	public void backKeyGoesThroughOnTitleBackClick() {
		Page page = Robolectric.buildActivity(Page.class).setup().get();
		// A full down-and-up press gives exactly one onTitleBackClick.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page.backClicks);
		assertFalse(page.isFinishing());
	}

	@Test
	public void loadingTimesOutWithItsIdAndCancelReachesPresenter() {
		Page page = Robolectric.buildActivity(Page.class).setup().get();
		page.showLoading(30000, false, 10);
		// One second before the 30000 ms timeout nothing has fired; the remaining 1000 ms fires
		// onDialogTimeout with dialog id 10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29000));
		assertEquals(-1, page.timedOutId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(10, page.timedOutId);

		// The third argument is again the dialog id, read back as 3 after the cancel.
		page.showLoading(-1, true, 3);
		BaseDialog dialog = page.loadingDialog;
		dialog.cancel();
		// Runs the main looper so that the cancel callback reaches the presenter's onCancel.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(dialog, page.cancelled);
		assertEquals(3, ((BaseDialog) page.cancelled).getDialogId());
	}
}
