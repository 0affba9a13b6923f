/*
 * Exercises the Mine tab of the main screen against the stub server. The tab is a ListView of menu
 * rows under a header with login, counts and coins. Signed out, every entry must lead to login.
 * Signed in, the header and VIP row must reflect the stub's user data, and each row must open its
 * screen. A failing server must give a single toast. The helpers tap rows by position or header
 * views by id, read a Mine page's column of views, and count stub records per user. The controller
 * is kept so tests can pause and resume the host around delivered results.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.session.UserSession;
import com.iflytek.stubserver.MineApi;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.MainActivity;
import com.iflytek.uvoice.TestApplication;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.iflytek.uvoice.user.settings.SettingsActivity;
import com.uvoice.chinesepeiyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import static com.iflytek.uvoice.TestApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

	private ActivityController<MainActivity> controller;
	private MainActivity host;

	/** The main screen, on its Mine tab. */
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		host = controller.get();
		host.findViewById(R.id.main_tab_mine).performClick();
	}

	private String text(int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return host.findViewById(id).getVisibility();
	}

	/** Taps menu row i (the header is list position 0) or a header view, and returns what it started. */
	private Intent tap(int rowOrId) {
		// Resource ids are far above 100, so small numbers are taken as menu rows. Both position
		// and id are shifted past the header at position 0.
		if (rowOrId < 100) {
			((ListView) host.findViewById(R.id.tablist)).performItemClick(null, rowOrId + 1, rowOrId + 1);
		} else {
			host.findViewById(rowOrId).performClick();
		}
		// Takes the start off the queue, so each tap sees only its own. This is null if the tap
		// started nothing.
		return shadowOf(host).getNextStartedActivity();
	}

	/** The column of views of a Mine page. */
	private static ViewGroup column(Activity page) {
		ViewGroup content = (ViewGroup) page.findViewById(R.id.base_title_content);
		// The column is the first child of the first child of the title content, and every child
		// of it must be a TextView for texts to work.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static String texts(Activity page) {
		StringBuilder all = new StringBuilder();
		ViewGroup column = column(page);
		for (int i = 0; i < column.getChildCount(); i++) {
			all.append(((TextView) column.getChildAt(i)).getText()).append('\n');
		}
		return all.toString();
	}

	private static int count(String section, String userId) {
		int n = 0;
		for (JsonElement e : TestApplication.server().section(section)) {
			// Calling equals on the given id means an entry without a user_id simply does not
			// count.
			n += userId.equals(StubServer.str(e.getAsJsonObject(), "user_id")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void signedOutEntriesAskForLoginAndSignInShowsTheUser() {
		start();
		assertEquals(View.VISIBLE, visibility(R.id.loginbtn));
		assertEquals(View.GONE, visibility(R.id.login_info));
		// Menu rows 0 to 4 and six header views. After the loop, login keeps the last Intent for
		// building the login page.
		int[] entries = {0, 1, 2, 3, 4, R.id.buy_vip, R.id.myworks, R.id.mystore, R.id.header_img, R.id.loginbtn};
		Intent login = null;
		for (int entry : entries) {
			login = tap(entry);
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		}

		Activity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) column(page).getChildAt(0)).setText("13900000009");
		((EditText) column(page).getChildAt(1)).setText("pw9");
		// The column's first two children are the phone and password fields, and the third submits
		// them.
		column(page).getChildAt(2).performClick();
		idleUntil(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		// The result is delivered while the host is paused and then resumed, as when returning
		// from the login screen.
		controller.pause();
		shadowOf(host).receiveResult(login, Activity.RESULT_OK, null);
		controller.resume();
		// a new account goes on to the account page to pick its name
		assertEquals(UserAccountEditActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// Waits for a count of 0, which is what a fresh account should show once the header
		// reloads.
		idleUntil(() -> text(R.id.my_work_number).equals("0"));
		assertEquals("13900000009", text(R.id.caller));
		assertEquals(View.VISIBLE, visibility(R.id.login_info));
		assertEquals(View.GONE, visibility(R.id.loginbtn));
	}

	@Test
	public void signedInHeaderShowsServerDataAndCoinBroadcast() {
		// Makes u1 a VIP whose expiry is 7 days from today, which is why 7 expiry days are
		// expected below.
		MineApi.makeVip(TestApplication.server(), "u1", LocalDate.now().plusDays(7).toString());
		TestApplication.signIn("13800000001", "123456");
		start();
		idleUntil(() -> text(R.id.my_work_number).matches("\\d+"));
		assertEquals(String.valueOf(count("user_works", "u1")), text(R.id.my_work_number));
		assertEquals(String.valueOf(count("favorites", "u1")), text(R.id.my_store_number));
		assertEquals("13800000001", text(R.id.caller));
		assertEquals("声币：120", text(R.id.shengbi));
		// Position 1 is the first menu row, as the header takes position 0. This is the row that
		// opens the VIP centre.
		MineTabItem vip = (MineTabItem) ((ListView) host.findViewById(R.id.tablist)).getItemAtPosition(1);
		idleUntil(() -> vip.getState() == MineTabItem.LoginState.EXPIREVIP);
		assertEquals(7, vip.getExpireDays());
		assertEquals(View.GONE, visibility(R.id.buy_vip));

		// the server's marks came with the coin answer; they show when the tab shows again.
		// The balance changes first, so that the resume's own coin request cannot answer the old one last.
		StubServer.find(TestApplication.server().section("users"), "user_id", "u1").addProperty("coins", 300);
		controller.pause().resume();
		// The new-works mark stays hidden while the new-favourites mark shows.
		assertEquals(View.GONE, visibility(R.id.newworks));
		assertEquals(View.VISIBLE, visibility(R.id.newstore));

		UVoiceService.requestCoins(host);
		// A coin request outside the tab's own reload still updates the header to the new balance.
		idleUntil(() -> text(R.id.shengbi).equals("声币：300"));
	}

	@Test
	public void eachRowOpensItsScreenAndFeedbackSentIsThanked() {
		TestApplication.signIn("13800000001", "123456");
		start();
		// Each row gives the row number or header id, the screen it must open, and a text that
		// page must show, or null to skip opening it. Feedback comes last so that the Intent left
		// after the loop is the feedback one.
		Object[][] rows = {
			{0, VipCenterActivity.class, "未开通VIP"}, {1, RechargeActivity.class, "声币：120"},
			{2, ConsumptionRecordActivity.class, "合成作品《开业大吉促销广告》"},
			{3, RecommendFdsActivity.class, "UV8K2M"}, {4, RecommendCodeActivity.class, "UV8K2M"},
			{5, CommonH5Activity.class, null}, {7, SettingsActivity.class, "版本"},
			{R.id.header_img, UserAccountEditActivity.class, "手机号：13800000001"},
			{R.id.myworks, MyWorksActivity.class, null}, {R.id.mystore, MyStoreActivity.class, null},
			{6, FeedbackActivity.class, null},
		};
		Intent intent = null;
		for (Object[] row : rows) {
			intent = tap((Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			if (row[2] != null) {
				Activity page = Robolectric.buildActivity((Class<? extends Activity>) row[1], intent).setup().get();
				idleUntil(() -> texts(page).contains((String) row[2]));
				if (row[1] == VipCenterActivity.class) { // buying goes through billing, which leaves it unpaid
					// The column's second child is the buy button. The order it creates must come
					// back with pay status "0".
					column(page).getChildAt(1).performClick();
					idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
					Intent pay = shadowOf(page).getNextStartedActivity();
					assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
					assertEquals("0", ((Pay_order_genResult) pay.getSerializableExtra("payorder")).pay_status);
				}
			}
		}

		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		((EditText) column(feedback).getChildAt(0)).setText("希望多些男声");
		// The column's first child is the text field and the second sends it. The sent text must
		// then be the stub's first feedback record.
		column(feedback).getChildAt(1).performClick();
		idleUntil(feedback::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
		assertEquals("希望多些男声", StubServer.str(
				TestApplication.server().section("feedback").get(0).getAsJsonObject(), "text"));
		// Handing the OK result back to the host is what shows the thanks toast, which appears
		// within the 300 ms run.
		shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bothRequestsFailingShowOneToastAndKeepTheVipFlag() {
		TestApplication.signIn("13800000001", "123456");
		UserSession.getInstance().userInfo.isVip = true;
		// Nothing listens on port 1, so both of the tab's requests fail.
		BaseRequest.setServerUrl("http://127.0.0.1:1/");
		start();
		idleUntil(() -> text(R.id.my_work_number).equals("--") && ShadowToast.shownToastCount() > 0);
		// An extra 500 ms gives any second error toast time to appear before the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(host.getString(R.string.network_exception_retry_later), ShadowToast.getTextOfLatestToast());
		// The VIP flag set before the failures must survive them.
		assertTrue(UserSession.getInstance().userInfo.isVip);
	}
}
