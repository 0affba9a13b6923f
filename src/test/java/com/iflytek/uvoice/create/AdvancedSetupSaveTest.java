/*
 * Follows saving from the advanced setup. With nobody signed in, save opens login; the test signs
 * in against the stub server, names the work, and checks the temp work the server receives and the
 * unpaid order page that opens. Paying is refused until the server marks the order paid, after
 * which the page finishes with the work's mp3 URL. A second test signs a user in directly and
 * opens a ring scene with a 3 s limit, where save stops at a duration-limit dialog and nothing
 * reaches the server.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.session.UserSession;
import com.iflytek.stubserver.AdvancedApi;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.TestApplication;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.widget.DurationLimitDialog;
import com.uvoice.chinesepeiyin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.iflytek.uvoice.TestApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvancedSetupSaveTest extends AdvancedSetupBaseTest {

	@Test
	public void signsInNamesSynthesisesAndOpensTheUnpaidOrder() {
		open("欢迎光临。", null);
		click(R.id.tv_save);
		// With no user in the session, save starts login for a result instead of asking for a
		// name.
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The login fields are reached by position: the title content's first child, then its
		// first child, which holds the phone, password and submit views in that order.
		ViewGroup column = (ViewGroup) ((ViewGroup) page.findViewById(R.id.base_title_content)).getChildAt(0);
		column = (ViewGroup) column.getChildAt(0);
		((EditText) column.getChildAt(0)).setText("13900000007");
		((EditText) column.getChildAt(1)).setText("pw7");
		column.getChildAt(2).performClick();
		idleUntil(page::isFinishing);
		// Passes the login page's result code back to the setup as the system would.
		shadowOf(screen).receiveResult(login, shadowOf(page).getResultCode(), null);

		WorkNameDialog name = (WorkNameDialog) ShadowDialog.getLatestDialog();
		EditText edit = (EditText) name.findViewById(R.id.et_work_name);
		// The name offered is the text with its full stop dropped.
		assertEquals("欢迎光临", edit.getText().toString());
		edit.setText("开业广告");
		name.findViewById(R.id.tv_work_name_ok).performClick();
		idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

		StubServer server = TestApplication.server();
		JsonObject work = server.section("temp_works").get(0).getAsJsonObject();
		String said = work.getAsJsonArray("works").get(0).getAsJsonObject().get("speaking_text").getAsString();
		// The speaking text sent is the typed text wrapped in a [dd<digits>] tag on each side.
		assertTrue(said, said.matches("\\[dd\\d+]欢迎光临。\\[dd\\d+]"));
		File mixed = new File(screen.getCacheDir(), "mix").listFiles()[0];
		// The duration sent to the server must be within 40 ms of the mixed file's length.
		assertEquals(ms(mixed), work.get("duration").getAsLong(), 40);

		Intent pay = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("0", pay.getStringExtra("pre_login"));
		Pay_order_genResult order = (Pay_order_genResult) pay.getSerializableExtra("payorder");
		assertEquals(work.get("temp_works_id").getAsString(), order.works_id);
		Activity payPage = Robolectric.buildActivity(PayOrderActivity.class, pay).setup().get();
		assertEquals("开业广告", ((TextView) payPage.findViewById(R.id.tv_order_name)).getText().toString());
		assertEquals("¥2.00", ((TextView) payPage.findViewById(R.id.tv_order_amount)).getText().toString());
		payPage.findViewById(R.id.tv_pay).performClick();
		// The stub order is still unpaid, so the first tap only toasts, shows the unpaid status
		// and leaves the page open.
		idleUntil(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未支付", ((TextView) payPage.findViewById(R.id.tv_pay_status)).getText().toString());
		assertFalse(payPage.isFinishing());

		// Once the server marks the order paid, the next tap finishes the page with RESULT_OK and
		// a url ending in the work id and .mp3.
		AdvancedApi.markPaid(server, order.order_id);
		payPage.findViewById(R.id.tv_pay).performClick();
		idleUntil(payPage::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(payPage).getResultCode());
		assertTrue(shadowOf(payPage).getResultIntent().getStringExtra("url").endsWith(order.works_id + ".mp3"));
	}

	@Test
	public void aRingLongerThanItsSceneAllowsShowsTheLimit() {
		UserInfo user = new UserInfo();
		user.user_id = "u1";
		UserSession.getInstance().login(user, false);
		Scene ring = new Scene();
		ring.is_ring = 1;
		// A ring scene with max_time 3, which the default mix runs past, since the limit dialog is
		// expected.
		ring.max_time = 3;
		open("欢迎光临。", ring);
		click(R.id.tv_save);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DurationLimitDialog);
		// 500 ms of looper time gives any request a chance to go out; the server must still hold
		// no temp work.
		idle(500);
		assertEquals(0, TestApplication.server().section("temp_works").size());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
	}
}
